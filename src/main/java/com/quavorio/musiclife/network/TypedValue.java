/*
 * Gson model for the "value" object of ApiResponse, pairing a type string with a boolean under the
 * "bool_" key. The boolean is null when absent, so callers must handle null separately from false.
 * The setters let a value be built locally and attached with ApiResponse.setValue.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class TypedValue {
    /**
     * Holds the type
     */
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Holds the value
     */
    @SerializedName("bool_")
    @Expose
    private Boolean boolValue;

    @Nullable
    public final Boolean getBoolValue() {
        return boolValue;
    }

    @Nullable
    public final String getType() {
        return type;
    }

    public final void setBoolValue(@Nullable Boolean boolValue) {
        this.boolValue = boolValue;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }
}
