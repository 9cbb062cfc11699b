package com.wireme.activity;

import com.quavorio.musiclife.airable.bean.AirableMusicService;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

import java.util.List;

/**
 * One entry of a browse result or of the play queue: a DIDL item or container together with the
 * ContentDirectory service (or the device) it came from, plus the Airable ids and actions of
 * entries that came from Airable.
 */
public class BrowseEntry {
    private Item item;
    private Container container;
    private Service service;
    private Device device;
    private List<String> ids;
    private List<AirableMusicService> actions;
    /** Index of the entry in the list it was sent with. */
    public int position;

    public BrowseEntry(Item item, Service service) {
        this.item = item;
        this.service = service;
    }

    public BrowseEntry(Container container, Service service) {
        this.container = container;
        this.service = service;
    }

    public BrowseEntry(Item item, Device device) {
        this.item = item;
        this.device = device;
    }

    public Item getItem() {
        return item;
    }

    public Container getContainer() {
        return container;
    }

    public boolean isContainer() {
        return container != null;
    }

    /** The item, or the container when this entry holds one. */
    public DIDLObject getMediaItem() {
        return isContainer() ? container : item;
    }

    public String getId() {
        return getMediaItem() == null ? null : getMediaItem().getId();
    }

    public Service getService() {
        return service;
    }

    public Device getDevice() {
        return device;
    }

    /** The Airable id parts (service, type, object id). */
    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<AirableMusicService> getActions() {
        return actions;
    }

    public void setActions(List<AirableMusicService> actions) {
        this.actions = actions;
    }

    @Override
    public String toString() {
        return getMediaItem() == null ? "" : getMediaItem().getTitle();
    }
}
