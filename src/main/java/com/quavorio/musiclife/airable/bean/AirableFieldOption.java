/*
 * Holds one option as seven strings, each mapped by Gson from the JSON key of the same name, with
 * only getters and setters. Any key missing from the JSON leaves its field null.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so an option can be written with Java serialization. Every field is a String,
 * which is itself serializable, so no field blocks it.
 */
public class AirableFieldOption implements Serializable {

    @SerializedName("albums")
    private String albums;

    @SerializedName("all")
    private String all;

    @SerializedName("artists")
    private String artists;

    @SerializedName("label")
    private String label;

    @SerializedName("playlists")
    private String playlists;

    @SerializedName("tracks")
    private String tracks;

    @SerializedName("value")
    private String value;

    public String getAlbums() {
        return albums;
    }

    public String getAll() {
        return all;
    }

    public String getArtists() {
        return artists;
    }

    public String getLabel() {
        return label;
    }

    public String getPlaylists() {
        return playlists;
    }

    public String getTracks() {
        return tracks;
    }

    public String getValue() {
        return value;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlaylists(String playlists) {
        this.playlists = playlists;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
