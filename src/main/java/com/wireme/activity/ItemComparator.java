package com.wireme.activity;

import org.fourthline.cling.support.model.DIDLObject;

import java.util.Comparator;

/**
 * Orders browse entries: containers before items; items by their original track number where
 * both have one, items without one after those with one, else in the order they came.
 */
public class ItemComparator implements Comparator<BrowseEntry> {
    @Override
    public int compare(BrowseEntry lhs, BrowseEntry rhs) {
        if (lhs.isContainer() != rhs.isContainer()) {
            return lhs.isContainer() ? -1 : 1;
        }
        if (lhs.isContainer()) {
            return 0;
        }
        Integer left = lhs.getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class);
        Integer right = rhs.getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class);
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : 1) : -1;
        }
        return left.compareTo(right);
    }
}
