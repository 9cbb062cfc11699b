package app.mediaserver;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The content tree of the phone's media server: object id to MediaEntry. The root container "0"
 * is made on first use; MediaServer fills the rest, DashboardActivity adds "8" (saved playlists).
 */
public class ArtCache {

    private static final Map<String, MediaEntry> entries = Collections.synchronizedMap(new HashMap<String, MediaEntry>());

    public static MediaEntry get(String id) {
        return entries.get(id);
    }

    public static void put(String id, MediaEntry entry) {
        entries.put(id, entry);
    }

    public static MediaEntry remove(String id) {
        return entries.remove(id);
    }

    public static synchronized MediaEntry getRoot() {
        MediaEntry root = entries.get("0");
        if (root == null) {
            Container container = new Container();
            container.setClazz(new DIDLObject.Class("object.container"));
            container.setId("0");
            container.setParentID("-1");
            container.setTitle("Root");
            container.setRestricted(true);
            container.setWriteStatus(WriteStatus.NOT_WRITABLE);
            container.setChildCount(0);
            root = new MediaEntry("0", container, null);
            entries.put("0", root);
        }
        return root;
    }
}
