/*
 * Sends the "activate" request that queues one track prepared by QueueTrackTask, then passes the
 * reply to NextTrackCallback. Mode, entry and the shared queue array all come from that task.
 * Radio entries send their play roles; other entries add either the single resource value or the
 * accumulated external items to the playlist.
 */
package com.quavorio.musiclife.mediaplayer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavorio.musiclife.airable.api.ResponseCallback;
import com.quavorio.musiclife.network.JsonRequestFactory;
import com.quavorio.musiclife.network.ServiceClient;

class LoadTrackTask implements Runnable {

    final QueueTrackTask queueTrackTask;
    final String value;

    LoadTrackTask(QueueTrackTask queueTrackTask, String value) {
        this.queueTrackTask = queueTrackTask;
        this.value = value;
    }

    @Override
    public void run() {

        JsonObject object = new JsonObject();
        object.addProperty("plid", "0");
        // Modes 3 and -1 are both sent as "0"; any other mode is sent as its string, so 2 becomes
        // "2". NextTrackCallback still sees the unmapped mode.
        object.addProperty("mode", queueTrackTask.mode == 3 || queueTrackTask.mode == -1 ? "0" : String.valueOf(queueTrackTask.mode));
        String path = "playlists:pl/";

        String body;
        // A missing entry or item is treated like a non-radio entry and goes the playlist route.
        if (queueTrackTask.entry == null || queueTrackTask.entry.getItem() == null || !queueTrackTask.entry.getItem().isRadio()) {
            if (queueTrackTask.controller.currentItem != null && queueTrackTask.controller.currentItem.getItem().getParentID().equals("airable")) {
                path = "playlists:pl/" + "additems";
                JsonArray queueItems = new JsonArray();
                // Only the resource value is sent for an airable current item, so queueItems is
                // not used on this route.
                queueItems.add(value);


                object.add("items", queueItems);
                body = JsonRequestFactory.INSTANCE.urlEncode(object.toString());
            } else {
                path = "playlists:pl/" + "addexternalitems";
                // queueItems is the array QueueTrackTask appended the roles object to, so it
                // carries every item added so far.
                object.add("items", queueTrackTask.queueItems);
                body = JsonRequestFactory.INSTANCE.urlEncode(object.toString());
            }
        } else {
            JsonRequestFactory f = JsonRequestFactory.INSTANCE;
            // The radio route leaves path as the bare "playlists:pl/" prefix.
            body = f.urlEncode(f.buildPlayRolesJson(queueTrackTask.entry));
        }

        ServiceClient.Companion.getInstance().getApiServices().sendControl(path, "activate", body).enqueue(
                new ResponseCallback<>(null, new NextTrackCallback(this))
        );
    }
}
