package app.remote.control.model;

/**
 * Stereo direct state (STEREO_DIRECT reply). Codes count from 0; others read "Unknown".
 */
public class StereoDirectNames {
    private static final String[] NAMES = {
            "Off",
            "On"
    };

    public static String getName(byte code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
