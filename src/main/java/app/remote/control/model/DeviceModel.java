package app.remote.control.model;

/**
 * The receiver and player families the remote screens tell apart.
 */
public enum DeviceModel {
    AVR390, AVR380, AVR450_750, AVR10, AVR20_40, SA10, SA20, CDS27, CDS50, UDP411, SOLO_MUSIC, SOLO_MOVIE
}
