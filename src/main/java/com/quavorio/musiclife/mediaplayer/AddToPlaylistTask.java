/*
 * Builds and sends one "activate" control request for a browse entry, then hands the reply to
 * AddToPlaylistCallback, which reads this task's fields. Radio and podcast entries send the
 * entry's play-roles JSON to the player control path. Other entries go to a playlist path chosen
 * by whether the controller's current item belongs to the "airable" parent, each with its own
 * items array and mode encoding.
 */
package com.quavorio.musiclife.mediaplayer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavorio.musiclife.airable.api.ResponseCallback;
import com.quavorio.musiclife.network.JsonRequestFactory;
import com.quavorio.musiclife.network.ServiceClient;
import com.wireme.activity.BrowseEntry;

class AddToPlaylistTask implements Runnable {

    final MediaPlayerController controller;
    final int mode;
    final BrowseEntry entry;
    final JsonArray items;
    final JsonArray externalItems;
    final boolean clearQueue;

    AddToPlaylistTask(MediaPlayerController controller,
                      BrowseEntry entry,
                      int mode,
                      JsonArray items,
                      JsonArray externalItems,
                      boolean clearQueue) {
        this.controller = controller;
        this.entry = entry;
        this.mode = mode;
        this.items = items;
        this.externalItems = externalItems;
        this.clearQueue = clearQueue;
    }

    @Override
    public void run() {
        String path = "/player/control";
        String method = "activate";
        String body;
        JsonObject bodyObject = new JsonObject();
        bodyObject.addProperty("plid", "0");
        // In this branch the body comes from the entry's play roles, so the properties put on
        // bodyObject are not part of what is sent.
        if (entry.getItem().isRadio() || entry.getItem().isPodacast) {
            // Radio and podcasts are started directly through the player control
            bodyObject.addProperty("mode", mode);
            JsonRequestFactory f = JsonRequestFactory.INSTANCE;
            body = f.urlEncode(f.buildPlayRolesJson(entry));
        } else {
            // An airable current item routes to additems with the items array; anything else,
            // including no current item, routes to addexternalitems with externalItems.
            if (controller.currentItem != null && controller.currentItem.getItem().getParentID().equals("airable")) {
                // Mode is sent as a number here, with 3 mapped to 2: mode 3 gives "mode":2, mode 1
                // stays 1.
                bodyObject.addProperty("mode", mode == 3 ? 2 : mode);
                path = "playlists:pl/" + "additems";

                bodyObject.add("items", items);

            } else {
                // This path sends mode as a string, unmapped, so mode 3 goes out as "3".
                bodyObject.addProperty("mode", String.valueOf(mode));
                path = "playlists:pl/" + "addexternalitems";
                bodyObject.add("items", externalItems);
            }


            body = JsonRequestFactory.INSTANCE.urlEncode(bodyObject.toString());
        }

        // The callback keeps a reference to this task and reads its mode, entry and clearQueue
        // once the reply arrives.
        ServiceClient.Companion.getInstance().getApiServices().sendControl(path, method, body).enqueue(new ResponseCallback<>(null, new AddToPlaylistCallback(this)));
    }
}
