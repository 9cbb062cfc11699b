/*
 * Mutable bean holding a url, a title and a type string. All three are null until their setters
 * run, and DeviceViewModel publishes instances of it.
 */
package com.quavorio.musiclife.model;

public class DeviceDetails2 {

    private String url;
    private String title;
    private String type;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
