/*
 * Shows saved playlists as swipeable rows: swiping a row open reveals a delete button, and tapping
 * the row opens its contents. Opened rows are tracked in a set so that opening one row closes the
 * others. Delete removes the playlist's ArtCache entry, its name in the playlist manager, and the
 * file named after its title in the app's files directory, then takes it out of the list. Opening
 * a row caches the container in ClingConfig under its ID and navigates to
 * SavedPlaylistItemFragment with that ID.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.SavedPlaylistItemFragment;
import com.quavorio.musiclife.ui.views.SwipeListLayout;
import com.quavorio.musiclife.util.LogUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.container.Container;

import app.mediaserver.ArtCache;

/**
 * Library savedPlaylist list view adapter class
 */
public class SavedPlaylistAdapter extends ItemListAdapter<Container> {
    /**
     * Swipe layouts that are currently open; SwipeStatusListener keeps this to one entry by
     * closing the others before it adds a layout.
     */
    private Set<SwipeListLayout> openSwipeLayouts = new HashSet<>();

    public SavedPlaylistAdapter(Context context) {
        super(context);
    }

    /**
     * Closes the tracked layouts and takes them out of the set; called whenever a row opens.
     */
    public void closeOpenLayouts() {
        if (openSwipeLayouts.size() > 0) {
            Iterator iter = openSwipeLayouts.iterator();
            while (iter.hasNext()) {
                SwipeListLayout swipeLayout = (SwipeListLayout) iter.next();
                swipeLayout.setStatus(SwipeListLayout.Status.Close, true);
                openSwipeLayouts.remove(swipeLayout);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled on every call, with views looked up each time instead of stored
        // in a tag, and the listeners are reattached so they use this call's position.
        final SavedPlaylistViewHolder holder = new SavedPlaylistViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_item_with_delete, null);
        }
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.swipeLayout = (SwipeListLayout) convertView.findViewById(R.id.swipe_layout);
        holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_line_layout);
        holder.titleView.setText(getItem(position).getTitle());

        // Each bind gives the layout a new listener tied to it, so its status changes update
        // openSwipeLayouts.
        holder.swipeLayout.setOnSwipeStatusListener(new SwipeStatusListener(holder.swipeLayout));

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.swipeLayout.setStatus(SwipeListLayout.Status.Close, true);
                if (getItem(position) != null) {
                    // Every step here reads getItem(position), so removing the item from the list
                    // has to come last; after that, the position points at a different item.
                    ArtCache.remove(getItem(position).getId());
                    MusicLifeApplication.getInstance().getPlaylistManager().removeSavedPlaylistName(getItem(position).getTitle());
                    if (getItem(position).getTitle() != null) {
                        // The path is the files directory plus "/" and the title, so "Road Trip"
                        // maps to filesDir/Road Trip. A missing file, a directory, or a failed
                        // delete is only logged, and the playlist is still removed from the list.
                        File file = new File(MusicLifeApplication.getAppContext().getFilesDir().getPath().toString() + "/" + getItem(position).getTitle());
                        if (file.exists()) {
                            if (file.isFile()) {
                                if (file.delete()) {
                                    LogUtils.debug("delele save play container sucess! " + getItem(position).getTitle());
                                } else {
                                    LogUtils.debug("delele save play container failed! " + getItem(position).getTitle());
                                }
                            } else {
                                LogUtils.debug("delele save play container failed, for file isn't file! " + getItem(position).getTitle());
                            }
                        } else {
                            LogUtils.debug("delele save play container failed, for file isn't exist! " + getItem(position).getTitle());
                        }
                    } else {
                        LogUtils.debug("delele save play container failed, for container title is null.");
                    }

                    remove(getItem(position));
                    notifyDataSetChanged();
                }

            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only containers with a non-null ID navigate; the ID keys the ClingConfig cache
                // and is passed in the bundle as "containerID".
                DIDLObject item = getItem(position);
                if (item != null && item.getId() != null) {

                    ClingConfig.putCache(item.getId(), item);
                    Bundle bundle = new Bundle();
                    bundle.putString("containerID", item.getId());

                    // The tag combines the class name with the string value of
                    // ClingConfig.sharedLock.
                    FragmentNavigator.getInstance().openFragment(SavedPlaylistItemFragment.class, bundle, R.id.library,
                            "SavedPlaylistItemFragment" + String.valueOf(ClingConfig.sharedLock), true);

                }
            }
        });

        return convertView;
    }

    /**
     * Ties status callbacks to one swipe layout; start and end events are ignored.
     */
    class SwipeStatusListener implements SwipeListLayout.OnSwipeStatusListener {
        private SwipeListLayout swipeLayout;

        public SwipeStatusListener(SwipeListLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onSwipeStarted() {
        }

        @Override
        public void onSwipeStatusChanged(SwipeListLayout.Status swipeStatus) {
            // Opening closes the other tracked rows before this one is added, keeping the set to
            // one entry; any other status removes this layout if it is present.
            if (swipeStatus == SwipeListLayout.Status.Open) {
                closeOpenLayouts();
                openSwipeLayouts.add(swipeLayout);
            } else if (openSwipeLayouts.contains(swipeLayout)) {
                openSwipeLayouts.remove(swipeLayout);
            }
        }

        @Override
        public void onSwipeEnded() {
        }
    }

    public static class SavedPlaylistViewHolder {
        public TextView titleView;

        public SwipeListLayout swipeLayout;

        public TextView deleteView;

        public LinearLayout itemLayout;
    }
}
