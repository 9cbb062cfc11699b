package app.remote.control.model;

/**
 * Incoming sample rate (SAMPLE_RATE reply). Codes count from 0; others read "Unknown".
 */
public class SampleRateNames {
    private static final String[] NAMES = {
            "32 kHz",
            "44.1 kHz",
            "48 kHz",
            "88.2 kHz",
            "96 kHz",
            "176.4 kHz",
            "192 kHz",
            "Unknown",
            "Undetected"
    };

    public static String getName(byte code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
