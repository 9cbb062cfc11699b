/*
 * Binds the queue rows. On each bind and each tap it reads the PlaylistManager from the
 * application to find the current item and the set of pending (marked) entries. The adapter itself
 * keeps only view state: selection mode, playing or paused, and the last tapped position. Each
 * state setter redraws all rows, but setItems does not, so refreshItems must follow it. Messages
 * reach the owner only after setHandler.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The now-playing queue. A tap jumps to the row (message 56 with the position) or, in selection
 * mode, marks it for deletion in the PlaylistManager (message 24 tells whether any row is marked).
 * The current row shows whether playback is running or paused; removeItem drops one row from the
 * queue, and from the Cast or device queue that mirrors it.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.EntryHolder> {

    private final Context context;
    /**
     * The constructor keeps the caller's list as is, while setItems replaces it with a copy. After
     * that, removals from the manager's list show up only once setItems is called again.
     */
    private List<BrowseEntry> items;
    /**
     * May be null; taps then still change marks and selection but send no message.
     */
    private Handler handler;
    private boolean selecting = false;
    private boolean playing = false;
    /**
     * -1 means no row was tapped. It is compared with the bound position only outside selection
     * mode.
     */
    private int selectedPosition = -1;

    public PlaylistAdapter(Context context, List<BrowseEntry> items, int type) {
        this.context = context;
        this.items = items;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setItems(List<BrowseEntry> items) {
        // Takes a copy, so later changes to the given list do not alter the rows. Nothing is
        // redrawn until refreshItems is called.
        this.items = new ArrayList<>(items);
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void startSelection() {
        selecting = true;
        notifyDataSetChanged();
    }

    public void endSelection() {
        selecting = false;
        notifyDataSetChanged();
    }

    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void showPlaying() {
        playing = true;
        notifyDataSetChanged();
    }

    public void showPaused() {
        playing = false;
        notifyDataSetChanged();
    }

    /**
     * The row leaves the queue through PlaylistManager.removeItem, which reports message 19. A
     * Cast (type 2) or device (type 3) queue drops the same index first. An emptied queue stops
     * playback; when the playing row went, the player moves to the new current index.
     */
    public void removeItem(int position) {
        // A stale position, for example from before the list shrank, returns with nothing changed.
        if (position < 0 || position >= items.size()) {
            return;
        }
        MusicLifeApplication application = MusicLifeApplication.getInstance();
        PlaylistManager manager = application.getPlaylistManager();
        MediaPlayerController player = application.getPlayerController();
        BrowseEntry entry = items.get(position);
        // The remote queue is addressed by the entry's index in the manager's list, not by the
        // adapter position. The index is -1 if the manager no longer holds the entry.
        int index = manager.getItems().indexOf(entry);
        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST && application.getCastSessionListener() != null) {
            application.getCastSessionListener().removeQueueItemAt(index);
        } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED && player != null) {
            player.removeAvatarItem(index);
        }
        // Both values are read before manager.removeItem, because the current item can change once
        // the entry is gone.
        boolean current = entry == manager.getCurrentItem();
        BrowseEntry playingEntry = manager.getCurrentItem();
        manager.removeItem(entry);
        // With no player controller, only the manager's list changes.
        if (player == null) {
            return;
        }
        if (manager.getItemCount() == 0) {
            player.stopPlayback();
        } else if (current) {
            // The playing row was removed, so the player moves to whatever index the manager now
            // reports as current.
            player.setCurrentConItemAt(manager.getCurrentIndex(), false);
        } else {
            // Otherwise the entry that was playing before the removal is handed to
            // replaceMatchingItem.
            manager.replaceMatchingItem(playingEntry);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the identity hash of the entry object, so it follows the object rather than
        // its position or contents.
        return System.identityHashCode(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        BrowseEntry entry = items.get(position);
        PlaylistManager manager = MusicLifeApplication.getInstance().getPlaylistManager();
        // An entry with no item shows no title or artist text.
        holder.title.setText(entry.getItem() != null ? entry.getItem().getTitle() : null);
        holder.artist.setText(entry.getItem() != null ? entry.getItem().getCreator() : null);
        // In selection mode a row is marked when its entry is in the pending set. Otherwise only
        // the last tapped position is marked: after a tap on row 3, only row 3 stays selected and
        // activated until resetSelection or another tap.
        boolean marked = selecting ? manager.getPendingItems().contains(entry) : position == selectedPosition;
        holder.itemView.setSelected(marked);
        holder.itemView.setActivated(marked);
        // Outside selection mode the current row shows the play icon while playing and the pause
        // icon while paused. In selection mode every row shows a checkbox instead.
        if (!selecting && entry == manager.getCurrentItem()) {
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        } else if (selecting) {
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(marked ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            holder.state.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because rows
                // may have moved since then. It is NO_POSITION while the row is being removed.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (selecting) {
                    // Toggles the mark: tapping a marked row unmarks it.
                    if (manager.getPendingItems().contains(entry)) {
                        manager.removePendingItem(entry);
                    } else {
                        manager.addPendingItem(entry);
                    }
                    if (handler != null) {
                        Message msg = handler.obtainMessage(24);
                        Bundle data = new Bundle();
                        // hasitem becomes false once the last mark is cleared; marking one row and
                        // tapping it again sends false.
                        data.putBoolean("hasitem", !manager.getPendingItems().isEmpty());
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } else {
                    selectedPosition = pos;
                    if (handler != null) {
                        // Message 56 carries the tapped position as a boxed Integer in obj.
                        handler.sendMessage(handler.obtainMessage(56, Integer.valueOf(pos)));
                    }
                }
                // Redraws every row so the previous mark or selection is cleared.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The three views are looked up once per inflated row and reused on each bind.
     */
    static class EntryHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final ImageView state;

        EntryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.playlist_item_title);
            artist = view.findViewById(R.id.playlist_item_artist);
            state = view.findViewById(R.id.playlist_item_state);
        }
    }
}
