/*
 * Decodes the "pages" object of a pagination block: the current page, an int array from "values",
 * and two strings, "replace" and "url". The strings are stored as received and not combined here.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

public class AirablePages {

    @SerializedName("current")
    private int currentPage;

    @SerializedName("replace")
    private String replaceStr;

    /**
     * An int array read from "values"; null when the key is absent, while currentPage falls back
     * to 0.
     */
    @SerializedName("values")
    private int[] totalPages;

    @SerializedName("url")
    private String urlFormat;

    public int getCurrentPage() {
        return currentPage;
    }

    public String getReplaceStr() {
        return replaceStr;
    }

    public int[] getTotalPages() {
        return totalPages;
    }

    public String getUrlFormat() {
        return urlFormat;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setReplaceStr(String replaceStr) {
        this.replaceStr = replaceStr;
    }

    public void setTotalPages(int[] totalPages) {
        this.totalPages = totalPages;
    }

    public void setUrlFormat(String urlFormat) {
        this.urlFormat = urlFormat;
    }
}
