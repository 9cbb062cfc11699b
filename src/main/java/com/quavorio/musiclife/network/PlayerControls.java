/*
 * Gson model for the "controls" object of ApiResponse, holding one "pause" flag that is null when
 * the key is absent, so a check for false must handle null.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class PlayerControls {

    /**
     * Holds the pause value
     */
    @SerializedName("pause")
    @Expose
    private Boolean pause;

    @Nullable
    public final Boolean getPause() {
        return pause;
    }

    public final void setPause(@Nullable Boolean paused) {
        this.pause = paused;
    }
}
