/*
 * Holds one node of the media server's browse tree, either a Container or an Item, together with
 * its own id and its parent's id.
 */
package app.mediaserver;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 *  媒体条目实体类（容器或文件）
 */
public class MediaEntry {
    /**
     * Set only by the constructors: false for the Container one, true for the Item one, so callers
     * use it to know whether getContainer or getItem holds the wrapped object; the other getter
     * returns null.
     */
    private boolean isItem;
    private String itemId;
    private String parentId;
    private Container container;
    private Item item;

    public MediaEntry(String itemId, Container container, String parentId) {
        this.itemId = itemId;
        this.container = container;
        this.parentId = parentId;
        isItem = false;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Returns the stored parent id as is, so an entry built with a null parent gives null here.
     */
    public String getParentId() {
        if (parentId != null) {
            return parentId;
        }
        return null;
    }

    public String getItemId() {
        return itemId;
    }

    public Item getItem() {
        return item;
    }

    public boolean isItem() {
        return isItem;
    }

    public MediaEntry(String itemId, Item item, String parentId) {
        this.itemId = itemId;
        this.item = item;
        this.parentId = parentId;
        isItem = true;
    }

}
