/*
 * Decodes a single radio item using a subset of AirableMusicService's keys: url, slogan,
 * description, images, streams, actions, place and language. Keys declared on neither this class
 * nor its base, such as duration, entries or pagination, are ignored by Gson when a response is
 * read into this class.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AirableRadioModel extends AirableBaseResponse {
    @SerializedName("url")
    private String url;

    @SerializedName("slogan")
    private String slogan;

    @SerializedName("description")
    private String description;

    @SerializedName("images")
    private List<AirableImage> images;

    /**
     * Each entry pairs a url with a codec; the list is null, not empty, when "streams" is absent.
     */
    @SerializedName("streams")
    private List<AirableStream> streams;

    /**
     * actions, place and language reuse AirableMusicService, so each is a full node with its own
     * nested fields and children.
     */
    @SerializedName("actions")
    private List<AirableMusicService> actions;

    @SerializedName("place")
    private AirableMusicService place;

    @SerializedName("language")
    private AirableMusicService language;


    public List<AirableMusicService> getActions() {
        return actions;
    }

    public String getDescription() {
        return description;
    }

    public List<AirableImage> getImages() {
        return images;
    }

    public AirableMusicService getLanguage() {
        return language;
    }


    public AirableMusicService getPlace() {
        return place;
    }


    public String getSlogan() {
        return slogan;
    }

    public List<AirableStream> getStreams() {
        return streams;
    }

    public String getUrl() {
        return url;
    }

    public void setActions(List<AirableMusicService> actions) {
        this.actions = actions;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(List<AirableImage> images) {
        this.images = images;
    }

    public void setLanguage(AirableMusicService language) {
        this.language = language;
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

    public void setUrl(String url) {
        this.url = url;
    }
}
