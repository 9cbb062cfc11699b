/*
 * Gson fills id and title from the JSON keys of the same names, and subclasses add their own
 * fields on top. Either field stays null when its key is missing.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fields every Airable node carries: id ([0] service, [1] kind, [2] name) and title.
 */
public class AirableBaseResponse {
    @SerializedName("id")
    private List<String> id;
    @SerializedName("title")
    private String title;

    public List<String> getId() {
        return id;
    }

    public void setId(List<String> id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
