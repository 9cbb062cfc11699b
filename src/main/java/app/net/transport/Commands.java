/*
 * Builds the byte frames that the remote screens send to the receiver, all through frame(). key()
 * wraps a remote-control key press in a KEY frame. The setters put a value in the data byte, and
 * the queries put QUERY there. The many near-identical methods are aliases, so screens written
 * against different names produce identical bytes. The class keeps no state, and every call
 * returns a new array.
 */
package app.net.transport;

/**
 * Frames of the receiver protocol. A request is 0x21, zone, command code, data length, data, 0x0D;
 * a reply adds an answer code after the command code. Each code constant is a one-byte array whose
 * [0] the screens compare with byte 2 of a reply. Several screens name one request differently; all
 * names build the same frame.
 */
public class Commands {

    /**
     * The first and last byte of every frame. Lengths are carried in byte 3, so the data between
     * them may hold any value.
     */
    public static final byte START = 0x21;
    public static final byte END = 0x0D;
    /**
     * The zone byte. Only selectSource and querySource(byte) let the caller pick zone 2; every
     * other builder sends ZONE_1.
     */
    public static final byte ZONE_1 = 0x01;
    public static final byte ZONE_2 = 0x02;
    /** Data byte of a request that asks for the current value. */
    public static final byte QUERY = (byte) 0xF0;
    /** Data byte of a power or mute request that flips the state. */
    public static final byte TOGGLE = 0x02;
    /** Key systems: the receivers and disc players, and the UDP player. */
    public static final byte SYSTEM = 0x10;
    /**
     * The system byte used by the udp* key methods in place of SYSTEM.
     */
    public static final byte UDP_SYSTEM = 0x14;

    /** power / standby; data 0 standby, 1 on */
    public static final byte[] POWER = {0x00};
    /** volume 0-99 */
    public static final byte[] VOLUME = {0x0D};
    /** mute; data 0 off, 1 on */
    public static final byte[] MUTE = {0x0E};
    /** source of a zone */
    public static final byte[] SOURCE = {0x1D};
    /** subwoofer trim in half dB, signed */
    public static final byte[] SUBWOOFER = {0x3F};
    /** decode mode of 2-channel input */
    public static final byte[] DECODE_MODE = {0x10};
    /** decode mode of multichannel input */
    public static final byte[] ALT_DECODE_MODE = {0x11};
    /** decode mode of the players */
    public static final byte[] DECODE_MODE_EXTENDED = {0x12};
    /** stereo direct */
    public static final byte[] STEREO_DIRECT = {0x0F};
    /** room EQ */
    public static final byte[] ROOM_EQ = {0x37};
    /** audio format; data format, channels */
    public static final byte[] FORMAT = {0x43};
    /** sample rate */
    public static final byte[] SAMPLE_RATE = {0x44};
    /** HDMI output */
    public static final byte[] HDMI_OUTPUT = {0x47};
    /** playback status in byte 6 */
    public static final byte[] PLAYBACK_STATUS = {0x60};
    /** elapsed time h, m, s */
    public static final byte[] ELAPSED_TIME = {0x61};
    /** track, chapter (two bytes) */
    public static final byte[] TRACK = {0x62};
    /** chapter mode */
    public static final byte[] CHAPTER_MODE = {0x63};
    /** a remote-control key; data system, key */
    public static final byte[] KEY = {0x08};
    /** heartbeat */
    public static final byte[] HEARTBEAT = {0x25};
    /**
     * These aliases refer to the same array objects as the primary codes. A change to one element
     * would therefore change every name that shares it.
     */
    public static final byte[] POWER_CMD = POWER;
    public static final byte[] powerStatus = POWER;
    public static final byte[] VOLUME_CMD = VOLUME;
    public static final byte[] volumeHeader = VOLUME;
    public static final byte[] MUTE_CMD = MUTE;
    public static final byte[] SOURCE_CMD = SOURCE;
    public static final byte[] SUBWOOFER_CMD = SUBWOOFER;
    public static final byte[] TRACK_INFO = TRACK;

