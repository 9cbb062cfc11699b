// Stand-in for com.google.android.gms.cast.MediaStatus (Google Cast is not served here): a
// snapshot of the receiver's queue and playback that RemoteMediaClient.getMediaStatus hands out.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int REPEAT_MODE_REPEAT_OFF = 0;
    public static final int REPEAT_MODE_REPEAT_ALL = 1;

    private final List<MediaQueueItem> queueItems;
    private final int currentItemId;
    private final int playerState;
    private final long streamPosition;
    private final int queueRepeatMode;

    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId, int playerState,
                       long streamPosition, int queueRepeatMode) {
        this.queueItems = new ArrayList<>(queueItems);
        this.currentItemId = currentItemId;
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        this.queueRepeatMode = queueRepeatMode;
    }

    /** The item at this position of the queue, or null past its end. */
    public MediaQueueItem getQueueItem(int index) {
        return index >= 0 && index < queueItems.size() ? queueItems.get(index) : null;
    }

    public int getQueueItemCount() {
        return queueItems.size();
    }

    public int getCurrentItemId() {
        return currentItemId;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public int getQueueRepeatMode() {
        return queueRepeatMode;
    }
}
