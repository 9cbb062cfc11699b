// Stand-in for com.google.android.gms.cast.MediaLoadRequestData (Google Cast is not served here):
// what RemoteMediaClient.load plays: one media item, whether to start at once, and where.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mediaInfo;
    private Boolean autoplay = Boolean.TRUE;
    private long currentTime;

    private MediaLoadRequestData() {
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * The library's builder also takes queue data, custom data and active track ids; this stub
     * keeps only these three.
     */
    public static class Builder {
        private final MediaLoadRequestData data = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            data.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            data.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTimeMs) {
            data.currentTime = currentTimeMs;
            return this;
        }

        public MediaLoadRequestData build() {
            return data;
        }
    }
}