    /**
     * Key codes travel as the second data byte of a KEY frame, not as command codes. A value
     * shared with a command code, such as KEY_AUDIO and SUBWOOFER both 0x3F, does not clash.
     */
    public static final byte KEY_UP = 0x56;
    public static final byte KEY_DOWN = 0x55;
    public static final byte KEY_LEFT = 0x51;
    public static final byte KEY_RIGHT = 0x50;
    public static final byte KEY_ENTER = 0x57;
    public static final byte KEY_HOME = 0x2B;
    public static final byte KEY_MENU = 0x52;
    public static final byte KEY_SYNC = 0x2C;
    public static final byte KEY_DISPLAY = 0x3B;
    public static final byte KEY_POPUP = 0x46;
    public static final byte KEY_RETURN = 0x33;
    public static final byte KEY_PLAY = 0x35;
    public static final byte KEY_PAUSE = 0x30;
    public static final byte KEY_PLAY_PAUSE = 0x29;
    public static final byte KEY_STOP = 0x36;
    public static final byte KEY_SKIP_FORWARD = 0x0B;
    public static final byte KEY_SKIP_BACK = 0x21;
    public static final byte KEY_SEEK_FORWARD = 0x34;
    public static final byte KEY_SEEK_BACK = 0x79;
    public static final byte KEY_SHUFFLE = 0x1C;
    public static final byte KEY_REPEAT = 0x1D;
    public static final byte KEY_EJECT = 0x2D;
    public static final byte KEY_SUBTITLE = 0x47;
    public static final byte KEY_AUDIO = 0x3F;
    public static final byte KEY_EQ = 0x1E;
    public static final byte KEY_DIRECT = 0x0A;
    public static final byte KEY_MODE = 0x20;
    public static final byte KEY_INFO = 0x37;
    public static final byte KEY_VOLUME_KEY = 0x0F;
    public static final byte KEY_COAX = 0x3A;
    public static final byte KEY_OPTICAL = 0x3C;
    public static final byte KEY_DISC = 0x3D;
    public static final byte KEY_USB = 0x3E;
    public static final byte KEY_STANDBY = 0x0C;

    /**
     * Only command[0] is used. The output is always data.length + 5 bytes long.
     */
    public static byte[] frame(byte zone, byte[] command, byte... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = START;
        frame[1] = zone;
        frame[2] = command[0];
        // The length is cast to a byte. The builders here pass one or two data bytes.
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        // The end marker is written after the data copy, at the last index, whatever the data
        // length.
        frame[frame.length - 1] = END;
        return frame;
    }

    /**
     * key(SYSTEM, KEY_UP) gives 21 01 08 02 10 56 0D: start, zone 1, KEY, two data bytes (system,
     * key), end.
     */
    public static byte[] key(byte system, byte key) {
        return frame(ZONE_1, KEY, system, key);
    }

    /**
     * Only the low 8 bits are kept, which covers the 0-99 range. setVolume(30) gives 21 01 0D 01
     * 1E 0D.
     */
    public static byte[] setVolume(int volume) {
        return frame(ZONE_1, VOLUME, (byte) volume);
    }

    /**
     * Alias of setVolume, with the same frame.
     */
    public static byte[] volumeCommand(int volume) {
        return setVolume(volume);
    }

    /** dB (0.5 steps) to the signed half-dB level the receiver takes. */
    public static double toSubwooferLevel(double db) {
        // -3.5 dB gives -7. Callers get a double and narrow it to a byte themselves.
        return db * 2;
    }

    /**
     * Reverses toSubwooferLevel: the signed byte -7 gives -3.5 dB.
     */
    public static double toSubwooferProgress(byte level) {
        return level / 2.0;
    }

    /**
     * The cast to byte truncates toward zero, so 0.25 dB (level 0.5) is sent as 0, and -3.5 dB as
     * -7 (0xF9).
     */
    public static byte[] setSubwoofer(double db) {
        return frame(ZONE_1, SUBWOOFER, (byte) toSubwooferLevel(db));
    }

    public static byte[] subwooferCommand(double db) {
        return setSubwoofer(db);
    }

