// Stand-in for com.google.android.gms.cast.MediaQueueItem (Google Cast is not served here): one
// entry of a receiver's queue; the receiver gives it its item id when the item enters the queue.
package com.google.android.gms.cast;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo media;
    private int itemId = INVALID_ITEM_ID;
    private boolean autoplay = true;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    /** Stand-in hook for the stand-in receiver: a copy of this item under the id the queue gives it. */
    public MediaQueueItem withItemId(int id) {
        MediaQueueItem copy = new MediaQueueItem(media);
        copy.itemId = id;
        copy.autoplay = autoplay;
        return copy;
    }

    @Override
    public String toString() {
        return "MediaQueueItem{" + itemId + ", " + media + "}";
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            if (media == null) throw new IllegalArgumentException("media cannot be null");
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
