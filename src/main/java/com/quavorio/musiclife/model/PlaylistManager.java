/*
 * Keeps an in-memory play queue of audio entries, the position being played, and the repeat,
 * shuffle and source settings that steer moves through the queue. Most add, insert and remove
 * methods edit `items`, post message 19 to the handler given to setHandler, and pass a copy of the
 * queue to one background thread that writes it to a PlaylistStore. Shuffle keeps the unshuffled
 * order in backupItems so that turning shuffle off can restore it. After any reorder,
 * replaceMatchingItem finds the player's current entry again so that currentIndex follows it.
 * pendingItems holds entries marked for later removal, and the class also keeps saved playlist
 * names together with their ArtCache entries.
 */
package com.quavorio.musiclife.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.bean.AirableImage;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.storage.PlaylistStore;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.BrowseEntry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fourthline.cling.support.model.DIDLAttribute;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.DescMeta;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.WriteStatus;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;
import org.seamless.util.MimeType;

import app.mediaserver.ArtCache;

public class PlaylistManager {

    /**
     * The queue in play order, which currentIndex indexes into. getItems hands out this same list
     * object, so callers see later edits.
     */
    private List<BrowseEntry> items = new ArrayList<>();
    /**
     * Holds the queue order from before shuffle was turned on. It is refilled only when it is
     * shorter than the queue, and it is restored only when the sizes match.
     */
    private List<BrowseEntry> backupItems = new ArrayList<>();
    /**
     * Holds entries marked by addPendingItem. removePendingItems later takes them out of both the
     * queue and the backup order.
     */
    private List<BrowseEntry> pendingItems = new ArrayList<>();
    // 21: shuffle off, 20: shuffle all
    private int shuffleMode = 21;
    // 32: repeat off, 25: repeat all
    private int repeatMode = 32;
    /**
     * Setters never check this index against the queue size. Readers such as getCurrentItem and
     * getItemAt return null when it is at or past the end.
     */
    private int currentIndex = 0;
    // 35: airable, 36: upnp, 37: local
    private int sourceType = 37;
    /**
     * Stays null until setHandler is called, and any change notices sent before then are dropped.
     */
    private Handler handler;
    /**
     * Kept only in memory. It is written to storage only when a name is removed.
     */
    private List<String> savedPlaylistNames = new ArrayList<>();
    /**
     * Has a single worker thread, so queued saves and clears run one at a time in submission
     * order, and the last one submitted decides what is stored.
     */
    private final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    /**
     * The context is ignored; storage calls use the application context instead.
     */
    public PlaylistManager(Context context) {
    }

    private List<String> cachedNames = new ArrayList<>();

    /**
     * Pads single digits for the hh:mm:ss duration string: 5 becomes "05" and 42 stays "42".
     */
    private String formatTwoDigits(int i) {
        return i < 10 ? ("0" + i) : String.valueOf(i);
    }