    /**
     * The source number is narrowed to one byte for the zone given.
     */
    public static byte[] selectSource(byte zone, int source) {
        return frame(zone, SOURCE, (byte) source);
    }

    /**
     * The zone variant of querySource(), for screens that show zone 2.
     */
    public static byte[] querySource(byte zone) {
        return frame(zone, SOURCE, QUERY);
    }

    /**
     * Values 1, 2 and 3 match the HDMI_OUTPUTS entries in Config, where 3 means both outputs.
     */
    public static byte[] selectHdmiOutput(int output) {
        return frame(ZONE_1, HDMI_OUTPUT, (byte) output);
    }

    /**
     * Navigation keys come in three names each (navX, navigateX and X). All of them send the same
     * KEY frame with SYSTEM.
     */
    public static byte[] navUp() {
        return key(SYSTEM, KEY_UP);
    }

    public static byte[] navigateUp() {
        return key(SYSTEM, KEY_UP);
    }

    public static byte[] up() {
        return key(SYSTEM, KEY_UP);
    }

    public static byte[] navDown() {
        return key(SYSTEM, KEY_DOWN);
    }

    public static byte[] navigateDown() {
        return key(SYSTEM, KEY_DOWN);
    }

    public static byte[] down() {
        return key(SYSTEM, KEY_DOWN);
    }

    public static byte[] navLeft() {
        return key(SYSTEM, KEY_LEFT);
    }

    public static byte[] navigateLeft() {
        return key(SYSTEM, KEY_LEFT);
    }

    public static byte[] left() {
        return key(SYSTEM, KEY_LEFT);
    }

    public static byte[] navRight() {
        return key(SYSTEM, KEY_RIGHT);
    }

    public static byte[] navigateRight() {
        return key(SYSTEM, KEY_RIGHT);
    }

    public static byte[] right() {
        return key(SYSTEM, KEY_RIGHT);
    }

    public static byte[] navEnter() {
        return key(SYSTEM, KEY_ENTER);
    }

    public static byte[] navigateEnter() {
        return key(SYSTEM, KEY_ENTER);
    }

    public static byte[] enter() {
        return key(SYSTEM, KEY_ENTER);
    }

    /**
     * home, menu and sync each have three names that send the same SYSTEM key.
     */
    public static byte[] home() {
        return key(SYSTEM, KEY_HOME);
    }

    public static byte[] homeKey() {
        return key(SYSTEM, KEY_HOME);
    }

    public static byte[] homeCommand() {
        return key(SYSTEM, KEY_HOME);
    }

    public static byte[] menu() {
        return key(SYSTEM, KEY_MENU);
    }

    public static byte[] menuKey() {
        return key(SYSTEM, KEY_MENU);
    }

    public static byte[] menuCommand() {
        return key(SYSTEM, KEY_MENU);
    }

    public static byte[] sync() {
        return key(SYSTEM, KEY_SYNC);
    }

    public static byte[] syncKey() {
        return key(SYSTEM, KEY_SYNC);
    }

    public static byte[] syncCommand() {
        return key(SYSTEM, KEY_SYNC);
    }

    /**
     * dispKey is spelled short, but it sends the same frame as display and displayCommand.
     */
    public static byte[] display() {
        return key(SYSTEM, KEY_DISPLAY);
    }

    public static byte[] dispKey() {
        return key(SYSTEM, KEY_DISPLAY);
    }

    public static byte[] displayCommand() {
        return key(SYSTEM, KEY_DISPLAY);
    }

    /**
     * All four popup names send KEY_POPUP.
     */
    public static byte[] popup() {
        return key(SYSTEM, KEY_POPUP);
    }

    public static byte[] popupKey() {
        return key(SYSTEM, KEY_POPUP);
    }

    public static byte[] popupCommand() {
        return key(SYSTEM, KEY_POPUP);
    }

    public static byte[] popupMenu() {
        return key(SYSTEM, KEY_POPUP);
    }

    public static byte[] returnKey() {
        return key(SYSTEM, KEY_RETURN);
    }

    public static byte[] returnCommand() {
        return key(SYSTEM, KEY_RETURN);
    }

