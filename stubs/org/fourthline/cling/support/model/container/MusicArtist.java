// Stand-in for Cling's MusicArtist: an object.container.person.musicArtist.
package org.fourthline.cling.support.model.container;

public class MusicArtist extends Container {
    public static final Class CLASS = new Class("object.container.person.musicArtist");

    public MusicArtist() {
        setClazz(CLASS);
    }

    public MusicArtist(String id, String parentID, String title, String creator, Integer childCount) {
        super(id, parentID, title, creator, CLASS, childCount);
    }
}
