/*
 * Gson model for a "mediaData" object, holding the list of playable resources; the list is null
 * when "resources" is absent.
 */
package com.quavorio.musiclife.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediaData {

@SerializedName("resources")
@Expose
private List<MediaResource> resources = null;

public List<MediaResource> getResources() {
return resources;
}

public void setResources(List<MediaResource> resources) {
this.resources = resources;
}

}
