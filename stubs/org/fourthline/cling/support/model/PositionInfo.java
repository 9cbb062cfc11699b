// Stand-in for Cling's PositionInfo: the outputs of AVTransport GetPositionInfo.
package org.fourthline.cling.support.model;

import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;

public class PositionInfo {
    private final long track;
    private final String trackDuration;
    private final String trackMetaData;
    private final String trackURI;
    private final String relTime;
    private final String absTime;

    public PositionInfo() {
        this(0, "00:00:00", null, null, "00:00:00", "00:00:00");
    }

    public PositionInfo(long track, String trackDuration, String trackMetaData, String trackURI, String relTime,
                        String absTime) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackMetaData = trackMetaData;
        this.trackURI = trackURI;
        this.relTime = relTime;
        this.absTime = absTime;
    }

    public PositionInfo(Map<String, ActionArgumentValue> args) {
        this(parseLong(TransportInfo.str(args, "Track")), TransportInfo.str(args, "TrackDuration"),
                TransportInfo.str(args, "TrackMetaData"), TransportInfo.str(args, "TrackURI"),
                TransportInfo.str(args, "RelTime"), TransportInfo.str(args, "AbsTime"));
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public long getTrack() { return track; }
    public String getTrackDuration() { return trackDuration; }
    public String getTrackMetaData() { return trackMetaData; }
    public String getTrackURI() { return trackURI; }
    public String getRelTime() { return relTime; }
    public String getAbsTime() { return absTime; }
}
