/*
 * Decodes a "pagination" block: the "pages" object as AirablePages and the "next" string as
 * nextUrl. Either is null when its key is missing.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

public class AirablePagination {

    @SerializedName("pages")
    private AirablePages pages;

    @SerializedName("next")
    private String nextUrl;

    public String getNextUrl() {
        return nextUrl;
    }

    public AirablePages getPages() {
        return pages;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public void setPages(AirablePages pages) {
        this.pages = pages;
    }
}
