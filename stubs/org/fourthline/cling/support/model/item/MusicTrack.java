// Stand-in for Cling's MusicTrack: an object.item.audioItem.musicTrack with album, artists and
// track number.
package org.fourthline.cling.support.model.item;

import java.util.Arrays;
import java.util.List;

import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;

/**
 * Extends Item directly, whereas Cling's MusicTrack extends AudioItem, so instanceof AudioItem
 * checks fail for it here.
 */
public class MusicTrack extends Item {
    public static final Class CLASS = new Class("object.item.audioItem.musicTrack");

    public MusicTrack() {
        setClazz(CLASS);
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album, String artist,
                      Res... resource) {
        this(id, parentID, title, creator, album, artist == null ? null : new PersonWithRole(artist), resource);
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist,
                      Res... resource) {
        super(id, parentID, title, creator, CLASS);
        if (album != null) setAlbum(album);
        if (artist != null) addProperty(new Property.UPNP.ARTIST(artist));
        if (resource != null) setResources(new java.util.ArrayList<>(Arrays.asList(resource)));
    }

    public String getAlbum() { return getFirstPropertyValue(Property.UPNP.ALBUM.class); }

    public MusicTrack setAlbum(String album) {
        replaceFirstProperty(new Property.UPNP.ALBUM(album));
        return this;
    }

    public List<PersonWithRole> getArtists() { return getPropertyValues(Property.UPNP.ARTIST.class); }

    public PersonWithRole getFirstArtist() { return getFirstPropertyValue(Property.UPNP.ARTIST.class); }

    public Integer getOriginalTrackNumber() { return getFirstPropertyValue(Property.UPNP.ORIGINAL_TRACK_NUMBER.class); }

    public MusicTrack setOriginalTrackNumber(Integer number) {
        replaceFirstProperty(new Property.UPNP.ORIGINAL_TRACK_NUMBER(number));
        return this;
    }
}
