/*
 * Gson model shared by the "mediaRoles", "trackRoles" and "playId" objects of ApiResponse. It
 * carries a type, an audio type, an id, a nested integer value under "value", and mediaData with
 * its resources, and each is null when absent. The id and value fields have getters but no
 * setters, so only Gson deserialization fills them. Code that builds an instance by hand can set
 * type, audio type and mediaData only.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class MediaRoles {
    /**
     * Holds the type of provided mediaRoles
     */
    @SerializedName("type")
    @Expose
    private String type;

    /**
     *Holds the audio type
     */
    @SerializedName("audioType")
    @Expose
    private String audioType;

    /**
     * There is no setter, so this is null on any instance not produced by parsing.
     */
    @SerializedName("id")
    @Expose
    private String id;


    /**
     * Holds the value
     */
    @SerializedName("value")
    @Expose
    private IntValue value;

    @SerializedName("mediaData")
    @Expose
    private MediaData mediaData;

    @Nullable
    public final MediaData getMediaData() {
        return mediaData;
    }

@Nullable
public final String getId() {
        return id;
    }

    public final void setMediaData(@Nullable MediaData mediaData) {
        this.mediaData = mediaData;
    }

    @Nullable
    public final String getAudioType() {
        return audioType;
    }

    public final void setAudioType(@Nullable String audioType) {
        this.audioType = audioType;
    }

    @Nullable
    public final String getType() {
        return type;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public final IntValue getValue() {
        return value;
    }



}
