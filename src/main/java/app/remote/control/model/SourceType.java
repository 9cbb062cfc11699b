package app.remote.control.model;

/**
 * Source codes of the SOURCE command. The SA10/SA20 amplifiers report some inputs with a
 * processor code and select them with the plain one.
 */
public enum SourceType {
    CD(0x01, "CD"), BD(0x02, "BD"), AV(0x03, "AV"), SAT(0x04, "SAT"), PVR(0x05, "PVR"),
    UHD(0x06, "UHD"), AUX(0x08, "AUX"), DISPLAY(0x09, "Display"), FM(0x0B, "FM"),
    DAB(0x0C, "DAB"), NET(0x0E, "Net"), USB(0x0F, "USB"), STB(0x10, "STB"), GAME(0x11, "Game"),
    BT(0x12, "Bluetooth"),
    AUX_SA1020(0x20, "AUX"), PVR_SA1020(0x21, "PVR"), AV_SA1020(0x22, "AV"), STB_SA1020(0x23, "STB"),
    CD_SA1020(0x24, "CD"), BD_SA1020(0x25, "BD"), SAT_SA1020(0x26, "SAT"),
    AUX_SA1020_PROCESSOR(0x30, "AUX"), PVR_SA1020_PROCESSOR(0x31, "PVR"), AV_SA1020_PROCESSOR(0x32, "AV"),
    STB_SA1020_PROCESSOR(0x33, "STB"), CD_SA1020_PROCESSOR(0x34, "CD"), BD_SA1020_PROCESSOR(0x35, "BD"),
    SAT_SA1020_PROCESSOR(0x36, "SAT");

    /** The inputs a zone's source list offers. */
    public static final SourceType[] SELECTABLE = {CD, BD, AV, SAT, PVR, UHD, AUX, DISPLAY, FM, DAB, NET, USB, STB, GAME, BT};

    private final int value;
    private final String title;

    SourceType(int value, String title) {
        this.value = value;
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
