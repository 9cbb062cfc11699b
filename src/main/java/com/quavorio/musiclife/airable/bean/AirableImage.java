/*
 * Gson maps url and height. height has a getter only, so it is set only by parsing and is 0 when
 * absent.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

public class AirableImage {
    @SerializedName("url")
    private String url;
    @SerializedName("height")
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHeight() {
        return height;
    }
}