    /**
     * Transport keys for the disc players and the SYSTEM key set, one name each.
     */
    public static byte[] play() {
        return key(SYSTEM, KEY_PLAY);
    }

    public static byte[] pause() {
        return key(SYSTEM, KEY_PAUSE);
    }

    public static byte[] playPause() {
        return key(SYSTEM, KEY_PLAY_PAUSE);
    }

    public static byte[] stop() {
        return key(SYSTEM, KEY_STOP);
    }

    public static byte[] skipForward() {
        return key(SYSTEM, KEY_SKIP_FORWARD);
    }

    public static byte[] skipBack() {
        return key(SYSTEM, KEY_SKIP_BACK);
    }

    public static byte[] seekForward() {
        return key(SYSTEM, KEY_SEEK_FORWARD);
    }

    public static byte[] seekBack() {
        return key(SYSTEM, KEY_SEEK_BACK);
    }

    public static byte[] shuffle() {
        return key(SYSTEM, KEY_SHUFFLE);
    }

    public static byte[] repeat() {
        return key(SYSTEM, KEY_REPEAT);
    }

    public static byte[] eject() {
        return key(SYSTEM, KEY_EJECT);
    }

    public static byte[] subtitle() {
        return key(SYSTEM, KEY_SUBTITLE);
    }

    public static byte[] audio() {
        return key(SYSTEM, KEY_AUDIO);
    }

    public static byte[] eq() {
        return key(SYSTEM, KEY_EQ);
    }

    public static byte[] direct() {
        return key(SYSTEM, KEY_DIRECT);
    }

    public static byte[] mode() {
        return key(SYSTEM, KEY_MODE);
    }

    public static byte[] info() {
        return key(SYSTEM, KEY_INFO);
    }

    /**
     * This sends the volume key press. It is not a volume level change; for that, use setVolume.
     */
    public static byte[] volume() {
        return key(SYSTEM, KEY_VOLUME_KEY);
    }

    public static byte[] coax() {
        return key(SYSTEM, KEY_COAX);
    }

    public static byte[] optical() {
        return key(SYSTEM, KEY_OPTICAL);
    }

    public static byte[] disc() {
        return key(SYSTEM, KEY_DISC);
    }

    public static byte[] usb() {
        return key(SYSTEM, KEY_USB);
    }

    /**
     * The UDP player's keys use the same key codes as the receivers, with only the system byte
     * changed to UDP_SYSTEM.
     */
    public static byte[] udpUp() {
        return key(UDP_SYSTEM, KEY_UP);
    }

    public static byte[] udpDown() {
        return key(UDP_SYSTEM, KEY_DOWN);
    }

    public static byte[] udpLeft() {
        return key(UDP_SYSTEM, KEY_LEFT);
    }

    public static byte[] udpRight() {
        return key(UDP_SYSTEM, KEY_RIGHT);
    }

    public static byte[] udpEnter() {
        return key(UDP_SYSTEM, KEY_ENTER);
    }

    public static byte[] udpDisplay() {
        return key(UDP_SYSTEM, KEY_DISPLAY);
    }

    public static byte[] udpMenu() {
        return key(UDP_SYSTEM, KEY_MENU);
    }

    public static byte[] udpStandby() {
        return key(UDP_SYSTEM, KEY_STANDBY);
    }

    /**
     * The three standby names send POWER with TOGGLE, so each call flips the power state rather
     * than setting it.
     */
    public static byte[] toggleStandby() {
        return frame(ZONE_1, POWER, TOGGLE);
    }

    public static byte[] standby() {
        return frame(ZONE_1, POWER, TOGGLE);
    }

    public static byte[] standbyCommand() {
        return frame(ZONE_1, POWER, TOGGLE);
    }

    /**
     * Both names flip the mute state with TOGGLE.
     */
    public static byte[] toggleMute() {
        return frame(ZONE_1, MUTE, TOGGLE);
    }

    public static byte[] muteCommand() {
        return frame(ZONE_1, MUTE, TOGGLE);
    }

    public static byte[] queryPower() {
        return frame(ZONE_1, POWER, QUERY);
    }

