/*
 * One recursive node type for Airable browse responses. The same class decodes a list entry, its
 * nested artist, album, place, language and content objects, and its actions, buttons and entries
 * lists, each of which is again an AirableMusicService. Gson fills the annotated fields from JSON.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;
import com.quavorio.musiclife.airable.AirableConstant;

import java.util.List;

public class AirableMusicService extends AirableBaseResponse {
    @SerializedName("url")
    private String url;

    @SerializedName("slogan")
    private String slogan;

    /**
     * Primitive, so an absent "duration" decodes as 0 rather than null. The same holds for tracks
     * (0) and current (false).
     */
    @SerializedName("duration")
    private int duration;

    @SerializedName("description")
    private String description;

    /**
     * artist and album are full nodes, not strings, so their data is read from nested objects of
     * this same type, to whatever depth the JSON has.
     */
    @SerializedName("artist")
    private AirableMusicService artist;

    @SerializedName("album")
    private AirableMusicService album;

    @SerializedName("tracks")
    private int tracks;

    @SerializedName("images")
    private List<AirableImage> images;

    /**
     * Each action is itself a node, so it carries its own url, type and further children.
     */
    @SerializedName("actions")
    private List<AirableMusicService> actions;

    /**
     * "entries" holds this node's child nodes; together with pagination below, it gives one page
     * of children and the link to the next.
     */
    @SerializedName("entries")
    private List<AirableMusicService> musicServices;

    @SerializedName("streams")
    private List<AirableStream> streams;

    /**
     * The JSON key is "quality", an array of strings kept in the order received.
     */
    @SerializedName("quality")
    private List<String> qualityArray;

    @SerializedName("pagination")
    private AirablePagination pagination;

    /**
     * Skip block decoded into AirableSkip; null when the key is absent.
     */
    @SerializedName("skip")
    private AirableSkip skip;

    /**
     * Mapped from "current"; false when absent.
     */
    @SerializedName("current")
    private boolean currentIsChecked;

    /**
     * Package-private, unlike the other fields, but Gson still maps it because the client excludes
     * only final, transient and static fields.
     */
    @SerializedName("buttons")
    List<AirableMusicService> buttons;

    @SerializedName("content")
    private AirableMusicService content;

    @SerializedName("place")
    private AirableMusicService place;

    @SerializedName("language")
    private AirableMusicService language;

    /**
     * Kept as the raw string from "type"; this class maps it to nothing else.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("fields")
    private List<AirableField> fields;

    private AirableConstant.MusicServiceItemType viewItemType;

    public List<AirableMusicService> getActions() {
        return actions;
    }

    public AirableMusicService getAlbum() {
        return album;
    }

    public AirableMusicService getArtist() {
        return artist;
    }

    public List<AirableMusicService> getButtons() {
        return buttons;
    }

    public AirableMusicService getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public List<AirableField> getFields() {
        return fields;
    }

    public List<AirableImage> getImages() {
        return images;
    }

    public AirableMusicService getLanguage() {
        return language;
    }

    public List<AirableMusicService> getMusicServices() {
        return musicServices;
    }

    public AirablePagination getPagination() {
        return pagination;
    }

    public AirableMusicService getPlace() {
        return place;
    }

    public List<String> getQualityArray() {
        return qualityArray;
    }

    public String getSlogan() {
        return slogan;
    }

    public List<AirableStream> getStreams() {
        return streams;
    }

    public int getTracks() {
        return tracks;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public AirableConstant.MusicServiceItemType getViewItemType() {
        return viewItemType;
    }

    public boolean isCurrentIsChecked() {
        return currentIsChecked;
    }

    public void setActions(List<AirableMusicService> actions) {
        this.actions = actions;
    }

    public void setAlbum(AirableMusicService album) {
        this.album = album;
    }

    public void setArtist(AirableMusicService artist) {
        this.artist = artist;
    }

    public void setButtons(List<AirableMusicService> buttons) {
        this.buttons = buttons;
    }

    public void setContent(AirableMusicService content) {
        this.content = content;
    }

    public void setCurrentIsChecked(boolean currentIsChecked) {
        this.currentIsChecked = currentIsChecked;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFields(List<AirableField> fields) {
        this.fields = fields;
    }

    public void setImages(List<AirableImage> images) {
        this.images = images;
    }

    public void setLanguage(AirableMusicService language) {
        this.language = language;
    }

    public void setMusicServices(List<AirableMusicService> musicServices) {
        this.musicServices = musicServices;
    }

    public void setPagination(AirablePagination pagination) {
        this.pagination = pagination;
    }

    public void setPlace(AirableMusicService place) {
        this.place = place;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setStreams(List<AirableStream> streams) {
        this.streams = streams;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewItemType(AirableConstant.MusicServiceItemType viewItemType) {
        this.viewItemType = viewItemType;
    }
}
