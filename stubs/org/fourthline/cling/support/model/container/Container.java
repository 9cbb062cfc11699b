// Stand-in for Cling's Container: a DIDL-Lite container with its child count and, when built
// locally, its child containers and items.
package org.fourthline.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.item.Item;

public class Container extends DIDLObject {
    protected Integer childCount;
    protected boolean searchable;
    protected List<Container> containers = new ArrayList<>();
    protected List<Item> items = new ArrayList<>();

    public Container() { }

    public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
        super(id, parentID, title, creator, true, null, clazz, null, null, null);
        this.childCount = childCount;
    }

    public Container(String id, Container parent, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
        this(id, parent.getId(), title, creator, clazz, childCount);
    }

    public Integer getChildCount() { return childCount; }
    public Container setChildCount(Integer childCount) { this.childCount = childCount; return this; }
    public boolean isSearchable() { return searchable; }
    public Container setSearchable(boolean searchable) { this.searchable = searchable; return this; }

    public List<Container> getContainers() { return containers; }
    public Container setContainers(List<Container> containers) { this.containers = containers; return this; }
    public Container addContainer(Container container) { containers.add(container); return this; }
    /**
     * Gives null when there are no child containers, unlike Cling's Container, whose
     * getFirstContainer() calls get(0) on the list and so throws on an empty one.
     */
    public Container getFirstContainer() { return containers.isEmpty() ? null : containers.get(0); }

    public List<Item> getItems() { return items; }
    public Container setItems(List<Item> items) { this.items = items; return this; }
    public Container addItem(Item item) { items.add(item); return this; }
}
