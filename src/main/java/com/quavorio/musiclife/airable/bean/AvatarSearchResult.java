package com.quavorio.musiclife.airable.bean;

import com.google.gson.annotations.SerializedName;
import com.quavorio.musiclife.airable.AirableConstant;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

import java.util.List;

@Metadata(bv = {1, 0, 3}, d1 = {"\0`\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0015\n\u0002\u0010\u0002\n\u0002\b\u0014\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010#\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004J\b\u0010$\u001a\u0004\u0018\u00010\u0005J\b\u0010%\u001a\u0004\u0018\u00010\u0005J\u0010\u0010&\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004J\b\u0010'\u001a\u0004\u0018\u00010\u0005J\b\u0010(\u001a\u0004\u0018\u00010\rJ\u0006\u0010)\u001a\u00020\u000fJ\u0010\u0010*\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0011\u0018\u00010\u0004J\u0010\u0010+\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0013\u0018\u00010\u0004J\b\u0010,\u001a\u0004\u0018\u00010\u0005J\u0010\u0010-\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004J\b\u0010.\u001a\u0004\u0018\u00010\u0017J\b\u0010/\u001a\u0004\u0018\u00010\u0005J\b\u00100\u001a\u0004\u0018\u00010\rJ\u0010\u00101\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u001d\u0018\u00010\u0004J\u0006\u00102\u001a\u00020\u000fJ\b\u00103\u001a\u0004\u0018\u00010\rJ\b\u00104\u001a\u0004\u0018\u00010\rJ\b\u00105\u001a\u0004\u0018\u00010\"J\u0006\u00106\u001a\u00020\u000bJ\u0018\u00107\u001a\u0002082\u0010\u0010\u0003\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004J\u0010\u00109\u001a\u0002082\b\u0010\u0006\u001a\u0004\u0018\u00010\u0005J\u0010\u0010:\u001a\u0002082\b\u0010\u0007\u001a\u0004\u0018\u00010\u0005J\u0018\u0010;\u001a\u0002082\u0010\u0010\b\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004J\u0010\u0010<\u001a\u0002082\b\u0010\t\u001a\u0004\u0018\u00010\u0005J\u000e\u0010=\u001a\u0002082\u0006\u0010\n\u001a\u00020\u000bJ\u0010\u0010>\u001a\u0002082\b\u0010\f\u001a\u0004\u0018\u00010\rJ\u000e\u0010?\u001a\u0002082\u0006\u0010\u000e\u001a\u00020\u000fJ\u0018\u0010@\u001a\u0002082\u0010\u0010\u0010\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0011\u0018\u00010\u0004J\u0018\u0010A\u001a\u0002082\u0010\u0010\u0012\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0013\u0018\u00010\u0004J\u0010\u0010B\u001a\u0002082\b\u0010\u0014\u001a\u0004\u0018\u00010\u0005J\u0018\u0010C\u001a\u0002082\u0010\u0010\u0015\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u0004J\u0010\u0010D\u001a\u0002082\b\u0010\u0016\u001a\u0004\u0018\u00010\u0017J\u0010\u0010E\u001a\u0002082\b\u0010\u0018\u001a\u0004\u0018\u00010\u0005J\u0010\u0010F\u001a\u0002082\b\u0010\u001b\u001a\u0004\u0018\u00010\rJ\u0018\u0010G\u001a\u0002082\u0010\u0010\u001c\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u001d\u0018\u00010\u0004J\u000e\u0010H\u001a\u0002082\u0006\u0010\u001e\u001a\u00020\u000fJ\u0010\u0010I\u001a\u0002082\b\u0010\u001f\u001a\u0004\u0018\u00010\rJ\u0010\u0010J\u001a\u0002082\b\u0010 \u001a\u0004\u0018\u00010\rJ\u0010\u0010K\u001a\u0002082\b\u0010!\u001a\u0004\u0018\u00010\"R\u001c\u0010\u0003\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0006\u001a\u0004\u0018\u00010\u00058\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0007\u001a\u0004\u0018\u00010\u00058\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u001c\u0010\b\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\t\u001a\u0004\u0018\u00010\u00058\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\n\u001a\u00020\u000b8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\f\u001a\u0004\u0018\u00010\r8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u000e\u001a\u00020\u000f8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u001c\u0010\u0010\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0011\u0018\u00010\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u001c\u0010\u0012\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0013\u0018\u00010\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0014\u001a\u0004\u0018\u00010\u00058\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u001c\u0010\u0015\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u0005\u0018\u00010\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0016\u001a\u0004\u0018\u00010\u00178\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0018\u001a\u0004\u0018\u00010\u00058\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u0019\u001a\u0004\u0018\u00010\u001a8\u0002X\u0083\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u001b\u001a\u0004\u0018\u00010\r8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u001c\u0010\u001c\u001a\f\u0012\u0006\u0012\u0004\u0018\u00010\u001d\u0018\u00010\u00048\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0012\u0010\u001e\u001a\u00020\u000f8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u001f\u001a\u0004\u0018\u00010\r8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010 \u001a\u0004\u0018\u00010\r8\u0002@\u0002X\u0083\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010!\u001a\u0004\u0018\u00010\"X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006L"}, d2 = {"Lcom/quavorio/musiclife/airable/bean/AvatarSearchResult;", "Lcom/quavorio/musiclife/airable/bean/AirableBaseResponse;", "()V", "actions", "", "Lcom/quavorio/musiclife/airable/bean/AirableMusicService;", "album", "artist", "buttons", "content", "currentIsChecked", "", "description", "", "duration", "", "fields", "Lcom/quavorio/musiclife/airable/bean/AvatarAirableField;", "images", "Lcom/quavorio/musiclife/airable/bean/AirableImage;", "language", "musicServices", "pagination", "Lcom/quavorio/musiclife/airable/bean/AirablePagination;", "place", "skip", "Lcom/quavorio/musiclife/airable/bean/AirableSkip;", "slogan", "streams", "Lcom/quavorio/musiclife/airable/bean/AirableStream;", "tracks", "type", "url", "viewItemType", "Lcom/quavorio/musiclife/airable/AirableConstant$MusicServiceItemType;", "getActions", "getAlbum", "getArtist", "getButtons", "getContent", "getDescription", "getDuration", "getFields", "getImages", "getLanguage", "getMusicServices", "getPagination", "getPlace", "getSlogan", "getStreams", "getTracks", "getType", "getUrl", "getViewItemType", "isCurrentIsChecked", "setActions", "", "setAlbum", "setArtist", "setButtons", "setContent", "setCurrentIsChecked", "setDescription", "setDuration", "setFields", "setImages", "setLanguage", "setMusicServices", "setPagination", "setPlace", "setSlogan", "setStreams", "setTracks", "setType", "setUrl", "setViewItemType", "app_release"}, k = 1, mv = {1, 1, 13})
public final class AvatarSearchResult extends AirableBaseResponse {
    @SerializedName("actions")
    private List<? extends AirableMusicService> actions;
    @SerializedName("album")
    private AirableMusicService album;
    @SerializedName("artist")
    private AirableMusicService artist;
    @SerializedName("buttons")
    private List<? extends AirableMusicService> buttons;
    @SerializedName("content")
    private AirableMusicService content;
    @SerializedName("current")
    private boolean currentIsChecked;
    @SerializedName("description")
    private String description;
    @SerializedName("duration")
    private int duration;
    @SerializedName("fields")
    private List<AvatarAirableField> fields;
    @SerializedName("images")
    private List<? extends AirableImage> images;
    @SerializedName("language")
    private AirableMusicService language;
    @SerializedName("entries")
    private List<? extends AirableMusicService> musicServices;
    @SerializedName("pagination")
    private AirablePagination pagination;
    @SerializedName("place")
    private AirableMusicService place;
    @SerializedName("skip")
    private AirableSkip skip;
    @SerializedName("slogan")
    private String slogan;
    @SerializedName("streams")
    private List<? extends AirableStream> streams;
    @SerializedName("tracks")
    private int tracks;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    private AirableConstant.MusicServiceItemType viewItemType;

