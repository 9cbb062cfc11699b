/*
 * Pairs each playback status code with the text the remote shows for it, and finds that text from
 * a code with a scan over the constants.
 */
package app.remote.control.model;

/**
 * Disc/stream playback status in byte 6 of a PLAYBACK_STATUS reply.
 */
public enum PlaybackStatus {
    STOPPED(0x00, "Stopped"), PLAYING(0x01, "Playing"), PAUSED(0x02, "Paused"),
    FAST_FORWARD(0x03, "Fast Forward"), FAST_REVERSE(0x04, "Fast Reverse"),
    RESUME_STOP(0x05, "Stopped"), LOADING(0x06, "Loading"), OTHER_STATE(0x07, "Stopped");

    private final int code;
    private final String name;

    PlaybackStatus(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the first constant whose code matches, so 0x05 and 0x07 read "Stopped" just like
     * 0x00. Any other value, such as 8 or -1, reads "Unknown".
     */
    public static String getName(int code) {
        for (PlaybackStatus status : values()) {
            if (status.code == code) {
                return status.name;
            }
        }
        return "Unknown";
    }
}
