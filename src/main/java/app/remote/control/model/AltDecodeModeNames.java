package app.remote.control.model;

/**
 * Decode mode of multichannel sources (ALT_DECODE_MODE reply). Codes count from 0; others read "Unknown".
 */
public class AltDecodeModeNames {
    private static final String[] NAMES = {
            "Stereo Downmix",
            "Multi-channel",
            "Dolby Surround",
            "DTS Neural:X",
            "Dolby Virtual Height",
            "DTS Virtual:X"
    };

    public static String getName(byte code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
