/*
 * Turns the format code of a FORMAT reply into display text by indexing a fixed table of names.
 */
package app.remote.control.model;

/**
 * Incoming audio format (FORMAT reply, byte 5). Codes count from 0; others read "Unknown".
 */
public class FormatNames {
    private static final String[] NAMES = {
            "PCM",
            "Analogue Direct",
            "Dolby Digital",
            "Dolby Digital EX",
            "Dolby Digital Surround",
            "Dolby Digital Plus",
            "Dolby TrueHD",
            "DTS",
            "DTS 96/24",
            "DTS ES Matrix",
            "DTS ES Discrete",
            "DTS HD Master Audio",
            "DTS HD High Res",
            "Dolby Atmos",
            "DTS:X",
            "Auro-3D",
            "Undetected"
    };

    public static String getName(byte code) {
        // A byte of 0x80 or more is negative here and fails the first test; 16 reads "Undetected"
        // from the table itself, while 17 falls out of range and reads "Unknown".
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
