package app.remote.control.model;

/**
 * Room equalisation state (ROOM_EQ reply). Codes count from 0; others read "Unknown".
 */
public class RoomEqNames {
    private static final String[] NAMES = {
            "Off",
            "On",
            "Not calculated"
    };

    public static String getName(byte code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : "Unknown";
    }
}
