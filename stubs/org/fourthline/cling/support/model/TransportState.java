// Stand-in for Cling's TransportState: AVTransport's TransportState values.
package org.fourthline.cling.support.model;

public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, PAUSED_RECORDING, RECORDING, NO_MEDIA_PRESENT, CUSTOM;

    public String getValue() { return name(); }

    /** A known state, or CUSTOM for any other word. */
    public static TransportState valueOrCustomOf(String s) {
        for (TransportState t : values()) {
            if (t.name().equals(s)) return t;
        }
        return CUSTOM;
    }
}
