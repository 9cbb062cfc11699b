// Stand-in for com.google.android.gms.cast.MediaInfo (Google Cast is not served here): one media
// item as a receiver plays it: its URL (content id), MIME type, stream type, duration, metadata
// and tracks.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private int streamType = STREAM_TYPE_BUFFERED;
    private String contentType;
    private MediaMetadata metadata;
    private long streamDuration = UNKNOWN_DURATION;
    private List<MediaTrack> mediaTracks;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    @Override
    public String toString() {
        return "MediaInfo{" + contentId + ", " + contentType + "}";
    }

    /**
     * The library's builder also has setters such as setCustomData, and its MediaInfo is
     * Parcelable with toJson; this stub keeps only the fields below.
     */
    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null) throw new IllegalArgumentException("contentId cannot be null");
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long durationMs) {
            info.streamDuration = durationMs;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            info.mediaTracks = tracks == null ? null : new ArrayList<>(tracks);
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
