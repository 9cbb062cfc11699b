/*
 * Gson model for the "status" object of ApiResponse, holding one "duration" integer that stays
 * null when the reply omits the key.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class Duration {
    /**
     * Holds the status value
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;


    @Nullable
    public final Integer getDuration() {
        return duration;
    }

    public final void setDuration(@Nullable Integer duration) {
        this.duration = duration;
    }
}
