/*
 * Builds the JSON bodies for player control requests with Gson's tree types.
 * buildPlaylistItemsJson, buildSeekTimeJson and buildPlayIndexJson pass their JSON through
 * urlEncode, so the result fits in a query string and is null if encoding fails.
 * buildPlayRolesJson returns plain JSON text. buildNsdkRolesObject returns a JsonObject whose
 * single property holds nested JSON already turned into a string. The factory keeps no state, so
 * the shared INSTANCE can be used from any thread.
 */
package com.quavorio.musiclife.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.wireme.activity.BrowseEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.seamless.util.MimeType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonRequestFactory {
    public static final JsonRequestFactory INSTANCE = new JsonRequestFactory();

    private JsonRequestFactory() {
    }

    @NotNull
    public final String buildPlayRolesJson(@Nullable BrowseEntry contentItem) {
        // A null entry gives an empty string rather than JSON, so callers must check for "" before
        // sending.
        if (contentItem == null) {
            return "";
        }
        // The entry's item must have a first resource with protocol info; a null anywhere along
        // this chain throws NullPointerException.
        DIDLObject item = contentItem.getItem();
        Res resource = item.getFirstResource();
        ProtocolInfo protocolInfo = resource.getProtocolInfo();
        MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
        String mimeType = contentFormatMimeType.toString();
        item = contentItem.getItem();
        String title = item.getTitle();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("control", "play");
        JsonObject mediaRoles = new JsonObject();
        // Needs at least three ids. For ids a, b and c, the path becomes "airable:id/a/b/c", and
        // the third id also becomes the preplay objectId.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("airable:id/");
        stringBuilder.append(contentItem.getIds().get(0));
        stringBuilder.append("/");
        stringBuilder.append(contentItem.getIds().get(1));
        stringBuilder.append("/");
        stringBuilder.append(contentItem.getIds().get(2));
        mediaRoles.addProperty("path", stringBuilder.toString());
        mediaRoles.addProperty("title", title);
        mediaRoles.addProperty("type", mimeType);
        JsonObject metaData = new JsonObject();
        Item mediaItem = contentItem.getItem();
        String prePlayPath;
        // Radio items get dataType "radio" and all other items get "feed.episode". The rest of the
        // preplay query is the same for both.
        if (mediaItem.isRadio()) {
            StringBuilder prePlayBuilder = new StringBuilder();
            prePlayBuilder.append("airable:preplay?serviceType=airable&dataType=radio&objectId=");
            prePlayBuilder.append(contentItem.getIds().get(2));
            prePlayPath = prePlayBuilder.toString();
        } else {
            StringBuilder prePlayBuilder = new StringBuilder();
            prePlayBuilder.append("airable:preplay?serviceType=airable&dataType=feed.episode&objectId=");
            prePlayBuilder.append(contentItem.getIds().get(2));
            prePlayPath = prePlayBuilder.toString();
        }
        metaData.addProperty("prePlayPath", prePlayPath);
        metaData.addProperty("playLogicPath", "player:contentPlayLogic");
        JsonObject mediaData = new JsonObject();
        mediaData.add("metaData", metaData);
        mediaRoles.add("mediaData", mediaData);
        jsonObject.add("mediaRoles", mediaRoles);
        // The result has the shape
        // {"control":"play","mediaRoles":{"path","title","type","mediaData":{"metaData":{"prePlayPath","playLogicPath"}}}},
        // with type holding the MIME type string.
        return jsonObject.toString();
    }

    /**
     * Builds the JSON for getting playlist items
     *
     * @param index Index of the requested item
     * @return The URL-encoded JSON, or null if encoding fails
     */
    @Nullable
    public final String buildPlaylistItemsJson(int index) {
        // The playlist id is always 0, and the items array holds only the requested index. For
        // index 3, {"plid":0,"items":[3]} is encoded as
        // %7B%22plid%22%3A0%2C%22items%22%3A%5B3%5D%7D.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("plid", Integer.valueOf(0));
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(Integer.valueOf(index));
        jsonObject.add("items", jsonArray);
        return urlEncode(jsonObject.toString());
    }

    @Nullable
    public final String buildSeekTimeJson(int time) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("control", "seekTime");
        // For time 5000, the JSON is {"control":"seekTime","time":5000} before encoding; the value
        // is passed on unchanged.
        jsonObject.addProperty("time", Integer.valueOf(time));
        return urlEncode(jsonObject.toString());
    }

    @Nullable
    public final String buildPlayIndexJson(int index) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("control", "play");
        jsonObject.addProperty("index", Integer.valueOf(index));
        JsonObject mediaRoles = new JsonObject();
        mediaRoles.addProperty("path", "playlists:pq/getitems");
        // Adding null stores JsonNull, so the output carries an explicit "title":null instead of
        // leaving the key out.
        mediaRoles.add("title", null);
        mediaRoles.addProperty("type", "container");
        JsonObject metaData = new JsonObject();
        JsonObject mediaData = new JsonObject();
        metaData.addProperty("playLogicPath", "playlists:playlogic");
        mediaData.add("metaData", metaData);
        mediaRoles.add("mediaData", mediaData);
        JsonObject trackRoles = new JsonObject();
        // The track path stays fixed at item 0, while the top-level "index" property carries the
        // position to play in the queue.
        trackRoles.addProperty("path", "playlists:item/0");
        jsonObject.add("mediaRoles", mediaRoles);
        jsonObject.add("trackRoles", trackRoles);
        jsonObject.addProperty("type", "itemInContainer");
        return urlEncode(jsonObject.toString());
    }

    @NotNull
    public final JsonObject buildNsdkRolesObject(@NotNull BrowseEntry contentItem, @Nullable String artist) {
        // A null artist is stored as JsonNull and appears as "artist":null. The item title fills
        // both "title" and "album".
        JsonObject jsonObject = new JsonObject();
        JsonObject nsdkRoles = new JsonObject();
        DIDLObject item = contentItem.getItem();
        Res resource = item.getFirstResource();
        ProtocolInfo protocolInfo = resource.getProtocolInfo();
        MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
        // "type" takes the parsed MIME type's string form, while the resource's "mimeType" below
        // takes the raw content format string from the same protocol info.
        String mimeType = contentFormatMimeType.toString();
        item = contentItem.getItem();
        String title = item.getTitle();
        item = contentItem.getItem();
        Res resource2 = item.getFirstResource();
        String resourceUri = resource2.getValue();
        item = contentItem.getItem();
        resource = item.getFirstResource();
        protocolInfo = resource.getProtocolInfo();
        String contentFormat = protocolInfo.getContentFormat();
        nsdkRoles.addProperty("type", mimeType);
        nsdkRoles.addProperty("title", title);
        JsonObject mediaData = new JsonObject();
        JsonObject metaData = new JsonObject();
        metaData.addProperty("album", title);
        metaData.addProperty("serviceID", "UPnP");
        metaData.addProperty("artist", artist);
        mediaData.add("metaData", metaData);
        JsonArray jsonArray = new JsonArray();
        JsonObject resourceJson = new JsonObject();
        resourceJson.addProperty("uri", resourceUri);
        resourceJson.addProperty("mimeType", contentFormat);
        jsonArray.add(resourceJson);
        mediaData.add("resources", jsonArray);
        nsdkRoles.add("mediaData", mediaData);
        // The nested object is added as a string, not as a child object, so the sent JSON holds
        // escaped JSON text under "nsdkRoles".
        jsonObject.addProperty("nsdkRoles", nsdkRoles.toString());
        return jsonObject;
    }

    /**
     * Encodes JSON string
     *
     * @param result The string to encode
     * @return The string in <code>utf-8</code> URL encoding, or null if encoding fails
     */
    @Nullable
    public final String urlEncode(@NotNull String result) {
        String str = null;
        try {
            // Produces form encoding, so spaces become "+" rather than "%20", and braces, quotes
            // and commas are percent-escaped.
            str = URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // On failure the stack trace is printed and null is returned, which the three query
            // builders pass on to their callers.
            e.printStackTrace();
        }
        return str;
    }
}
