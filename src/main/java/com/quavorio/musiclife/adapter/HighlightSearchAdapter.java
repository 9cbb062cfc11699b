/*
 * Lists BrowseEntry items and narrows them with a Filter that keeps entries whose container title
 * contains the typed text, ignoring case. The filter takes a snapshot of the full list on first
 * use and replaces the adapter's items with each result. It also records the query, which getView
 * reads to draw the first match in each row in white while the rest of the row is gray. Tapping a
 * container row caches the entry in ClingConfig under its container ID and opens
 * ArtistAlbumItemFragment for that ID.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.ArtistAlbumItemFragment;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class HighlightSearchAdapter extends ItemListAdapter<BrowseEntry> {

    /**
     * Guards the creation of allItems and the copies taken from it.
     */
    private final Object lock = new Object();

    private ArrayList<BrowseEntry> currentItems;

    /**
     * Full unfiltered list, captured from the adapter's items the first time the filter runs;
     * every later filter searches this snapshot, not the list currently shown.
     */
    private ArrayList<BrowseEntry> allItems;

    private HighlightSearchFilter filter;

    private HarmanTextView emptyView;

    /**
     * Text of the latest non-empty constraint, or null after the filter is cleared; a null or
     * empty value turns highlighting off.
     */
    private String query = null;

    public HighlightSearchAdapter(Context context) {
        super(context);
    }

    /**
     * Creates the filter lazily and returns the same instance afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new HighlightSearchFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HighlightViewHolder holder;
        // Reuses a recycled row and the holder stored in its tag, so view lookups happen only when
        // a row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_item, null);
            holder = new HighlightViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (HighlightViewHolder) convertView.getTag();
        }

        if (getItem(position) != null) {
            String itemString = getItem(position).toString();
            if (query != null && !query.isEmpty()) {

                // The match is found case-insensitively with US locale rules, and only the first
                // occurrence is highlighted. Example: "Abbey Road" with query "road" gives start 6
                // and end 10, so characters 6 through 9 are white.
                int start = itemString.toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
                int end = start + query.length();

                // When the row text lacks the query, start is -1, end goes unused, and the row is
                // drawn in plain white.
                if (start != -1) {

                    Spannable spannable = new SpannableString(itemString);
                    // The base text color is gray, and the span overrides only the matched range
                    // with white.
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorWeirdGray));
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorWhite)),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannable);
                } else {
                    holder.titleView.setText(itemString);
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                }

            } else {
                holder.titleView.setText(itemString);
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
        }

        // The entry is read again at tap time; only container entries with a non-null container ID
        // navigate, and other rows ignore the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseEntry entry = getItem(position);
                if (entry != null && entry.isContainer() && entry.getContainer() != null && entry.getContainer().getId() != null) {


                    // The cache key is the same container ID string that goes into the bundle
                    // under "containerID".
                    ClingConfig.putCache(entry.getContainer().getId(), entry);
                    Bundle bundle = new Bundle();
                    bundle.putString("containerID", entry.getContainer().getId());

                    // The fragment tag is the class name followed by the string value of
                    // ClingConfig.sharedLock, and the fragment opens in the library container.
                    FragmentNavigator.getInstance().openFragment(ArtistAlbumItemFragment.class, bundle, R.id.library,
                            "ArtistAlbumItemFragment" + String.valueOf(ClingConfig.sharedLock), true);

                }
            }
        });

        return convertView;
    }

    public void setEmptyView(HarmanTextView textView) {
        this.emptyView = textView;
    }

    public static class HighlightViewHolder {
        public TextView titleView;
    }

    private class HighlightSearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Runs on a worker thread under the Filter contract; on the first run, the adapter's
            // current list becomes the snapshot.
            currentItems = getItems();

            // check cached data
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<BrowseEntry>(currentItems);
                }
            }

            // A null or empty constraint restores a copy of the whole snapshot.
            if (constraint != null && constraint.length() != 0) {

                String filterPattern = constraint.toString();

                query = filterPattern;

                ArrayList<BrowseEntry> allItems4Filtering;
                synchronized (lock) {
                    allItems4Filtering = new ArrayList<BrowseEntry>(allItems);
                }
                final int count = allItems4Filtering.size();
                final ArrayList<BrowseEntry> filteredItems = new ArrayList<BrowseEntry>();

                for (int i = 0; i < count; i++) {
                    final BrowseEntry item = allItems4Filtering.get(i);
                    // Entries without a container never match; both strings are lowercased with
                    // the default locale.
                    if (item.getContainer() != null && item.getContainer().getTitle().toLowerCase().contains(filterPattern.toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            } else {
                // Clearing the query removes highlighting the next time rows are bound.
                query = null;
                ArrayList<BrowseEntry> allItems4Filtering;
                synchronized (lock) {
                    allItems4Filtering = new ArrayList<BrowseEntry>(allItems);
                }
                results.values = allItems4Filtering;
                results.count = allItems4Filtering.size();
            }

            // When nothing matches, the empty view gets the search-empty message.
            if (results.count == 0) {
                if (null != emptyView) {
                    emptyView.setText(context.getResources().getText(R.string.search_empty_message));
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the adapter's item list directly; with zero results the
            // adapter reports itself invalidated instead of changed.
            currentItems = (ArrayList<BrowseEntry>) results.values;
            setItems(currentItems);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


}
