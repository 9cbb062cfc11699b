// Stand-in for Cling's MediaInfo: the outputs of AVTransport GetMediaInfo.
package org.fourthline.cling.support.model;

import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;

public class MediaInfo {
    private final String currentURI;
    private final String currentURIMetaData;
    private final String nextURI;
    private final String nextURIMetaData;
    private final String mediaDuration;

    public MediaInfo() {
        this("", "", "", "", "00:00:00");
    }

    public MediaInfo(String currentURI, String currentURIMetaData, String nextURI, String nextURIMetaData,
                     String mediaDuration) {
        this.currentURI = currentURI;
        this.currentURIMetaData = currentURIMetaData;
        this.nextURI = nextURI;
        this.nextURIMetaData = nextURIMetaData;
        this.mediaDuration = mediaDuration;
    }

    public MediaInfo(Map<String, ActionArgumentValue> args) {
        this(TransportInfo.str(args, "CurrentURI"), TransportInfo.str(args, "CurrentURIMetaData"),
                TransportInfo.str(args, "NextURI"), TransportInfo.str(args, "NextURIMetaData"),
                TransportInfo.str(args, "MediaDuration"));
    }

    public String getCurrentURI() { return currentURI; }
    public String getCurrentURIMetaData() { return currentURIMetaData; }
    public String getNextURI() { return nextURI; }
    public String getNextURIMetaData() { return nextURIMetaData; }
    public String getMediaDuration() { return mediaDuration; }
}
