package app.remote.control.model;

/**
 * Decode mode of two-channel sources (DECODE_MODE reply). Codes count from 0; others read "Unknown".
 */
public class DecodeModeNames {
    private static final String[] NAMES = {
            "Stereo",
            "Dolby Surround",
            "Neo:6 Cinema",
            "Neo:6 Music",
            "5/7 Ch Stereo",
            "DTS Neural:X",
            "Dolby Virtual Height",
            "DTS Virtual:X",
            "Mono"
    };

    public static String getName(byte code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
