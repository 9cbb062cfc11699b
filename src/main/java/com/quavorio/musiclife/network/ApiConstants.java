/*
 * Holds the request keys and path strings for the speaker's JSON API, plus a base URL and context
 * path kept in static fields that every caller shares. ServiceClient reads the base URL only when
 * it builds its Retrofit service, in its constructor or in updateBaseUrl. So a new value given to
 * setBaseUrl has no effect on requests until updateBaseUrl runs. The access token is not kept
 * here; it is read from preferences on each call.
 */
package com.quavorio.musiclife.network;

import com.quavorio.musiclife.cling.AppPrefs;

import org.jetbrains.annotations.NotNull;

public final class ApiConstants {

    public static final String JSON_UTF8_CONTENT_TYPE = "application/json; charset=utf-8";
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String GET_DATA_PATH = "api/getData";
    public static final String SET_DATA_PATH = "api/setData";
    public static final String GET_ROWS_PATH = "api/getRows";
    public static final String NEXT = "next";
    public static final String PREVIOUS = "previous";
    public static final String PLAYLIST_PREFIX = "playlists:pl/";
    public static final String ACTIVATE = "activate";
    public static final String VALUE = "value";
    public static final String PLAYER_CONTROL_PATH = "/player/control";
    public static final String PLAY_TIME_PATH = "/player/data/playTime";
    public static final String PLAY_MODE_SETTING = "settings:/mediaPlayer/playMode";
    public static final String PLAYER_DATA_PATH = "/player/data";
    public static final String ACCESS_TOKEN_KEY = "airable:accessToken";
    public static final String ATTRIBUTE_FILTER = "title,icon,id,mediaData,path";
    public static final String PLAYLIST_ITEMS_PATH = "playlists:pq/getitems";
    public static final String INDEX = "index";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String MEDIA_ROLES = "mediaRoles";
    public static final String TRACK_ROLES = "trackRoles";
    @NotNull
    private static String contextPath = "";
    @NotNull
    private static String baseUrl = "";
    /**
     * Single shared instance; the private constructor prevents others, though all state lives in
     * static fields anyway.
     */
    public static final ApiConstants INSTANCE = new ApiConstants();

    private ApiConstants() {
    }

    @NotNull
    public final String getBaseUrl() {
        return baseUrl;
    }

    @NotNull
    public final String getContextPath() {
        return contextPath;
    }

    /** The speaker's Airable token as last read from it (pref "AirableToken"), or "". */
    @NotNull
    public final String getAccessToken() {
        // Nothing is cached here, so a token newly saved to preferences is returned by the very
        // next call.
        return AppPrefs.getStringWithDefault(AppPrefs.PreferenceKeys.airableToken, "");
    }

    public final void setBaseUrl(@NotNull String baseUrl) {
        // Writes the static field only; the Retrofit service already built keeps the old URL until
        // ServiceClient.updateBaseUrl is called.
        ApiConstants.baseUrl = baseUrl;
    }

    public final void setContextPath(@NotNull String contextPath) {
        ApiConstants.contextPath = contextPath;
    }
}
