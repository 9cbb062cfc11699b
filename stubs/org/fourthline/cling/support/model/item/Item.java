// Stand-in for Cling's Item: a DIDL-Lite item (object.item...). This app's Cling adds the radio
// and podcast flags, the stream url, getArtist(); the album artist and getAlbum_art() are on DIDLObject.
package org.fourthline.cling.support.model.item;

import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.DescMeta;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;

public class Item extends DIDLObject {
    protected String refID;
    protected boolean radio;
    public boolean isPodacast;
    public String url;

    public Item() { }

    public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz) {
        this(id, parentID, title, creator, true, null, clazz, null, null, null);
    }

    public Item(String id, Container parent, String title, String creator, DIDLObject.Class clazz) {
        this(id, parent.getId(), title, creator, clazz);
    }

    public Item(String id, String parentID, String title, String creator, boolean restricted, WriteStatus writeStatus,
                DIDLObject.Class clazz, List<Res> resources, List<Property> properties, List<DescMeta> descMetadata) {
        super(id, parentID, title, creator, restricted, writeStatus, clazz, resources, properties, descMetadata);
    }

    public String getRefID() { return refID; }
    public void setRefID(String refID) { this.refID = refID; }

    public boolean isRadio() { return radio; }
    public void setRadio(boolean radio) { this.radio = radio; }

    /** The first upnp:artist's name, else the creator. */
    public String getArtist() {
        PersonWithRole artist = getFirstPropertyValue(Property.UPNP.ARTIST.class);
        return artist != null ? artist.getName() : creator;
    }
}
