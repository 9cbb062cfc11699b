package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class UserSession {
    /**
     * Unique Id
     */
    @SerializedName("uniqueId")
    @Expose
    @Nullable
    private String uniqueId;
    /**
     * Access token
     */
    @SerializedName("accessToken")
    @Expose
    @Nullable
    private String accessToken;

    /**
     * Returns the access token
     *
     * @return The access token
     */
    @Nullable
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the unique Id
     *
     * @return The uniqueId
     */
    @Nullable
    public final String getUniqueId() {
        return uniqueId;
    }
}
