package app.remote.control.model;

/**
 * Decode mode of the players (DECODE_MODE_EXTENDED reply). Codes count from 0; others read "Unknown".
 */
public class ExtendedDecodeModeNames {
    private static final String[] NAMES = {
            "Direct",
            "Stereo",
            "Multi-channel",
            "Dolby Surround",
            "Neo:6 Cinema",
            "Neo:6 Music",
            "Mono"
    };

    public static String getName(byte code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
