package app.remote.control.model;

/**
 * Power value in the data byte of a POWER reply.
 */
public enum PowerState {
    STAND_BY(0x00), POW_ON(0x01);

    private final int value;

    PowerState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
