/*
 * Handles the reply to the add-to-playlist or play request built by AddToPlaylistTask, reading
 * that task's mode, entry and clearQueue flag to decide what the controller does next. On success
 * it hides progress and either jumps to the playing item or updates the play mode, then resets the
 * position unless the mode is 2. On error it only logs and hides progress.
 */
package com.quavorio.musiclife.mediaplayer;

import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.network.ResponseWrapper;
import com.quavorio.musiclife.util.LogUtils;

class AddToPlaylistCallback implements ResponseListener<ResponseWrapper> {
    final AddToPlaylistTask task;

    AddToPlaylistCallback(AddToPlaylistTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType type, ResponseWrapper data) {
        this.task.controller.showProgress(false);

        // Jumps when the queue is being cleared for an item that is not airable, radio or podcast,
        // or whenever mode is 3; otherwise play mode is set from whether the repeat mode equals
        // 25.
        if ((this.task.clearQueue && !(this.task.entry.getItem().getParentID().equals("airable") || this.task.entry.getItem().isRadio() || this.task.entry.getItem().isPodacast)) || this.task.mode == 3) {
            this.task.controller.jumpToAvatarItem();
        } else {
            this.task.controller.showProgress(false);
            MediaPlayerController controller = this.task.controller;
            controller.setAvatarPlayMode(controller.playQueue.getRepeatMode() == 25);
        }

        // Mode 2 keeps the current position; every other mode resets it.
        if (this.task.mode != 2) {
            this.task.controller.resetPosition();
        }

    }

    @Override
    public void onError(AirableServiceManager.RequestType type, int statusCode, String message) {
        LogUtils.debug("MediaPlayerControlor ", "Load List Failed");
        this.task.controller.showProgress(false);
    }
}
