/*
 * Gson model of the "result" object inside ResponseWrapper, covering player controls, status,
 * typed values, rows, media and track roles, and errors from the speaker API. Each field is bound
 * by @SerializedName and @Expose, so a key missing from a reply leaves its field null and every
 * getter must be null-checked. Nested objects are parsed into Duration, TypedValue, MediaRoles,
 * PlayerControls and UserSession. The setters let code build or patch a response locally instead
 * of parsing one.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse {
    /**
     * Holds the play controls
     */
    @SerializedName("controls")
    @Expose
    private PlayerControls controls;

    /**
     * The "airableAccessToken" object is parsed into a UserSession carrying a unique id and an
     * access token, both of which may be null.
     */
    @SerializedName("airableAccessToken")
    @Expose
    private UserSession airableAccessToken;

    /**
     * Plain string from the reply; it is null when the reply has no "contextPath" key.
     */
    @SerializedName("contextPath")
    @Expose
    private String contextPath;

    /**
     * Holds the row count, if exists
     */
    @SerializedName("rowsCount")
    @Expose
    private Integer rowsCount;

    /**
     * Holds the title of API response
     */
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Holds the status value
     */
    @SerializedName("status")
    @Expose
    private Duration status;

    /**
     * Holds the type
     */
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Holds the state
     */
    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Holds the rating path, if exists
     */
    @SerializedName("ratingPath")
    @Expose
    private String ratingPath;

    /**
     * Holds the matchingMediaRoles info, if exists
     */
    @SerializedName("matchingMediaRoles")
    @Expose
    private List<Object> matchingMediaRoles = null;

    /**
     * Holds the trackRoles object, if exists
     */
    @SerializedName("trackRoles")
    @Expose
    private MediaRoles trackRoles;

    /**
     * Holds the mediaRoles object
     */
    @SerializedName("mediaRoles")
    @Expose
    private MediaRoles mediaRoles;

    /**
     * Holds rows of objects
     */
    @SerializedName("rows")
    @Expose
    private List<List<Object>> rows = null;

    /**
     * Holds the value
     */
    @SerializedName("value")
    @Expose
    private TypedValue value;

    /**
     * Holds the int64 value
     */
    @SerializedName("i64_")
    @Expose
    private Integer int64Value;

    /**
     * Holds the error
     */
    @SerializedName("error")
    @Expose
    private String error;

    /**
     * The "playId" object reuses the MediaRoles shape, so only the keys MediaRoles declares are
     * kept and the rest are dropped.
     */
    @SerializedName("playId")
    @Expose
    private MediaRoles playId;

    public void setValue(TypedValue typedValue){
        value = typedValue;
    }

    public void setError(String err){
        error=err;
    }

    public PlayerControls getControls() {
        return controls;
    }

    public String getError() {
        return error;
    }

    /**
     * Null when the reply has no "i64_" key, so unboxing it without a check throws
     * NullPointerException.
     */
    public Integer getInt64Value() {
        return int64Value;
    }

    public void setType(String t){
        type=t;
    }

    public MediaRoles getMediaRoles() {
        return mediaRoles;
    }

    public String getRatingPath() {
        return ratingPath;
    }

    /**
     * Because the inner lists hold Object, Gson fills them with its generic types: strings,
     * booleans, numbers as Double, nested lists, and maps for JSON objects. Casting an element to
     * Integer therefore fails even when the JSON holds a whole number.
     */
    public List<List<Object>> getRows() {
        return rows;
    }

    public String getState() {
        return state;
    }

    public Duration getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public MediaRoles getTrackRoles() {
        return trackRoles;
    }

    public String getType() {
        return type;
    }

    public TypedValue getValue() {
        return value;
    }

    public void setInt64Value(Integer val){
        int64Value=val;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setRatingPath(String path){
        ratingPath=path;
    }

    public void setState(String s){
        state=s;
    }

    public void setTitle(String t){
        title=t;
    }
    /**
     * Elements are Gson's generic types for the same reason as in getRows, and the list is null
     * when the key is absent.
     */
    public  List<Object> getMatchingMediaRoles(){
        return matchingMediaRoles;
    }

    public void setStatus(Duration duration){
        status=duration;
    }

    public void setMatchingMediaRoles(List<Object> objs){
        matchingMediaRoles=objs;
    }

    public void setControls(PlayerControls playerControls){
        controls=playerControls;
    }

    public void setContextPath(String path){
        contextPath=path;
    }

    public void setMediaRoles(MediaRoles object){
        mediaRoles=object;
    }

    public UserSession getAirableAccessToken() {
        return airableAccessToken;
    }

    public void setAirableAccessToken(UserSession userSession) {
        this.airableAccessToken = userSession;
    }
}
