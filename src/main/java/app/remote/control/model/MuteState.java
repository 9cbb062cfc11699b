package app.remote.control.model;

/**
 * Mute value in the data byte of a MUTE reply.
 */
public enum MuteState {
    MUTE_OFF(0x00), MUTE_ON(0x01);

    private final int value;

    MuteState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
