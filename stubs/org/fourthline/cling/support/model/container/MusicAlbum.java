// Stand-in for Cling's MusicAlbum: an object.container.album.musicAlbum.
package org.fourthline.cling.support.model.container;

public class MusicAlbum extends Container {
    public static final Class CLASS = new Class("object.container.album.musicAlbum");

    public MusicAlbum() {
        setClazz(CLASS);
    }

    public MusicAlbum(String id, String parentID, String title, String creator, Integer childCount) {
        super(id, parentID, title, creator, CLASS, childCount);
    }
}
