/*
 * Gson model for one entry of a "resources" array, pairing a URI with its MIME type; each stays
 * null when its key is missing. It has the same "uri" and "mimeType" keys that
 * buildNsdkRolesObject writes.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class MediaResource {

    @SerializedName("uri")
    @Expose
    private String uri;

    @SerializedName("mimeType")
    @Expose
    private String mimeType;

    @Nullable
    public final String getMimeType() {
        return mimeType;
    }

    @Nullable
    public final String getUri() {
        return uri;
    }

    public final void setMimeType(@Nullable String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setUri(@Nullable String uri) {
        this.uri = uri;
    }
}