    @Nullable
    public final AirableMusicService getContent() {
        return this.content;
    }

    public final void setContent(@Nullable AirableMusicService content) {
        this.content = content;
    }

    @Nullable
    public final List<AirableMusicService> getMusicServices() {
        return (List<AirableMusicService>) this.musicServices;
    }

    public final void setMusicServices(@Nullable List<? extends AirableMusicService> musicServices) {
        this.musicServices = musicServices;
    }

    @Nullable
    public final List<AirableImage> getImages() {
        return (List<AirableImage>) this.images;
    }

    public final void setImages(@Nullable List<? extends AirableImage> images) {
        this.images = images;
    }

    @Nullable
    public final List<AirableMusicService> getActions() {
        return (List<AirableMusicService>) this.actions;
    }

    public final void setActions(@Nullable List<? extends AirableMusicService> actions) {
        this.actions = actions;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public final List<AvatarAirableField> getFields() {
        return this.fields;
    }

    public final void setFields(@Nullable List<AvatarAirableField> fields) {
        this.fields = fields;
    }

    @Nullable
    public final AirableMusicService getArtist() {
        return this.artist;
    }

    public final void setArtist(@Nullable AirableMusicService airableMusicService) {
        this.artist = airableMusicService;
    }

    @Nullable
    public final AirableMusicService getAlbum() {
        return this.album;
    }

    public final void setAlbum(@Nullable AirableMusicService airableMusicService) {
        this.album = airableMusicService;
    }

    @Nullable
    public final AirableMusicService getLanguage() {
        return this.language;
    }

    public final void setLanguage(@Nullable AirableMusicService airableMusicService) {
        this.language = airableMusicService;
    }

    @Nullable
    public final AirablePagination getPagination() {
        return this.pagination;
    }

    public final void setPagination(@Nullable AirablePagination airablePagination) {
        this.pagination = airablePagination;
    }

    @Nullable
    public final String getSlogan() {
        return this.slogan;
    }

    public final void setSlogan(@Nullable String slogan) {
        this.slogan = slogan;
    }

    @Nullable
    public final AirableMusicService getPlace() {
        return this.place;
    }

    public final void setPlace(@Nullable AirableMusicService airableMusicService) {
        this.place = airableMusicService;
    }

    public final int getTracks() {
        return this.tracks;
    }

    public final void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    @Nullable
    public final List<AirableStream> getStreams() {
        return (List<AirableStream>) this.streams;
    }

    public final void setStreams(@Nullable List<? extends AirableStream> streams) {
        this.streams = streams;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public final List<AirableMusicService> getButtons() {
        return (List<AirableMusicService>) this.buttons;
    }

    public final void setButtons(@Nullable List<? extends AirableMusicService> buttons) {
        this.buttons = buttons;
    }

    @Nullable
    public final AirableConstant.MusicServiceItemType getViewItemType() {
        return this.viewItemType;
    }

    public final void setViewItemType(@Nullable AirableConstant.MusicServiceItemType musicServiceItemType) {
        this.viewItemType = musicServiceItemType;
    }

    public final boolean isCurrentIsChecked() {
        return this.currentIsChecked;
    }

    public final void setCurrentIsChecked(boolean currentIsChecked) {
        this.currentIsChecked = currentIsChecked;
    }
}
