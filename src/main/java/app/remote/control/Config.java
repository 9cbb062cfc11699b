package app.remote.control;

import java.util.Arrays;
import java.util.List;

import app.remote.control.model.SelectionItem;

/**
 * Settings of the remote module: what the info panels list, the HDMI outputs, and transport
 * switches.
 */
public class Config {
    /** Stops all sending (the transport drops every frame). */
    public static boolean sendDisabled = false;
    /** Shows the movie playback panel for every non-AVR model. */
    public static boolean forceMoviePlayback = false;
    /** Time between heartbeats; three without a reply count as a lost link. */
    public static long heartbeatIntervalMs = 10000;

    public enum InfoField {
        SOURCE("Source"), FORMAT("Format"), SAMPLE_RATE("Sample Rate"), DECODE_MODE("Decode Mode"),
        ROOM_EQ("Room EQ"), STEREO_DIRECT("Stereo Direct"), STATUS("Status"), ELAPSED_TIME("Elapsed Time"),
        TITLE("Title"), TRACK("Track"), CHAPTER("Chapter");

        private final String label;

        InfoField(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public static final List<InfoField> AVR_INFO_ITEMS = Arrays.asList(InfoField.SOURCE, InfoField.FORMAT,
            InfoField.SAMPLE_RATE, InfoField.DECODE_MODE, InfoField.ROOM_EQ, InfoField.STEREO_DIRECT);
    public static final List<InfoField> PLAYER_INFO_ITEMS = Arrays.asList(InfoField.DECODE_MODE, InfoField.STATUS,
            InfoField.ELAPSED_TIME, InfoField.TRACK, InfoField.CHAPTER);
    public static final List<InfoField> SOLO_INFO_ITEMS = Arrays.asList(InfoField.FORMAT, InfoField.DECODE_MODE,
            InfoField.SAMPLE_RATE, InfoField.STATUS, InfoField.ELAPSED_TIME, InfoField.TRACK, InfoField.CHAPTER);
    public static final List<InfoField> INFO_FIELDS = Arrays.asList(InfoField.SOURCE, InfoField.FORMAT,
            InfoField.DECODE_MODE, InfoField.SAMPLE_RATE, InfoField.ROOM_EQ, InfoField.STEREO_DIRECT,
            InfoField.STATUS, InfoField.ELAPSED_TIME, InfoField.TITLE, InfoField.CHAPTER);

    public static final List<SelectionItem> HDMI_OUTPUTS = Arrays.asList(new SelectionItem("HDMI Out 1", 1),
            new SelectionItem("HDMI Out 2", 2), new SelectionItem("HDMI Out 1 & 2", 3));
}
