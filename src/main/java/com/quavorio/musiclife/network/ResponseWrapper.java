/*
 * Top-level Gson model of an API reply: an "xclass" string and a "result" object parsed into
 * ApiResponse. Either field is null when its key is missing or is JSON null. So callers check
 * getResult before reading any field of the response.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class ResponseWrapper {

    /**
     * Holds the xclass of API response
     */
    @SerializedName("xclass")
    @Expose
    @Nullable
    private String xclass;

    /**
     * Holds the generic response of API as an object
     */
    @SerializedName("result")
    @Expose
    @Nullable
    private ApiResponse result;

    public final void setXclass(@Nullable String xclass) {
        this.xclass = xclass;
    }

    @Nullable
    public final String getXclass() {
        return this.xclass;
    }

    @Nullable
    public final ApiResponse getResult() {
        return this.result;
    }

    public final void setResult(@Nullable ApiResponse apiResponse) {
        this.result = apiResponse;
    }
}
