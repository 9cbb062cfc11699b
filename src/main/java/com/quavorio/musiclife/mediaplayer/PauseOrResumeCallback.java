/*
 * Uses the player status returned by the query to choose between sending a pause control and
 * restarting playback from the current queue index. The same pause control body is sent whether
 * pause is true or false, and ControlResultCallback reads the flag afterwards to set the
 * controller state. Failures of the query are ignored.
 */
package com.quavorio.musiclife.mediaplayer;

import com.google.gson.JsonObject;
import com.quavorio.musiclife.airable.api.ResponseCallback;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.network.ApiResponse;
import com.quavorio.musiclife.network.JsonRequestFactory;
import com.quavorio.musiclife.network.ServiceClient;

import java.util.List;

/**
 * Reacts to a state query made before pausing or resuming. The pause flag is handed on to
 * ControlResultCallback.
 */
class PauseOrResumeCallback implements ResponseListener<List<ApiResponse>> {

    final MediaPlayerController controller;
    final boolean pause;

    PauseOrResumeCallback(MediaPlayerController controller, boolean pause) {
        this.controller = controller;
        this.pause = pause;
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType type, List<ApiResponse> data) {
        JsonObject object = new JsonObject();
        // The control is "pause" for both flags; the resulting state is set only in
        // ControlResultCallback.
        object.addProperty("control", "pause");
        String body = JsonRequestFactory.INSTANCE.urlEncode(object.toString());

        // Without a known track length (and not on radio) playback is restarted instead
        if (data != null && !data.isEmpty() &&
                data.get(0) != null
                && data.get(0).getStatus() != null
                && data.get(0).getStatus().getDuration() != null
                && (data.get(0).getStatus().getDuration() != 0
                || (controller.currentItem != null && controller.currentItem.getItem() != null && controller.currentItem.getItem().isRadio()))) {
            // Runs when a duration is known and non-zero, or when a radio item is current, for
            // example a track of 210000 ms.
            ServiceClient.Companion.getInstance().getApiServices().sendControl("/player/control", "activate", body).enqueue(new ResponseCallback<>(null, new ControlResultCallback(this)));
        } else {
            // The restart branch, taken for example on a duration of 0 on a non-radio track or on
            // an empty reply, records the current queue index before jumping.
            controller.castStartPosition = controller.playQueue.getCurrentIndex();
            controller.jumpToAvatarItem();
        }
    }

    @Override
    public void onError(AirableServiceManager.RequestType type, int statusCode, String message) {

    }
}
