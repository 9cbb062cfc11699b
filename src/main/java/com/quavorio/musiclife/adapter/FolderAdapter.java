/*
 * Lists render devices as one text row each, showing the device's toString(), on top of
 * ItemListAdapter, which supplies the item list, inflater and getItem. It also offers an
 * equals-based index lookup and an insert that only accepts positions inside the current list.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavorio.musiclife.R;
import com.wireme.activity.RenderDevice;

public class FolderAdapter extends ItemListAdapter<RenderDevice> {

    public FolderAdapter(Context context) {
        super(context);
    }

    /**
     * Linear search using equals. Returns -1 for a null item, for a null or empty list, and when
     * no element matches.
     */
    public int indexOf(RenderDevice item) {
        if (null == item || null == getItems() || getItems().isEmpty()) {
            return -1;
        }
        int size = getItems().size();
        for (int i = 0; i < size; ++i) {
            if (item.equals(getItems().get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when convertView is null, and its holder is
        // stored as the tag for later reuse.
        FolderViewHolder vh = null;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.folder_item, null);
            vh = new FolderViewHolder();
            vh.title = (TextView) view.findViewById(R.id.title);
            view.setTag(vh);
        } else {

            vh = (FolderViewHolder) view.getTag();
        }

        vh.title.setText(getItem(position).toString());

        return view;
    }

    public void insert(RenderDevice item, int index) {
        if (null == item || null == getItems() || getItems().isEmpty()) {
            return;
        }
        // Only indices 0 to size-1 are accepted. With three items, index 3 is ignored, so this
        // method can neither append at the end nor fill an empty list.
        if (index < 0 || index >= getItems().size()) {
            return;
        }
        getItems().add(index, item);
        notifyDataSetChanged();
    }

    public static class FolderViewHolder {
        public TextView title;
    }
}