    /**
     * Written here because savePlaylist returns without writing when the list is empty, so it
     * could never store an empty queue.
     */
    private void clearPlaylistStorage() {
        // Queued on the same executor as savePlaylist, so the clear runs after any save submitted
        // earlier and cannot be overwritten by it.
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new PlaylistStore(MusicLifeApplication.getAppContext(), "playlist-audio").savePlayList(new ArrayList<>());
                LogUtils.debug("clear play list.");
            }
        });
    }

    /**
     * Containers are ignored. The entry is appended but not written to storage, so it is stored
     * only when a later call saves the queue. When update is false, no notice is sent, which lets
     * a caller add many entries and notify once.
     */
    public void addContentItem(BrowseEntry content, boolean update) {
        LogUtils.debug("addContentItem start. " + items.size());
        if (content.isContainer()) {
            LogUtils.debug("contentItem isContainer. ");
            return;
        }
        items.add(content);
        if (update) {
            notifyPlaylistChanged();
        }
        updateSourceType(content);
    }

    /**
     * Replaces the entry at position when that slot exists and is non-null, and otherwise inserts
     * there. With 3 entries, position 1 replaces the second entry and position 3 appends. A
     * position past the size makes List.add throw.
     */
    public void setContentItemAt(BrowseEntry content, int position) {
        LogUtils.debug("addContentItem start. insertPosition is " + position);
        if (items.size() > position && items.get(position) != null) {
            items.set(position, content);
        } else {
            items.add(position, content);
        }
        notifyPlaylistChanged();
        updateSourceType(content);
        savePlaylist(items);
    }

    /**
     * Matches entries by their media item ID string, not by object identity. currentIndex moves
     * back when an earlier entry is removed, so the same entry stays current. For example, if
     * currentIndex is 4 and the match is at index 2, it becomes 3.
     */
    public void removeContentItem(BrowseEntry browseEntry) {
        if (browseEntry == null || browseEntry.getMediaItem() == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String playListId = browseEntry.getMediaItem().getId();
            String itemId = items.get(i).getMediaItem().getId();
            if (playListId.equals(itemId)) {
                if (currentIndex > i && currentIndex > 0) {
                    currentIndex--;
                }
                items.remove(i);
                if (items.size() > 0) savePlaylist(items); else clearPlaylistStorage();
                notifyPlaylistChanged();
            }
        }
        // The backup order is matched with equals on the entry itself, not by ID as in the loop
        // above.
        if (backupItems != null && backupItems.size() > 0 && backupItems.contains((browseEntry))) {
            backupItems.remove(browseEntry);
        }
    }

    /**
     * Returns true when the player's current entry, compared by reference, was among the pending
     * entries. Otherwise the current entry is found again in the shortened queue so that
     * currentIndex still points at it. No change notice is sent.
     */
    public boolean removePendingItems() {
        boolean removed = false;
        if (pendingItems != null) {
            for (BrowseEntry pendingItem : pendingItems) {
                items.remove(pendingItem);
                if (backupItems != null && backupItems.size() > 0 && backupItems.contains((pendingItem))) {
                    backupItems.remove(pendingItem);
                }
                if (pendingItem == MusicLifeApplication.getInstance().getPlayerController().getCurrentItem()) removed = true;
            }
            pendingItems.clear();
            if (!removed) {
                replaceMatchingItem(MusicLifeApplication.getInstance().getPlayerController().getCurrentItem());
            }
            if (items.size() > 0) savePlaylist(items); else clearPlaylistStorage();
        }
        return removed;
    }

    /**
     * Uses equals to find the entry. Storage is rewritten, or cleared when the queue is now empty,
     * even when nothing was removed.
     */
    public boolean removeItem(BrowseEntry item) {
        boolean removed = false;
        if (items.contains(item)) {
            items.remove(item);
            removed = true;
            notifyPlaylistChanged();
        }
        if (items.size() > 0) savePlaylist(items); else clearPlaylistStorage();
        return removed;
    }

    public void removePendingItem(BrowseEntry content) {
        if (pendingItems != null && pendingItems.size() > 0)
            pendingItems.remove(content);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds up the duration string of each entry's first resource after converting it to seconds.
     * Entries without a media item or a resource add nothing, and an empty queue gives 0.
     */
    public int getTotalDuration() {
        LogUtils.debug("getItemsTackTimes start.");
        int times = 0;
        if (items.size() <= 0)
            return times;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getMediaItem() != null && items.get(i).getMediaItem().getFirstResource() != null)
                times += AppUtils.parseTimeToSeconds(items.get(i).getMediaItem().getFirstResource().getDuration());
        }
        return times;
    }

    /**
     * Only looks ahead and does not move the index; advanceIndex does that. On the last entry it
     * wraps to the first only with repeat all (25). For example, with 3 entries and currentIndex
     * 2, it returns the first entry with repeat all and null with repeat off.
     */
    public BrowseEntry getNextItem() {
        if (currentIndex + 1 == items.size())
            if (repeatMode == 25)
                return items.get(0);
            else
                return null;
        return currentIndex < items.size() ? items.get(currentIndex + 1) : null;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Recomputes the type from the current entry before returning it. A value given to
     * setSourceType is therefore replaced whenever the current entry has a parent ID.
     */
    public int getSourceType() {
        updateSourceType(getCurrentItem());
        return sourceType;
    }

    /**
     * At index 0 it wraps to the last entry only with repeat all. When the index equals the queue
     * size, it returns the last entry.
     */
    public BrowseEntry getPreviousItem() {
        BrowseEntry content = null;
        if (items == null || items.size() == 0) {
            // no-op
        } else if (currentIndex == 0) {
            if (repeatMode == 25) {
                content = items.get(items.size() - 1);
            }
        } else if (currentIndex <= items.size()) {
            content = items.get(currentIndex - 1);
        }
        return content;
    }

    public List<String> getSavedPlaylistNames() {
        LogUtils.debug("get save playlist names.");
        return savedPlaylistNames;
    }

    public List<BrowseEntry> getPendingItems() {
        return pendingItems;
    }

    /**
     * Returns the live list, not a copy, so edits made through it skip the notices and saves done
     * here.
     */
    public List<BrowseEntry> getItems() {
        return items;
    }

    /**
     * Follows the same rule as getNextItem. With 3 entries, index 2 goes to 0 with repeat all and
     * stays at 2 with repeat off. On an empty queue, the index goes to 1.
     */
    public void advanceIndex() {
        if (currentIndex + 1 == items.size())
            if (repeatMode == 25) {
                currentIndex = 0;
            } else {
                // no-op
            }
        else
            currentIndex++;
    }

    /**
     * At index 0 with repeat all, it jumps to the last entry. With repeat off, the index stays at
     * 0.
     */
    public void retreatIndex() {
        if (currentIndex == 0) {
            if (repeatMode == 25) {
                currentIndex = items.size() - 1;
            } else {
                // no-op
            }
        } else
            currentIndex--;
    }

    /**
     * Flips between repeat all and repeat off. Any other stored value is left as it is.
     */
    public void toggleRepeatMode() {
        switch (repeatMode) {
            case 25:
                repeatMode = 32;
                break;
            case 32:
                repeatMode = 25;
                break;
        }
    }

    /**
     * Builds a new Message for each notice. The message is handled on the thread of whatever
     * Handler was set.
     */
    public void notifyPlaylistChanged() {
        if (handler == null) return;
        Message message = new Message();
        // playlist changed
        message.what = 19;
        handler.sendMessage(message);
    }

    /**
     * Turning shuffle off restores the saved order only when its size still matches the queue.
     * Turning it on shuffles the queue in place. In both cases the player's current entry is then
     * found again, and the new mode is saved through AppUtils.
     */
    public void toggleShuffle() {
        switch (shuffleMode) {
            case 20:
                shuffleMode = 21;
                if (backupItems != null && backupItems.size() > 0 && backupItems.size() == items.size()) {
                    items.clear();
                    items.addAll(backupItems);
                    if (MusicLifeApplication.getInstance().getPlayerController() != null) {
                        replaceMatchingItem(MusicLifeApplication.getInstance().getPlayerController().getCurrentItem());
                    }
                } else if (backupItems != null && backupItems.size() > 0 && backupItems.size() != items.size()) {
                    // The saved order no longer matches the queue; it is dropped and the order is
                    // left as it is.
                    backupItems.clear();
                    if (MusicLifeApplication.getInstance().getPlayerController() != null) {
                        replaceMatchingItem(MusicLifeApplication.getInstance().getPlayerController().getCurrentItem());
                    }
                }
                break;
            case 21:
                shuffleMode = 20;
                // The snapshot is taken again only when the backup is shorter than the queue, for
                // example after entries were appended. When the sizes are equal, the earlier
                // unshuffled order is kept.
                if (backupItems.size() < items.size()) {
                    backupItems.clear();
                    backupItems.addAll(items);
                }
                // After the shuffle, currentIndex points at a different entry. replaceMatchingItem
                // moves it back to the entry the player holds.
                Collections.shuffle(items);
                if (MusicLifeApplication.getInstance().getPlayerController() != null) {
                    replaceMatchingItem(MusicLifeApplication.getInstance().getPlayerController().getCurrentItem());
                }
                break;
        }
        AppUtils.savePlayMode(shuffleMode);
    }

    /**
     * Maps the parent ID to a source code, and unknown IDs fall back to local (37). A null entry,
     * media item or parent ID leaves the type unchanged.
     */
    private void updateSourceType(BrowseEntry content) {
        if (content == null || content.getMediaItem() == null || content.getMediaItem().getParentID() == null) {
            return;
        }
        switch (content.getMediaItem().getParentID()) {
            case "airable":
                sourceType = 35;
                break;
            case "local":
                sourceType = 37;
                break;
            case "upnp":
                sourceType = 36;
                break;
            default:
                sourceType = 37;
                break;
        }
    }

    /**
     * Resets to 0 only when the index is greater than the size. With 3 entries, index 4 becomes 0,
     * but index 3 is returned as it is.
     */
    public int getCurrentIndex() {
        if (items.size() < currentIndex) {
            currentIndex = 0;
        }
        return currentIndex;
    }

    public BrowseEntry getCurrentItem() {
        if (items.size() <= currentIndex) return null;
        return items.get(currentIndex);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Passes isMoveForward as true, so the inserted entry becomes the current one.
     */
    public void addContentItemAt(BrowseEntry content, int insertPosition) {
        insertContentItem(content, insertPosition, true);
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    /**
     * When the queue is not empty and isMoveForward is true, currentIndex is set to
     * insertPosition, which is the new entry. When the queue is empty, the position is ignored and
     * the entry becomes index 0. Otherwise insertPosition must be between 0 and the size.
     */
    public void insertContentItem(BrowseEntry content, int insertPosition, boolean isMoveForward) {
        LogUtils.debug("addContentItem start. insertPosition is " + insertPosition);
        if (content.isContainer()) {
            LogUtils.debug("contentItem isContainer. ");
            return;
        }
        if (items.size() > 0) {
            if (isMoveForward)
                currentIndex = insertPosition;
            items.add(insertPosition, content);
        } else {
            currentIndex = 0;
            items.add(content);
        }
        notifyPlaylistChanged();
        updateSourceType(content);
        savePlaylist(items);
    }

    /**
     * Each pass queues a full save of the queue so far, so N entries give N writes, and the last
     * write holds the whole list. itemToPlay is not read.
     */
    public void addAlbumItemList(List<BrowseEntry> contentItems, String itemToPlay) {
        LogUtils.debug("addAlbumItemList start.");
        for (BrowseEntry content : contentItems) {
            if (!content.isContainer()) {
                items.add(content);
            }
            savePlaylist(items);
        }
        notifyPlaylistChanged();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Airable entries are matched by title and creator, and other entries by ID ignoring case. The
     * first match becomes current and sets the source type. When nothing matches, currentIndex is
     * left as it was.
     */
    public void replaceMatchingItem(BrowseEntry pendingPlay) {
        if (pendingPlay == null || pendingPlay.getMediaItem() == null) {
            return;
        }
        LogUtils.debug("measurePosition item title is " + pendingPlay.getMediaItem().getTitle());
        for (int i = 0; i < items.size(); i++) {
            BrowseEntry content = items.get(i);
            if (content != null && content.getMediaItem() != null) {
                if (content.getMediaItem().getParentID() != null && content.getMediaItem().getParentID().equals("airable")) {
                    if (content.getMediaItem().getTitle() != null && content.getMediaItem().getTitle().equals(pendingPlay.getMediaItem().getTitle()) && content.getMediaItem().getCreator().equals(pendingPlay.getMediaItem().getCreator())) {
                        setCurrentIndex(i);
                        updateSourceType(pendingPlay);
                        break;
                    }
                } else {
                    if (content.getMediaItem().getId() != null && content.getMediaItem().getId().equalsIgnoreCase(pendingPlay.getMediaItem().getId())) {
                        setCurrentIndex(i);
                        updateSourceType(pendingPlay);
                        break;
                    }
                }
            }
        }
    }

    public void clearPendingItems() {
        if (pendingItems != null && pendingItems.size() > 0) pendingItems.clear();
    }

    /**
     * Returns true for any non-empty list, whether or not its entries were in the queue. Each
     * removeItem call saves on its own, and one more notice is sent at the end.
     */
    public boolean removeContentItems(List<BrowseEntry> contentItems) {
        boolean success = false;
        if (contentItems == null) {
            return false;
        }
        for (BrowseEntry contentItem : contentItems) {
            removeItem(contentItem);
            success = true;
        }
        notifyPlaylistChanged();
        return success;
    }

    /**
     * Stores the position without checking it against the queue size.
     */
    public void setCurrentIndex(int playPosition) {
        LogUtils.debug("setCurrentItemPositin position is " + playPosition);
        currentIndex = playPosition;
    }

    /**
     * Writes only the DIDL objects, skipping entries without one and any entry that throws. The
     * list is copied at call time and writes run one at a time, in call order.
     */
    private void savePlaylist(final List<BrowseEntry> items) {
        final List<BrowseEntry> snapshot = items == null ? null : new ArrayList<>(items);
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (snapshot == null || snapshot.size() == 0) {
                    return;
                }
                List<Item> itemList = new ArrayList<Item>();
                for (int i = 0; i < snapshot.size(); i++) {
                    try {
                        if (snapshot.get(i).getItem() != null)
                            itemList.add(snapshot.get(i).getItem());
                    } catch (Exception e) {
                    }
                }
                new PlaylistStore(MusicLifeApplication.getAppContext(), "playlist-audio").savePlayList(itemList);
                LogUtils.debug("saved play list: " + itemList.size());
            }
        });

    }

    /**
     * Unlike removeItem, it sends no notice, does not save and leaves currentIndex alone. A
     * negative position passes the size check, and List.remove then throws.
     */
    public boolean removeItemAt(int position) {
        boolean removed = false;
        if (items.size() > position) {
            items.remove(position);
            removed = true;
        }
        return removed;
    }

    /**
     * Inserts just after the current entry, or appends when the current entry is the last one or
     * past the end. With 5 entries and currentIndex 1, the new entry goes to index 2. The player
     * is then asked to load its next item so that it picks up the change.
     */
    public void addContentItemNext(BrowseEntry content) {
        LogUtils.debug("addContentItemNext start.");
        if (content.isContainer()) {
            LogUtils.debug("contentItem isContainer. ");
            return;
        }
        if (items.size() != 0) {
            if (items.size() > currentIndex + 1) {
                items.add(currentIndex + 1, content);
            } else {
                items.add(content);
            }
        } else {
            items.add(content);
        }
        notifyPlaylistChanged();
        savePlaylist(items);
        if (MusicLifeApplication.getInstance().getPlayerController() != null)
            MusicLifeApplication.getInstance().getPlayerController().loadNextItem();
    }

    /**
     * Empties the queue and the backup order without touching storage, sending a notice or
     * resetting currentIndex.
     */
    public void clearAllLists() {
        if (items != null || items.size() != 0)
            items.clear();
        if (backupItems != null || backupItems.size() != 0)
            backupItems.clear();
    }

    /**
     * Duplicates are allowed. removePendingItem takes out one occurrence at a time.
     */
    public void addPendingItem(BrowseEntry content) {
        if (pendingItems != null) {
            pendingItems.add(content);
        }
    }

    /**
     * Writes the name list on the calling thread rather than through saveExecutor. It drops the
     * ArtCache entry keyed by the name and the container with that title under the "8" entry. When
     * no names remain, it removes the "8" entry and sets the application's initialized flag to
     * false.
     */
    public void removeSavedPlaylistName(String playlistName) {

        if (savedPlaylistNames.size() > 0) {
            savedPlaylistNames.remove(playlistName);
        }
        new PlaylistStore(MusicLifeApplication.getAppContext(), "saved-playlists-name").savePlaylistNames(getSavedPlaylistNames());
        LogUtils.debug("remove saved PlaylistNames, savedPlaylistNames size  is: " + savedPlaylistNames.size());
        ArtCache.remove(playlistName);
        LogUtils.debug("remove node " + playlistName);
        if (ArtCache.get("8") != null && ArtCache.get("8").getContainer() != null) {
            for (Container container : ArtCache.get("8").getContainer().getContainers()) {
                if (container.getTitle() != null && container.getTitle().equalsIgnoreCase(playlistName)) {
                    // The loop breaks right after this removal, so the for-each does not continue
                    // over the changed container list.
                    ArtCache.get("8").getContainer().getContainers().remove(container);
                    LogUtils.debug("remove container1 " + playlistName);
                    break;
                }
            }
        }
        if (savedPlaylistNames.size() == 0) {
            ArtCache.remove("8");
            MusicLifeApplication.getInstance().setInitialized(false);
        }
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }


    /**
     * Adds from the start of the given list; position 0 here means no source entries are skipped.
     */
    public void addContentItems(List<BrowseEntry> items, boolean replace) {
        this.addContentItemList(items, 0, replace);
    }

    /**
     * Clears the queue and its storage, then adds the given entries without saving them, sending a
     * notice or resetting currentIndex.
     */
    public void replaceItems(List<BrowseEntry> items) {
        clearPlaylist();
        this.items.addAll(items);
    }

    /**
     * position is where reading starts in contentItems, not where entries go in the queue. For
     * example, with 10 source entries and position 3, entries 3 to 9 are appended, minus any
     * containers. With replace, the queue is cleared but currentIndex is kept. The source type
     * comes from the entry at currentIndex, or from the first entry when currentIndex is past the
     * end.
     */
    public void addContentItemList(List<BrowseEntry> contentItems, int position, boolean replace) {
        LogUtils.debug("addContentItemList start.");
        if (replace)
            clearPlaylist();
        BrowseEntry content;
        for (int i = position; i < contentItems.size(); i++) {
            content = contentItems.get(i);
            if (content.isContainer()) {
                continue;
            }
            items.add(content);
        }
        notifyPlaylistChanged();
        if (items != null && items.size() > 0) {
            if (currentIndex < items.size())
                updateSourceType(items.get(currentIndex));
            else
                updateSourceType(items.get(0));
        }
        savePlaylist(items);
    }

    /**
     * Replaces the queue with one entry for each service that has at least one stream. Each entry
     * gets the parent ID "airable", which updateSourceType and replaceMatchingItem use to treat it
     * as an Airable entry. The queue is saved once and one notice is sent after the loop.
     */
    public void addAirableServiceList(List<AirableMusicService> airableMusicServices, String album) {
        Log.d("musiclife", "artwork::addAirableMusicServiceList");
        clearPlaylist();
        org.fourthline.cling.support.model.item.Item item;
        for (AirableMusicService airableMusicService : airableMusicServices) {
            if (airableMusicService.getStreams() == null || airableMusicService.getStreams().size() == 0) {
                continue;
            }
            Res res;
            String title;
            String artist;
            String runtime;

            if (airableMusicService.getContent() != null) {
                title = airableMusicService.getContent().getTitle();
                artist = airableMusicService.getContent().getArtist() == null ? "" : airableMusicService.getContent().getArtist().getTitle();

                if (airableMusicService.getContent().getDuration() > 0) {
                    // The duration is split into hh:mm:ss. For example, 3725 seconds gives hour 1,
                    // min 62 - 60 = 2 and seconds 5, so the result is "01:02:05".
                    int hour = airableMusicService.getContent().getDuration() / 3600;
                    int min = airableMusicService.getContent().getDuration() / 60;
                    if (hour > 0) {
                        min = min - hour * 60;
                    }
                    int seconds = airableMusicService.getContent().getDuration() % 60;
                    runtime = formatTwoDigits(hour) + ":" + formatTwoDigits(min) + ":" + formatTwoDigits(seconds);

                } else {
                    runtime = "00:00:00";
                }
            } else {
                title = airableMusicService.getTitle();
                artist = airableMusicService.getArtist() == null ? "" : airableMusicService.getArtist().getTitle();
                // Without content details, the service's own duration is formatted, and the format
                // depends on the device type that ClingConfig reports.
                runtime = ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED ? AppUtils.formatSecondsShort(airableMusicService.getDuration()) : AppUtils.formatMillis(airableMusicService.getDuration());
            }
            String parentId = "airable";
            String itemId;
            String airableMetaId;
            String codec;
            DIDLObject.Class aClass = new DIDLObject.Class();
            List<Res> resList = new ArrayList<>();
            res = new Res();
            // substring(6) gives "mpeg", so the protocol info carries the MIME type audio/mpeg.
            res.setProtocolInfo(new ProtocolInfo(new MimeType("audio", "audio/mpeg".substring(6))));
            // The stream URL comes from the last stream, and the codec below is read from that
            // same stream.
            res.setValue(airableMusicService.getStreams().get(airableMusicService.getStreams().size() - 1).getUrl());
            int largestIndex;
            if (airableMusicService != null) {
                int expectedListIndex = 1;
                // Picks the tallest image. The fallback index 1 is returned only when the image
                // list is null, and the null check on the next line covers that case.
                largestIndex = findLargestImageIndex(expectedListIndex, airableMusicService.getImages());
                if (airableMusicService.getImages() != null && (airableMusicService.getImages().size() != 0 && airableMusicService.getImages().get(largestIndex) != null)) {
                    URI imageUri = URI.create(airableMusicService.getImages().get(largestIndex).getUrl());
                    Log.d("musiclife", "artwork::MusicModel imageUri =" + imageUri);
                    res.setImportUri(imageUri);
                }
            }
            res.setDuration(runtime);
            resList.add(res);

            if (airableMusicService != null) {

                // Uses the third ID when there are more than two IDs, otherwise the last one. For
                // example, ["a","b","c","d"] gives "c" and ["a","b"] gives "b". The first ID is
                // kept separately as the ref ID.
                if (airableMusicService.getId() != null && airableMusicService.getId().size() > 0) {
                    if (airableMusicService.getId().size() > 2) {
                        itemId = airableMusicService.getId().get(2);
                    } else if (airableMusicService.getId().size() == 2) {
                        itemId = airableMusicService.getId().get(1);
                    } else if (airableMusicService.getId().size() == 1) {
                        itemId = airableMusicService.getId().get(0);
                    } else {
                        itemId = parentId;
                    }
                    airableMetaId = airableMusicService.getId().get(0);
                } else {
                    itemId = parentId;
                    airableMetaId = null;
                }

                if (airableMusicService.getStreams() != null && airableMusicService.getStreams().size() > 0) {
                    codec = airableMusicService.getStreams().get(airableMusicService.getStreams().size() - 1).getCodec().getName();
                } else {
                    codec = null;
                }
            } else {
                itemId = parentId;
                airableMetaId = null;
                codec = null;
            }
            item = new org.fourthline.cling.support.model.item.Item(itemId, parentId, title, artist, true, WriteStatus.UNKNOWN, aClass, resList, new ArrayList<DIDLObject.Property>(), new ArrayList<DescMeta>());
            item.setAlbumArtist(artist);
            String albumName = null;
            if (airableMusicService.getAlbum() != null)
                albumName = airableMusicService.getAlbum().getTitle();
            // Takes the service's album title first, then the album argument, then the artist.
            albumName = albumName == null ? album != null ? album : artist : albumName;
            item.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM(albumName));
            item.addProperty(new DIDLObject.Property.SEC.TYPE(new DIDLAttribute(null, null, codec)));
            item.setRefID(airableMetaId);
            item.url = airableMusicService.getUrl();
            BrowseEntry content = new BrowseEntry(item, MusicLifeApplication.getInstance().getMediaServer().getDevice());
            content.setIds(airableMusicService.getId());
            content.setActions(airableMusicService.getActions());
            items.add(content);
            // Set inside the loop for each added entry. It stays at its old value when no service
            // had a stream.
            sourceType = 35;
        }
        savePlaylist(items);
        notifyPlaylistChanged();
    }

    /**
     * Returns the index of the first image with the greatest height. Because the comparison is
     * strictly greater, ties keep the earlier image, and when all heights are 0 or less the result
     * is 0. For example, heights [100, 300, 300] give 1.
     */
    private int findLargestImageIndex(int safeIndex, @NonNull List<AirableImage> list) {
        if (list == null) {
            LogUtils.debug("listData null on safeGetExpectedIndexFromList");
            Log.d("musiclife", "artwork::listData null on safeGetExpectedIndexFromList Index =" + safeIndex);
            return safeIndex;
        }
        if (list != null && list.size() > 0) {
            int height = 0;
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                int currentHeight = list.get(i).getHeight();
                if (currentHeight > height) {
                    height = currentHeight;
                    index = i;
                }
            }
            safeIndex = index;
            Log.d("musiclife", "artwork::safeGetExpectedIndexFromList height=" + list.get(safeIndex).getHeight() + "Index =" + safeIndex);
            Log.d("musiclife", "artwork::safeGetExpectedIndexFromList url =" + list.get(safeIndex).getUrl());
        }


        return safeIndex;
    }

    /**
     * Clears the queue, its storage and the backup order. It does not send a notice or reset
     * currentIndex, so callers handle both.
     */
    public void clearPlaylist() {

        if (items != null || items.size() != 0) {
            items.clear();
            clearPlaylistStorage();
        }
        if (backupItems != null || backupItems.size() != 0)
            backupItems.clear();
    }

    /**
     * Returns null for a position at or past the end of the queue.
     */
    public BrowseEntry getItemAt(int aPosition) {
        if (items.size() <= aPosition) return null;
        return items.get(aPosition);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Adds the name in memory only, and duplicates are allowed. Storage is updated only when
     * removeSavedPlaylistName runs.
     */
    public void addSavedPlaylistName(String savedPlaylistName) {
        LogUtils.debug("add to save playlist names.");
        savedPlaylistNames.add(savedPlaylistName);
    }

}
