/*
 * Lists BrowseEntry items as plain text rows and narrows them with a Filter that keeps entries
 * whose container title contains the typed text, ignoring case. On its first run the filter copies
 * the adapter's items into a snapshot. Every later run filters that snapshot and replaces the
 * adapter's items with the result. When a result is empty, the empty view shows the search-empty
 * message.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quavorio.musiclife.R;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;

public class SearchableFolderAdapter extends ItemListAdapter<BrowseEntry> {

    /**
     * Guards the creation of the snapshot and the copies taken from it.
     */
    private final Object lock = new Object();

    private ArrayList<BrowseEntry> currentItems;

    /**
     * Full list captured on the first filter pass; items set on the adapter later are not added to
     * it.
     */
    private ArrayList<BrowseEntry> allItems;

    private FolderSearchFilter filter;

    private HarmanTextView emptyView;

    public SearchableFolderAdapter(Context context) {
        super(context);
    }

    /**
     * One filter instance is created on demand and reused afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new FolderSearchFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderViewHolder holder;
        // Inflates only when no recycled row is given and keeps the holder in the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_item, null);
            holder = new FolderViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        // Row text is the entry's toString, while the filter matches on the container title.
        holder.titleView.setText(getItem(position).toString());

        return convertView;
    }

    public void setEmptyView(HarmanTextView textView) {
        this.emptyView = textView;
    }

    public static class FolderViewHolder {
        public TextView titleView;
    }

    private class FolderSearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // performFiltering runs on a worker thread under the Filter contract; the first pass
            // seeds allItems from whatever the adapter currently holds.
            currentItems = getItems();

            // check cached data
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<BrowseEntry>(currentItems);
                }
            }

            // A null or empty constraint returns a copy of the whole snapshot, which undoes any
            // earlier filtering.
            if (constraint != null && constraint.length() != 0) {

                String filterPattern = constraint.toString();

                ArrayList<BrowseEntry> allItems4Filtering;
                synchronized (lock) {
                    allItems4Filtering = new ArrayList<BrowseEntry>(allItems);
                }
                final int count = allItems4Filtering.size();
                final ArrayList<BrowseEntry> filteredItems = new ArrayList<BrowseEntry>();

                for (int i = 0; i < count; i++) {
                    final BrowseEntry item = allItems4Filtering.get(i);
                    // Entries with no container are dropped; both strings are lowercased with the
                    // default locale, so "rock" matches "Classic Rock".
                    if (item.getContainer() != null && item.getContainer().getTitle().toLowerCase().contains(filterPattern.toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            } else {
                ArrayList<BrowseEntry> allItems4Filtering;
                synchronized (lock) {
                    allItems4Filtering = new ArrayList<BrowseEntry>(allItems);
                }
                results.values = allItems4Filtering;
                results.count = allItems4Filtering.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the adapter's items by reference; zero results invalidate
            // the adapter, and any other count reports a change.
            currentItems = (ArrayList<BrowseEntry>) results.values;
            setItems(currentItems);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

            // The message is set after publishing, which runs on the UI thread under the Filter
            // contract.
            if (results.count == 0) {
                if (null != emptyView) {
                    emptyView.setText(context.getResources().getText(R.string.search_empty_message));
                }
            }
        }
    }


}
