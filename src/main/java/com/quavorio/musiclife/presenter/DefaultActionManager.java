/*
 * Runs the user's chosen queue action for a tapped entry in a browse list. The choice is stored by
 * label in AppPrefs. performDefaultAction either runs it directly or, when nothing is stored or
 * AlwaysAsk is stored, opens a bottom dialog whose selection calls the same private action
 * methods. Each action updates the shared PlaylistManager and then the player, branching on the
 * ClingConfig device type: cast devices get the whole queue restarted, and supported devices get
 * targeted queueTrack or playlist calls. The singleton keeps the last items, position and context
 * given to the dialog, and the dialog's listener reads those fields.
 */
package com.quavorio.musiclife.presenter;

import android.content.Context;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.QueueAction;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.ToastUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile DefaultActionManager instance = null;


    private ActionBottomDialog dialog;
    private int position;
    private List<BrowseEntry> items;
    private MediaPlayerController player;

    /**
     * The playlist manager and player controller are fetched once here, so the application
     * instance must be ready before the first getInstance call.
     */
    private DefaultActionManager() {
        playQueue = MusicLifeApplication.getInstance().getPlaylistManager();
        player = MusicLifeApplication.getInstance().getPlayerController();
    }

    public static DefaultActionManager getInstance() {
        if (instance == null) {
            synchronized (DefaultActionManager.class) {
                if (instance == null) {
                    instance = new DefaultActionManager();
                }
            }
        }
        return instance;
    }

    private PlaylistManager playQueue;

    public void setDefaultAction(QueueAction action) {
        AppPrefs.putString("DefaultActionName", action.getLabel());
    }

    /**
     * Returns null when no label has been stored; otherwise the label is mapped back through
     * QueueAction.fromLabel.
     */
    public QueueAction getDefaultAction() {

        String label = AppPrefs.getStringWithDefault("DefaultActionName", null);
        return label == null ? null : QueueAction.fromLabel(label);
    }

    /**
     * A null or AlwaysAsk default opens the dialog instead. Any value without a case does nothing.
     */
    public void performDefaultAction(Context context, List<BrowseEntry> items,
                                     int position) {
        QueueAction defaultAction = getDefaultAction();

        if (defaultAction == null || defaultAction == QueueAction.AlwaysAsk) {
            showDefaultActionDialog(context, items, position);
            return;
        }

        switch(defaultAction) {
            case PlayAllNow:
                playAllNow(position, items);
                break;
            case AddAllTracksToPlayQueue:
                addAllTracksToQueue(position, items);
                break;
            case PlaySelectedTrackNow:
                playSelectedTrackNow(position, items);
                break;
            case PlaySelectedTrackNext:
                playTrackNext(position, items);
                break;
            case AddTrackToEndOfPlayQueue:
                addTrackToQueue(position, items);
                break;
            case ReplaceQueueWithTrack:
                replaceQueueWithTrack(position, items);
                break;
            default:
                break;
        }
    }

    /**
     * On supported devices an out-of-range position returns early. After the insert, a queue of
     * exactly one item selects index 0 and queues the track with mode -1. Otherwise the player is
     * pointed at getCurrentIndex() + 1 (current index 4 gives 5) with mode 3. Other device types
     * set the entry as current with true, and cast devices also restart their queue.
     */
    private void playSelectedTrackNow(int position, List<BrowseEntry> items) {
        if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
            if (items.size() <= position) {
                return;
            }
            PlaylistManager playlistManager = playQueue;
            BrowseEntry entry = items.get(position);

            // Insert current song to next track and update player.
            playlistManager.addContentItemNext(entry);
            if (playQueue.getItems().size() == 1) {
                player.setCurrentConItemAt(0, false);
                player.queueTrack(items.get(position), -1);
            } else {
                player.setCurrentConItemAt(playlistManager.getCurrentIndex() + 1, false);
                player.queueTrack(items.get(position), 3);
            }
        } else {
            // Insert current song to next track and update player.
            playQueue.addContentItemNext(items.get(position));
            player.setCurrentConItem(items.get(position),
                    true);
            if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
                player.startCastQueue(playQueue.getItems());
            }
        }
    }

    /**
     * The queue is replaced by a one-element list at index 0; position must be valid. The flag
     * passed to setCurrentConItem is false only on supported devices, which instead get
     * playListOnAvatar with the whole queue.
     */
    private void replaceQueueWithTrack(int position, List<BrowseEntry> items) {
        List<BrowseEntry> list = new ArrayList<>();
        BrowseEntry entry = items.get(position);
        list.add(entry);
        playQueue.setCurrentIndex(0);
        playQueue.addContentItems(list, true);
        player.setCurrentConItem(entry, !(ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()));
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {

            player.startCastQueue(playQueue.getItems());
        } else if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
            player.playListOnAvatar(playQueue.getItems(), true);
        }
    }

    /**
     * Same flow as replaceQueueWithTrack, but the whole list goes in and the queue index starts at
     * position.
     */
    private void playAllNow(int position, List<BrowseEntry> items) {
        playQueue.setCurrentIndex(position);
        playQueue.addContentItems(items, true);
        player.setCurrentConItem(items.get(position),
                !(ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()));
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
            player.startCastQueue(playQueue.getItems());
        } else if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
            player.playListOnAvatar(playQueue.getItems(), true);
        }
    }

    private void playTrackNext(int position, List<BrowseEntry> items) {
        playQueue.addContentItemNext(items.get(position));
        // The toast is shown before the player is updated; supported devices queue the track with
        // mode 1.
        ToastUtils.show(R.string.added_song_to_play_next);
        if(ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()){
            player.startCastQueue(playQueue.getItems());
        } else if(ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()){
            // Play next
            player.queueTrack(items.get(position), 1);
        }
    }

    private void addTrackToQueue(int position, List<BrowseEntry> items) {
        // Emptiness is read before the insert, because afterwards the size is never zero. On
        // supported devices it decides whether index 0 becomes current. The track goes in at
        // getItemCount(), the queue's end.
        boolean wasEmpty = playQueue.getItems().size() == 0;
        playQueue.insertContentItem(items.get(position),
                playQueue.getItemCount(), false);
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
            player.startCastQueue(playQueue.getItems());
        } else if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
            if (wasEmpty){
                player.setCurrentConItemAt(0, false);
            }
            player.queueTrack(items.get(position), 2);
        }
        ToastUtils.show(R.string.added_song_to_queue);
    }

    private void addAllTracksToQueue(int position, List<BrowseEntry> items) {
        // On supported devices with an empty queue, index 0 is made current after the add.
        if ((ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) && playQueue.getItems().size() == 0){
            playQueue.addContentItemList(items, position, false);
            player.setCurrentConItemAt(0, false);
        } else{
            playQueue.addContentItemList(items, position, false);
        }

        ToastUtils.show(R.string.tracks_added_to_queue);
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
            player.startCastQueue(playQueue.getItems());
        } else if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
            // Only non-container entries from position onward are sent: items [folder, t1, t2]
            // with position 0 send [t1, t2] with mode 2.
            ArrayList<BrowseEntry> arr = new ArrayList<>();
            for (int i = position; i < items.size(); i++) {
                BrowseEntry entry = items.get(i);
                if (!entry.isContainer()) {
                    arr.add(entry);
                }
            }
            player.addItemsToAvatarPlaylist(arr, false, 2);
        }
    }

    /**
     * Compared by reference with the next caller's context to decide whether the dialog must be
     * rebuilt.
     */
    private Context context;
    private void showDefaultActionDialog(Context context, List<BrowseEntry> items,
                                         int position) {
        // The fields are stored before the range check, so the listener always reads the latest
        // call's items and position. Null items or an out-of-range position return without showing
        // anything.
        boolean contextChanged = this.context != context;
        this.context = context;
        this.items = items;
        this.position = position;

        if (items == null || items.size() <= position) return;

        BrowseEntry entry = items.get(position);
        LogUtils.debug("DefaultAction", "defaultActionDialog list size = " + items.size() + " position = " + position);
        // The dialog and its listener are created with the context passed in, and reused while
        // the same context is passed.
        if (dialog == null || contextChanged) {
            dialog = new ActionBottomDialog(context);
            dialog.setActionListener(new ActionBottomDialog.ActionListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onActionSelected(int i) {
                    dialog.dismiss();
                    // The index i is looked up in ALL_ACTIONS. A first pick made while nothing is
                    // stored becomes the default.
                    if(getDefaultAction() == null) {
                        setDefaultAction(QueueAction.ALL_ACTIONS[i]);
                    }
                    // the listener outlives one call, so it reads the current fields
                    switch (QueueAction.ALL_ACTIONS[i]) {
                        case PlayAllNow:
                            playAllNow(DefaultActionManager.this.position, DefaultActionManager.this.items);
                            break;
                        case AddAllTracksToPlayQueue:
                            addAllTracksToQueue(DefaultActionManager.this.position, DefaultActionManager.this.items);
                            break;
                        case PlaySelectedTrackNow:
                            playSelectedTrackNow(DefaultActionManager.this.position, DefaultActionManager.this.items);
                            break;
                        case PlaySelectedTrackNext:
                            LogUtils.debug("DefaultAction", "defaultActionDialog2 list size = " + DefaultActionManager.this.items.size() + " position = " + DefaultActionManager.this.position);
                            playTrackNext(DefaultActionManager.this.position, DefaultActionManager.this.items);
                            break;
                        case AddTrackToEndOfPlayQueue:
                            addTrackToQueue(DefaultActionManager.this.position, DefaultActionManager.this.items);
                            break;
                        case ReplaceQueueWithTrack:
                            replaceQueueWithTrack(DefaultActionManager.this.position, DefaultActionManager.this.items);
                            break;
                        case AlwaysAsk: {
                            // Storing AlwaysAsk and reopening the dialog for the same entry shows
                            // it in its track-action form, since a default now exists; the
                            // unchanged context reuses the dialog.
                            setDefaultAction(QueueAction.ALL_ACTIONS[i]);
                            showDefaultActionDialog(DefaultActionManager.this.context, DefaultActionManager.this.items, DefaultActionManager.this.position);

                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        // With no default, the prompt title, its annotation and every action's name are shown.
        // Otherwise the title is the entry's media title, with no message and TRACK_ACTIONS button
        // texts.
        QueueAction defaultAction = getDefaultAction();
        String title;
        List<String> actions = new ArrayList<>();
        if (defaultAction == null) {
            title = context.getString(R.string.choose_a_default_action);
            dialog.setMessage(context.getString(R.string.choose_a_default_action_annotation));
            for (QueueAction queueAction : QueueAction.ALL_ACTIONS) {
                actions.add(queueAction.getName());
            }
        } else {
            title = entry.getMediaItem().getTitle();
            dialog.hideMessage();
            for (QueueAction queueAction : QueueAction.TRACK_ACTIONS) {
                actions.add(queueAction.getButtonText());
            }
        }

        dialog.setTitle(title);
        dialog.setActions(actions);
        dialog.show();
    }
}
