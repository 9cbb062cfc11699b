/*
 * Decodes an authentication reply: a "token" string and a "time" string, both kept exactly as sent
 * with no parsing.
 */
package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResponse extends AirableBaseResponse {

    @SerializedName("token")
    private String token;

    @SerializedName("time")
    private String time;

    public String getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Prints both fields in single quotes; a missing one appears as 'null'.
     */
    @Override
    public String toString() {
        return "AuthenticationResponse{" + "token='" + token + '\'' + ", time='" + time + '\'' + '}';
    }
}
