/*
 * Gson model for the "value" object inside MediaRoles, holding a 32-bit integer under the "i32_"
 * key; it stays null when that key is absent.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class IntValue {
    /**
     * Holds the value
     */
    @SerializedName("i32_")
    @Expose
    @Nullable
    private Integer int32Value;

    @Nullable
    public final Integer getInt32Value() {
        return int32Value;
    }

    public final void setInt32Value(@Nullable Integer int32Value) {
        this.int32Value = int32Value;
    }
}
