/*
 * Applies the player state returned by a status query to the controller, then, unless the player
 * is stopped, asks for the play time and passes it on to PlayTimeCallback along with this callback
 * and the status. It sets the transport button, the paused and playing flags and, when the reply
 * carries a track index, the current item. An empty reply or a failure leaves everything
 * unchanged.
 */
package com.quavorio.musiclife.mediaplayer;

import com.quavorio.musiclife.airable.api.ResponseCallback;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.network.ApiResponse;
import com.quavorio.musiclife.network.ServiceClient;
import com.quavorio.musiclife.util.LogUtils;

import java.util.List;

import org.fourthline.cling.support.model.item.Item;

class PlayStateCallback implements ResponseListener<List<ApiResponse>> {

    final MediaPlayerController controller;

    /**
     * Item the query was made for; PlayTimeCallback reads it to decide whether to schedule the
     * next refresh, and it may be null.
     */
    final Item item;

    PlayStateCallback(MediaPlayerController controller, Item item) {
        this.controller = controller;
        this.item = item;
    }


    @Override
    public void onSuccess(AirableServiceManager.RequestType type, List<ApiResponse> data) {
        // Only the first response is read, and only when it has a status.
        if (data != null && !data.isEmpty()) {
            ApiResponse response = data.get(0);
            if (response != null && response.getStatus() != null) {
                LogUtils.debug("MediaPlayerControlor State " + response.getState());
                // The button offers the action opposite to the current state
                controller.sendTransportCommand(response.getState().equals("playing") ? "pauce" : "play");
                // Any state other than "playing", "stopped" included, counts as paused.
                controller.paused = !response.getState().equals("playing");
                controller.playing = true;
                // The track index is applied only when each level of the roles value is present;
                // false is passed on to setCurrentItemIfChanged as given.
                if (response.getTrackRoles() != null && response.getTrackRoles().getValue() != null
                        && response.getTrackRoles().getValue().getInt32Value() != null) {
                    controller.setCurrentItemIfChanged(response.getTrackRoles().getValue().getInt32Value(), false);
                }

                // A stopped player gets no play-time query, so the refresh chain ends here.
                if (!response.getState().equals("stopped")) {
                    // The status response goes along so PlayTimeCallback can read the track
                    // duration from it.
                    ServiceClient.Companion.getInstance().getApiServices().getPlayTime("/player/data/playTime", "value")
                            .enqueue(new ResponseCallback<>(null, new PlayTimeCallback(this, response)));
                }

            }
        }
    }

    @Override
    public void onError(AirableServiceManager.RequestType type, int statusCode, String message) {
    }
}
