/*
 * Prepares one browse entry for queueing and then hands off to LoadTrackTask on the UI thread,
 * which sends the request. The first resource value is the track's value; when present, an roles
 * object for the entry is appended to the shared queueItems array and the controller's artist is
 * filled in if still empty. The handoff happens even when no value was found.
 */
package com.quavorio.musiclife.mediaplayer;

import com.google.gson.JsonArray;
import com.quavorio.musiclife.network.JsonRequestFactory;
import com.wireme.activity.BrowseEntry;

class QueueTrackTask implements Runnable {
    final BrowseEntry entry;
    final int mode;
    final MediaPlayerController controller;
    /**
     * Array shared with LoadTrackTask, which sends it as the external items; it keeps growing with
     * each entry added here.
     */
    final JsonArray queueItems;

    QueueTrackTask(MediaPlayerController controller,
                   BrowseEntry entry,
                   JsonArray items,
                   int mode) {
        this.controller = controller;
        this.entry = entry;
        this.queueItems = items;
        this.mode = mode;
    }

    @Override
    public void run() {
        String value = null;
        // value stays null when the entry, its item or its first resource is missing.
        if (entry != null && entry.getItem() != null && entry.getItem().getFirstResource() != null) {
            value = entry.getItem().getFirstResource().getValue();
        }
        if (value != null) {
            // The controller's artist is set only while it is null, so the first queued entry with
            // an album artist decides it.
            if (controller.currentArtist == null && (entry != null && (entry.getItem() != null && entry.getItem().getAlbumArtist() != null))) {
                controller.currentArtist = entry.getItem().getAlbumArtist();
            }

            queueItems.add(JsonRequestFactory.INSTANCE.buildNsdkRolesObject(entry, controller.currentArtist));

        }
        // LoadTrackTask runs even with a null value and then sends the items without a new roles
        // object.
        controller.activity.runOnUiThread(new LoadTrackTask(this, value));
    }
}
