/*
 * Base list adapter that holds an item list and an inflater obtained from the context for
 * subclasses' getView. Each mutator comes in two forms: the plain one changes the list and calls
 * notifyDataSetChanged, while the WithoutNotify one only changes the list, so callers can batch
 * several changes and notify once.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * common view adapter, declare the common method and element
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * Live list; setItems replaces it by reference and may make it null, which the mutators and
     * getCount tolerate.
     */
    protected ArrayList<T> items = new ArrayList<T>();
    protected LayoutInflater inflater;

    public ItemListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(T item) {
        addWithoutNotify(item);
        notifyDataSetChanged();
    }

    public void addWithoutNotify(T item) {
        if (items != null) {
            items.add(item);
        }
    }

    public void remove(T item) {
        removeWithoutNotify(item);
        notifyDataSetChanged();
    }

    public void removeWithoutNotify(T item) {
        if (items != null) {
            items.remove(item);
        }
    }

    public void clear() {
        clearWithoutNotify();
        notifyDataSetChanged();
    }

    public void clearWithoutNotify() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();

    }

    /**
     * Returns the live list, not a copy, so changes made through it are not notified.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the position, so IDs shift when items are added or removed.
        return position;
    }
}
