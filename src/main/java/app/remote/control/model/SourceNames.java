package app.remote.control.model;

/**
 * Source name for the code of a SOURCE reply.
 */
public class SourceNames {

    public static String getName(byte code) {
        for (SourceType type : SourceType.values()) {
            if (type.getValue() == code) {
                return type.getTitle();
            }
        }
        return "Unknown";
    }
}
