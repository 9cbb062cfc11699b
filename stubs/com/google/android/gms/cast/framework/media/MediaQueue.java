// Stand-in for com.google.android.gms.cast.framework.media.MediaQueue (Google Cast is not served
// here): a live view of the receiver queue that a RemoteMediaClient keeps.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

public class MediaQueue {
    private final RemoteMediaClient client;

    MediaQueue(RemoteMediaClient client) {
        this.client = client;
    }

    public int getItemCount() {
        return client.getMediaStatus().getQueueItemCount();
    }

    /** The item at this position, or null past the end. */
    public MediaQueueItem getItemAtIndex(int index) {
        return client.getMediaStatus().getQueueItem(index);
    }

    /** The id of the item at this position, or MediaQueueItem.INVALID_ITEM_ID past the end. */
    public int itemIdAtIndex(int index) {
        MediaQueueItem item = getItemAtIndex(index);
        return item == null ? MediaQueueItem.INVALID_ITEM_ID : item.getItemId();
    }

    /** The position of the item with this id, or -1 when the queue has none. */
    public int indexOfItemWithId(int itemId) {
        return client.indexOfItemId(itemId);
    }
}
