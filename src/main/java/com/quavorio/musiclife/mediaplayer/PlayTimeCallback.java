/*
 * Formats the elapsed time from the play-time reply and the duration from the earlier status, and
 * sends both in one message to the controller's UI handler. The message goes out even when the
 * reply has no value. For non-radio items, and when no item is known, it then schedules the next
 * refresh, passing whether playback is running, so state query and play-time query repeat as a
 * loop. Failures only log, which ends the loop.
 */
package com.quavorio.musiclife.mediaplayer;

import android.os.Bundle;
import android.os.Message;

import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.network.ApiResponse;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;

import java.util.List;

/**
 * Sends elapsed and total time to the UI handler, then asks for the next play-time update through
 * refreshAvatarPlayTime.
 */
class PlayTimeCallback implements ResponseListener<List<ApiResponse>> {

    final PlayStateCallback playStateCallback;
    /**
     * Status response from PlayStateCallback, read here only for its duration.
     */
    final ApiResponse response;

    PlayTimeCallback(PlayStateCallback playStateCallback, ApiResponse apiResponse) {
        this.playStateCallback = playStateCallback;
        this.response = apiResponse;
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType type, List<ApiResponse> data) {

        // Elapsed time falls back to "0:00" when the reply has no 64-bit value.
        String relTime = "0:00";
        if (data != null && !data.isEmpty() && (data.get(0) != null && data.get(0).getInt64Value() != null)) {
            relTime = AppUtils.formatMillis(data.get(0).getInt64Value());
        }

        Message message = new Message();
        // The receiving handler picks the message out by what 17 and reads the RelTime and
        // TrackDuration keys.
        message.what = 17;
        Bundle bundle = new Bundle();
        bundle.putString("RelTime", relTime);

        // TrackDuration is left out when the status has no duration, so the handler has to cope
        // with RelTime alone.
        if (response.getStatus() != null && response.getStatus().getDuration() != null) {
            bundle.putString("TrackDuration", AppUtils.formatMillis(response.getStatus().getDuration()));
        }

        message.setData(bundle);
        playStateCallback.controller.uiMessenger.getHandler().sendMessage(message);
        // Radio items end the loop here; a null item keeps it going the same way as a non-radio
        // track.
        if (playStateCallback.item != null) {
            if (!playStateCallback.item.isRadio()) {
                // Passes true while playing and false when paused.
                playStateCallback.controller.refreshAvatarPlayTime(!playStateCallback.controller.paused);
            }
        } else {
            playStateCallback.controller.refreshAvatarPlayTime(!playStateCallback.controller.paused);
        }

    }

    @Override
    public void onError(AirableServiceManager.RequestType type, int statusCode, String message) {
        LogUtils.debug("MediaPlayerControlor ", "Play Failed");
    }
}
