/*
 * Gson target for a list response: the "entries" array becomes musicServices and "pagination"
 * becomes the paging block. Either stays null when its key is missing, and the setters let code
 * build or replace a page by hand.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AirableContent {

    @SerializedName("entries")
    private List<AirableMusicService> musicServices;

    @SerializedName("pagination")
    private AirablePagination pagination;

    public List<AirableMusicService> getMusicServices() {
        return musicServices;
    }

    public AirablePagination getPagination() {
        return pagination;
    }

    public void setMusicServices(List<AirableMusicService> musicServices) {
        this.musicServices = musicServices;
    }

    public void setPagination(AirablePagination pagination) {
        this.pagination = pagination;
    }
}
