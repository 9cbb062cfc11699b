/*
 * Decodes a "skip" block: an int "available", a "status" string and a "url", plus a canSkip flag.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

public class AirableSkip extends AirableBaseResponse {

    @SerializedName("available")
    private int available;

    @SerializedName("status")
    private String status;

    @SerializedName("url")
    private String url;

    private boolean canSkip;

    public int getAvailable() {
        return available;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
