// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (Google Cast is not
// served here). It plays the part of the receiver too: it keeps the queue it is sent (giving each
// item an id), the current item, the player state, the position (which runs on while playing)
// and the repeat mode, and after each change calls back its Callbacks and ProgressListeners.
// It prints one line per command received (command and its values, a queue's items with their ids
// and URLs) on stdout.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's RemoteMediaClient comes from a CastSession and must be called on the main thread;
 * this stub has a public constructor and takes calls from any thread under its own lock.
 */
public class RemoteMediaClient {
    public static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    private final List<MediaQueueItem> queue = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private final MediaQueue mediaQueue = new MediaQueue(this);
    private int nextItemId = 1;
    private int currentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
    private long position;
    private long positionStamp;

    /**
     * The library's Callback also has hooks such as onMetadataUpdated and onQueueStatusUpdated;
     * this stub calls only onStatusUpdated.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public void registerCallback(Callback callback) {
        synchronized (this) {
            if (callback != null) callbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Listeners hear the position after each change, and every periodMs while playing when periodMs > 0. */
    public boolean addProgressListener(final ProgressListener listener, final long periodMs) {
        synchronized (this) {
            if (listener == null || progressListeners.containsKey(listener)) return false;
            progressListeners.put(listener, periodMs);
        }
        if (periodMs > 0) {
            final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (RemoteMediaClient.this) {
                        if (!progressListeners.containsKey(listener)) return;
                    }
                    if (getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
                        listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                    handler.postDelayed(this, periodMs);
                }
            }, periodMs);
        }
        return true;
    }

    public synchronized void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    // ---- the receiver's state ----

    public synchronized int getPlayerState() {
        return playerState;
    }

    public synchronized long getApproximateStreamPosition() {
        long now = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) now += SystemClock.elapsedRealtime() - positionStamp;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public synchronized long getStreamDuration() {
        MediaQueueItem item = getCurrentItem();
        return item == null ? 0 : Math.max(0, item.getMedia().getStreamDuration());
    }

    /**
     * The library gives null until the receiver has sent a status; this stub always builds a fresh
     * snapshot, with an empty queue before any load.
     */
    public synchronized MediaStatus getMediaStatus() {
        return new MediaStatus(queue, currentItemId, playerState, getApproximateStreamPosition(), repeatMode);
    }

    public MediaQueue getMediaQueue() {
        return mediaQueue;
    }

    public synchronized MediaQueueItem getCurrentItem() {
        int index = indexOfItemId(currentItemId);
        return index < 0 ? null : queue.get(index);
    }

    synchronized int indexOfItemId(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) return i;
        }
        return -1;
    }

    // ---- commands ----

    public void load(MediaLoadRequestData request) {
        // The library's commands return a PendingResult and the receiver answers later; here every
        // command returns nothing, and any change it makes, with its callbacks, is done before it
        // returns.
        print("load " + request.getMediaInfo().getContentId() + " currentTime=" + request.getCurrentTime()
                + " autoplay=" + request.getAutoplay());
        synchronized (this) {
            queue.clear();
            MediaQueueItem item = new MediaQueueItem.Builder(request.getMediaInfo()).build().withItemId(nextItemId++);
            queue.add(item);
            startItem(item.getItemId(), request.getCurrentTime(),
                    Boolean.FALSE.equals(request.getAutoplay()) ? MediaStatus.PLAYER_STATE_PAUSED : MediaStatus.PLAYER_STATE_PLAYING);
        }
        statusChanged();
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        if (items == null || items.length == 0 || startIndex < 0 || startIndex >= items.length)
            throw new IllegalArgumentException("Invalid items or startIndex");
        synchronized (this) {
            queue.clear();
            for (MediaQueueItem item : items) queue.add(item.withItemId(nextItemId++));
            print("queueLoad startIndex=" + startIndex + " repeatMode=" + repeatMode + " items=" + describe(queue));
            this.repeatMode = repeatMode;
            startItem(queue.get(startIndex).getItemId(), 0, MediaStatus.PLAYER_STATE_PLAYING);
        }
        statusChanged();
    }

    /** Replaces the queued items that have the same item ids; items the queue does not hold are ignored. */
    public void queueUpdateItems(MediaQueueItem[] items, JSONObject customData) {
        print("queueUpdateItems items=" + describe(Arrays.asList(items)));
        synchronized (this) {
            for (MediaQueueItem item : items) {
                int index = indexOfItemId(item.getItemId());
                if (index >= 0) queue.set(index, item);
            }
        }
        statusChanged();
    }

    /** Inserts the items before the item with that id, or at the end when there is none. */
    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        synchronized (this) {
            int index = indexOfItemId(insertBeforeItemId);
            if (index < 0) index = queue.size();
            List<MediaQueueItem> inserted = new ArrayList<>();
            for (MediaQueueItem item : items) inserted.add(item.withItemId(nextItemId++));
            queue.addAll(index, inserted);
            print("queueInsertItems insertBeforeItemId=" + insertBeforeItemId + " items=" + describe(inserted));
        }
        statusChanged();
    }

    public void queueRemoveItem(int itemId, JSONObject customData) {
        queueRemoveItems(new int[]{itemId}, customData);
    }

    /** Removing the current item moves play on to the item after it, or stops at the end. */
    public void queueRemoveItems(int[] itemIds, JSONObject customData) {
        print("queueRemoveItems itemIds=" + Arrays.toString(itemIds));
        synchronized (this) {
            for (int id : itemIds) {
                int index = indexOfItemId(id);
                if (index < 0) continue;
                queue.remove(index);
                if (id == currentItemId) {
                    if (index < queue.size()) startItem(queue.get(index).getItemId(), 0, playerState);
                    else startItem(MediaQueueItem.INVALID_ITEM_ID, 0, MediaStatus.PLAYER_STATE_IDLE);
                }
            }
        }
        statusChanged();
    }

    public void queueNext(JSONObject customData) {
        print("queueNext");
        step(1);
    }

    public void queuePrev(JSONObject customData) {
        print("queuePrev");
        step(-1);
    }

    private void step(int delta) {
        synchronized (this) {
            int index = indexOfItemId(currentItemId);
            if (index < 0) return;
            int next = index + delta;
            if (repeatMode == MediaStatus.REPEAT_MODE_REPEAT_ALL) next = (next + queue.size()) % queue.size();
            if (next < 0 || next >= queue.size()) return;
            startItem(queue.get(next).getItemId(), 0, MediaStatus.PLAYER_STATE_PLAYING);
        }
        statusChanged();
    }

    public void queueJumpToItem(int itemId, JSONObject customData) {
        print("queueJumpToItem itemId=" + itemId);
        synchronized (this) {
            if (indexOfItemId(itemId) < 0) return;
            startItem(itemId, 0, MediaStatus.PLAYER_STATE_PLAYING);
        }
        statusChanged();
    }

    public void queueSetRepeatMode(int repeatMode, JSONObject customData) {
        print("queueSetRepeatMode repeatMode=" + repeatMode);
        synchronized (this) {
            this.repeatMode = repeatMode;
        }
        statusChanged();
    }

    public void play() {
        print("play");
        setState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() {
        print("pause");
        setState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /** Stops playback: the player goes idle at position 0; the queue stays. */
    public void stop() {
        print("stop");
        synchronized (this) {
            position = 0;
            positionStamp = SystemClock.elapsedRealtime();
            playerState = MediaStatus.PLAYER_STATE_IDLE;
        }
        statusChanged();
    }

    public void seek(long positionMs) {
        print("seek positionMs=" + positionMs);
        synchronized (this) {
            if (getCurrentItem() == null) return;
            long duration = getStreamDuration();
            position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
            positionStamp = SystemClock.elapsedRealtime();
        }
        statusChanged();
    }

    private void setState(int state) {
        synchronized (this) {
            if (getCurrentItem() == null) return;
            position = getApproximateStreamPosition();
            positionStamp = SystemClock.elapsedRealtime();
            playerState = state;
        }
        statusChanged();
    }

    private void startItem(int itemId, long startMs, int state) {
        currentItemId = itemId;
        position = startMs;
        positionStamp = SystemClock.elapsedRealtime();
        playerState = state;
    }

    /** One line per command, as the other stand-ins print theirs. */
    private static void print(String command) {
        System.out.println("cast: " + command);
    }

    /** Each item as its id and URL. */
    private static String describe(List<MediaQueueItem> items) {
        List<String> described = new ArrayList<>();
        for (MediaQueueItem item : items) described.add(item.getItemId() + " " + item.getMedia().getContentId());
        return described.toString();
    }

    private void statusChanged() {
        List<Callback> cbs;
        List<ProgressListener> pls;
        synchronized (this) {
            cbs = new ArrayList<>(callbacks);
            pls = new ArrayList<>(progressListeners.keySet());
        }
        for (Callback cb : cbs) cb.onStatusUpdated();
        long pos = getApproximateStreamPosition();
        long duration = getStreamDuration();
        for (ProgressListener pl : pls) pl.onProgressUpdated(pos, duration);
    }
}
