package com.quavorio.musiclife.mediaplayer;

import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.network.ResponseWrapper;

/**
 * Updates the play button, paused flag and timers after the control sent by PauseOrResumeCallback
 * succeeds.
 */
class ControlResultCallback implements ResponseListener<ResponseWrapper> {

    final PauseOrResumeCallback pauseOrResumeCallback;

    ControlResultCallback(PauseOrResumeCallback pauseOrResumeCallback) {
        this.pauseOrResumeCallback = pauseOrResumeCallback;
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType type, ResponseWrapper data) {
        pauseOrResumeCallback.controller.playing = true;
        // With pause set, the state ends up paused and the timer is cancelled. Without it, the
        // state is playing and play time is refreshed on a schedule.
        if (pauseOrResumeCallback.pause) {
            pauseOrResumeCallback.controller.sendTransportCommand("play");
            pauseOrResumeCallback.controller.paused = true;
            pauseOrResumeCallback.controller.cancelRefreshTimer();
        } else {
            pauseOrResumeCallback.controller.sendTransportCommand("pauce");
            pauseOrResumeCallback.controller.paused = false;
            pauseOrResumeCallback.controller.runRefreshTimer();
        }

    }

    /**
     * A failed control leaves the button and the flags unchanged.
     */
    @Override
    public void onError(AirableServiceManager.RequestType type, int statusCode, String message) {

    }
}