    public static byte[] powerQuery() {
        return frame(ZONE_1, POWER, QUERY);
    }

    /**
     * Despite its name, queryStatus asks for the power state and builds the same frame as
     * queryPower.
     */
    public static byte[] queryStatus() {
        return frame(ZONE_1, POWER, QUERY);
    }

    public static byte[] queryVolume() {
        return frame(ZONE_1, VOLUME, QUERY);
    }

    public static byte[] volumeQuery() {
        return frame(ZONE_1, VOLUME, QUERY);
    }

    /**
     * requestStatus asks for the volume and builds the same frame as queryVolume.
     */
    public static byte[] requestStatus() {
        return frame(ZONE_1, VOLUME, QUERY);
    }

    public static byte[] queryMute() {
        return frame(ZONE_1, MUTE, QUERY);
    }

    public static byte[] muteQuery() {
        return frame(ZONE_1, MUTE, QUERY);
    }

    /**
     * The zone-less querySource, sourceQuery and requestSource always ask zone 1.
     */
    public static byte[] querySource() {
        return frame(ZONE_1, SOURCE, QUERY);
    }

    public static byte[] sourceQuery() {
        return frame(ZONE_1, SOURCE, QUERY);
    }

    public static byte[] requestSource() {
        return frame(ZONE_1, SOURCE, QUERY);
    }

    public static byte[] querySubwoofer() {
        return frame(ZONE_1, SUBWOOFER, QUERY);
    }

    public static byte[] subwooferQuery() {
        return frame(ZONE_1, SUBWOOFER, QUERY);
    }

    public static byte[] queryFormat() {
        return frame(ZONE_1, FORMAT, QUERY);
    }

    public static byte[] requestFormat() {
        return frame(ZONE_1, FORMAT, QUERY);
    }

    public static byte[] querySampleRate() {
        return frame(ZONE_1, SAMPLE_RATE, QUERY);
    }

    public static byte[] requestSampleRate() {
        return frame(ZONE_1, SAMPLE_RATE, QUERY);
    }

    public static byte[] queryRoomEq() {
        return frame(ZONE_1, ROOM_EQ, QUERY);
    }

    public static byte[] requestRoomEq() {
        return frame(ZONE_1, ROOM_EQ, QUERY);
    }

    public static byte[] queryDecodeMode() {
        return frame(ZONE_1, DECODE_MODE, QUERY);
    }

    public static byte[] requestDecodeMode() {
        return frame(ZONE_1, DECODE_MODE, QUERY);
    }

    /**
     * This frame is the same as queryDecodeMode; the 2-channel decode mode code doubles as the
     * stereo output query.
     */
    public static byte[] queryStereoOutput() {
        return frame(ZONE_1, DECODE_MODE, QUERY);
    }

    public static byte[] queryAltDecodeMode() {
        return frame(ZONE_1, ALT_DECODE_MODE, QUERY);
    }

    /**
     * Same frame as queryAltDecodeMode, the multichannel decode mode.
     */
    public static byte[] queryMultichannelOutput() {
        return frame(ZONE_1, ALT_DECODE_MODE, QUERY);
    }

    /**
     * The players' decode mode, with DECODE_MODE_EXTENDED.
     */
    public static byte[] querySoloDecodeMode() {
        return frame(ZONE_1, DECODE_MODE_EXTENDED, QUERY);
    }

    /**
     * Asks for the stereo direct state with QUERY as the data byte.
     */
    public static byte[] requestStereoDirect() {
        return frame(ZONE_1, STEREO_DIRECT, QUERY);
    }

    public static byte[] queryPlaybackStatus() {
        return frame(ZONE_1, PLAYBACK_STATUS, QUERY);
    }

    public static byte[] queryElapsedTime() {
        return frame(ZONE_1, ELAPSED_TIME, QUERY);
    }

    public static byte[] queryTrack() {
        return frame(ZONE_1, TRACK, QUERY);
    }

    /**
     * A heartbeat is a HEARTBEAT command with QUERY as its data byte, sent in zone 1.
     */
    public static byte[] heartbeat() {
        return frame(ZONE_1, HEARTBEAT, QUERY);
    }
}
