/*
 * Lists browse entries as rows showing only each entry's toString text. Each row stores its
 * position as its view id, and itemClickListener reads it back to find the entry. Tapping a
 * container caches it in ClingConfig and opens a fragment in R.id.library, with the fragment class
 * chosen from the container title. Tapping a non-container loads every current item into the
 * playlist and starts that entry. FolderFilter narrows the rows by a case-insensitive substring of
 * container titles, working from a snapshot of the items taken on its first run.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.AlbumItemFragment;
import com.quavorio.musiclife.airable.ui.AlbumItemFragment2;
import com.quavorio.musiclife.airable.ui.AudioItemFragment;
import com.quavorio.musiclife.airable.ui.ContentFragment;
import com.quavorio.musiclife.airable.ui.ContentSecondFragment;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends ItemListAdapter<BrowseEntry> implements Filterable {

    /**
     * Set to the current items at the start of each filter pass and replaced by the published
     * result.
     */
    private List<BrowseEntry> folders;
    //make a copy of the origin items
    private ArrayList<BrowseEntry> allFolders;
    private FolderFilter filter;
    private final Object filterLock = new Object();
    private HarmanTextView emptyView;

    private int lastIndex = 0;

    public FolderListAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {

        // Created once and reused, so allFolders stays tied to a single filter instance.
        if (filter == null) {
            filter = new FolderFilter();
        }

        return filter;
    }

    public static class FolderViewHolder {
        public TextView titleText;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        FolderViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.folder_item, null);

            holder = new FolderViewHolder();
            holder.titleText = (TextView) rowView.findViewById(R.id.title);

            rowView.setTag(holder);
        } else {
            holder = (FolderViewHolder) rowView.getTag();
        }

        if (getItem(position) != null) {
            holder.titleText.setText(getItem(position).toString());
        }

        // The click listener has no other link to the row's entry, so the position is stored as
        // the view id and read back from it.
        rowView.setId(position);
        rowView.setOnClickListener(itemClickListener);

        return rowView;
    }

    public void setEmptyView(HarmanTextView empty) {
        emptyView = empty;
    }

    @SuppressWarnings("unused")
    private class FolderFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            folders = getItems();

            // Taken only on the first pass. Later passes filter from this snapshot, whatever the
            // items are then.
            if(allFolders == null){
                synchronized (filterLock) {
                    allFolders = new ArrayList<BrowseEntry>(folders);
                }
            }

            // A null or empty prefix publishes a full copy of the snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<BrowseEntry> list;

                synchronized (filterLock) {
                    list = new ArrayList<BrowseEntry>(allFolders);
                }

                results.values = list;
                results.count = list.size();

            } else {
                String prefixString = prefix.toString();

                final ArrayList<BrowseEntry> values;

                synchronized (filterLock) {
                    values = new ArrayList<BrowseEntry>(allFolders);
                }

                final int count = values.size();

                final ArrayList<BrowseEntry> newValues = new ArrayList<BrowseEntry>();

                for (int i = 0; i < count; i++) {

                    BrowseEntry item = values.get(i);
                    // Only container titles are matched, so each snapshot entry must carry a
                    // container. For example, "jaz" matches "Jazz".
                    String sortName = item.getContainer().getTitle();

                    if (sortName.toLowerCase().contains(prefixString.toLowerCase())) {
                        newValues.add(item);
                    }

                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the empty view's text with the search-empty message when nothing matches.
            if(results.count == 0 && emptyView != null){
                emptyView.setText(context.getResources().getText(R.string.search_empty_message));
            }

            //noinspection unchecked
            folders = (ArrayList<BrowseEntry>) results.values;
            // Either result count ends in notifyDataSetChanged.
            setItems((ArrayList<BrowseEntry>) folders);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The view id set in getView, which is used as an index into the current items.
            int position = v.getId();
            BrowseEntry entry = getItem(position);

            if (entry.isContainer()) {
                if(entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                    // The entry is cached under its container id, and the same id goes into the
                    // bundle as "containerID".
                    ClingConfig.putCache(entry.getContainer().getId(), entry);
                    Bundle bundle = new Bundle();
                    bundle.putString("containerID", entry.getContainer().getId());

                    if (entry.getContainer().getTitle() == null) {
                        // A container with no title opens AlbumItemFragment2.
                        FragmentNavigator.getInstance().openFragment(AlbumItemFragment2.class, bundle, R.id.library, "AudioAlbumItemFragment" + ClingConfig.sharedLock, true);

                    } else {
                        // Titles are compared exactly and case-sensitively. For example, "Album"
                        // opens AlbumItemFragment, but "Albums" falls to default.
                        switch (entry.getContainer().getTitle()) {
                            case "Songs":
                                FragmentNavigator.getInstance().openFragment(AudioItemFragment.class, bundle, R.id.library, "AudioItemFragment" + ClingConfig.sharedLock, true);
                                break;
                            case "Compilations":
                            case "Album":
                                FragmentNavigator.getInstance().openFragment(AlbumItemFragment.class, bundle, R.id.library, "AlbumItemFragment" + ClingConfig.sharedLock, true);
                                break;
                            case "Music":
                            case "Pictures":
                            case "Videos":
                            case "Playlists":
                                // These four titles are the only ones added with addFragment, and
                                // they also carry extra bundle flags and the title. Their fragment
                                // tag is built from the title.
                                bundle.putBoolean("isShowFilter", false);
                                bundle.putBoolean("isClear", false);
                                bundle.putString("titleName", entry.getContainer().getTitle());
                                FragmentNavigator.getInstance().addFragment(ContentFragment.class, bundle, R.id.library, "ContentFragment" + entry.getContainer().getTitle(), true);
                                break;
                            case "Composers":
                            case "Artist":
                            case "Genres":
                                FragmentNavigator.getInstance().openFragment(ContentSecondFragment.class, bundle, R.id.library, "ContentSecondFragment" + ClingConfig.sharedLock, true);
                                break;
                            default:
                                // Checked in order, and the substring tests are case-sensitive.
                                // "Album Artist" opens ContentSecondFragment, "All Music" opens
                                // AudioItemFragment, and "Albums" fails every test, so it opens
                                // AlbumItemFragment2.
                                if (entry.getContainer().getTitle().contains("Artist")) {
                                    FragmentNavigator.getInstance().openFragment(ContentSecondFragment.class, bundle, R.id.library, "ContentSecondFragment" + entry, true);
                                } else if (entry.getContainer().getTitle().contains("item") || entry.getContainer().getTitle().contains(" Music")) {
                                    FragmentNavigator.getInstance().openFragment(AudioItemFragment.class, bundle, R.id.library, "AudioItemFragment" + entry, true);
                                } else if (entry.getContainer().getTitle().contains("album")) {
                                    FragmentNavigator.getInstance().openFragment(AlbumItemFragment.class, bundle, R.id.library, "AlbumItemFragment" + ClingConfig.sharedLock, true);
                                } else {
                                    FragmentNavigator.getInstance().openFragment(AlbumItemFragment2.class, bundle, R.id.library, "AudioAlbumItemFragment" + ClingConfig.sharedLock, true);
                                }
                        }
                    }
                }
            } else {
                // Hands over all current items, which are the filtered ones if a filter has been
                // published, and then makes the tapped entry current.
                ArrayList<BrowseEntry> data = getItems();
                MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(data, true);
                MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
            }

        }
    };
}
