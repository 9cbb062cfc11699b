/*
 * Handles the reply to the queue request sent by LoadTrackTask. On success, mode 3 asks the
 * controller for the next track and mode -1 jumps to the playing item; other modes and failures
 * only end the request, with a failure also logged.
 */
package com.quavorio.musiclife.mediaplayer;

import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.network.ResponseWrapper;
import com.quavorio.musiclife.util.LogUtils;

class NextTrackCallback implements ResponseListener<ResponseWrapper> {

    final LoadTrackTask loadTrackTask;

    NextTrackCallback(LoadTrackTask loadTrackTask) {
        this.loadTrackTask = loadTrackTask;
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType type, ResponseWrapper data) {
        // This is the task's original mode, not the "0" that LoadTrackTask sent for modes 3 and
        // -1.
        if (loadTrackTask.queueTrackTask.mode == 3) {
            loadTrackTask.queueTrackTask.controller.sendAvatarControl("next");
        } else if (loadTrackTask.queueTrackTask.mode == -1) {
            loadTrackTask.queueTrackTask.controller.jumpToAvatarItem();
        }
    }

    @Override
    public void onError(AirableServiceManager.RequestType type, int statusCode, String message) {
        LogUtils.debug("MediaPlayerControlor ", "Failed");
    }
}
