// Stand-in for Cling's DIDLContent: the containers and items of one DIDL-Lite document.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

public class DIDLContent {
    protected List<Container> containers = new ArrayList<>();
    protected List<Item> items = new ArrayList<>();

    public DIDLContent addContainer(Container container) { containers.add(container); return this; }
    public DIDLContent addItem(Item item) { items.add(item); return this; }

    public DIDLContent addObject(Object object) {
        if (object instanceof Item) addItem((Item) object);
        else if (object instanceof Container) addContainer((Container) object);
        return this;
    }

    public List<Container> getContainers() { return containers; }
    public void setContainers(List<Container> containers) { this.containers = containers; }
    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }

    public long getCount() { return containers.size() + items.size(); }
}
