/*
 * Checks that PlaylistStore brings back what was written. The test feeds MusicTrack items with
 * fixed ids, resources, durations and album-art URIs to a PlaylistManager, then reads them through
 * fresh PlaylistStore instances opened under the same names. The names used are
 * "saved-playlists-name", "playlist-audio", "item-audio" and each playlist's own name. Items are
 * compared as joined field strings, so a field lost in storage shows up as a mismatch. The queue
 * store is written by the manager on a worker thread, so both tests poll it for up to twenty
 * seconds before asserting.
 */
package com.quavorio.musiclife.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.model.PlaylistManager;
import com.wireme.activity.BrowseEntry;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Named playlists, the queue and the current item each keep their own slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class PlaylistStoreTest {

    /**
     * Every field comes from the id. For example, "a1" gives album artist "Artist a1", a resource
     * ".../audio-item-a1" of 1000 bytes lasting "0:03:00", and album art ".../art-a1".
     */
    private static Item track(String id, String title) {
        Item item = new MusicTrack();
        item.setId(id);
        item.setParentID("1");
        item.setTitle(title);
        item.setAlbumArtist("Artist " + id);
        item.addResource(new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 1000L, "0:03:00", null,
                "http://127.0.0.1:8192/audio-item-" + id));
        item.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://127.0.0.1:8192/art-" + id)));
        return item;
    }

    private static List<String> titles(List<Item> items) {
        List<String> out = new ArrayList<>();
        for (Item item : items) {
            out.add(item.getId() + "|" + item.getTitle() + "|" + item.getAlbumArtist() + "|"
                    + item.getFirstResource().getValue() + "|" + item.getFirstResource().getDuration() + "|"
                    + item.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class));
        }
        return out;
    }

    /** As DashboardActivity.storePlaylist: the names in one store, the queue's items in one named store. */
    private static void storePlaylist(Context context, PlaylistManager manager, String name) {
        // The name is added to the manager first, so the full list of names, including this one,
        // is written to the store of names.
        manager.addSavedPlaylistName(name);
        new PlaylistStore(context, "saved-playlists-name").savePlaylistNames(manager.getSavedPlaylistNames());
        List<Item> items = new ArrayList<>();
        for (BrowseEntry entry : manager.getItems()) {
            items.add(entry.getItem());
        }
        // Saves whatever the queue holds right now under the playlist's own name, so this must be
        // called straight after the queue is filled.
        new PlaylistStore(context, name).savePlayList(items);
    }

    /**
     * Wraps each item with a null Service, since the stores only read the items.
     */
    private static List<BrowseEntry> entries(List<Item> items) {
        List<BrowseEntry> entries = new ArrayList<>();
        for (Item item : items) {
            entries.add(new BrowseEntry(item, (Service) null));
        }
        return entries;
    }

    @Test
    public void namedPlaylistsAndTheQueueLoadBackUnchanged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlaylistManager manager = new PlaylistManager(context);
        List<Item> rock = Arrays.asList(track("a1", "One"), track("a2", "Two"));
        List<Item> jazz = Arrays.asList(track("b1", "Three"));
        List<Item> queue = Arrays.asList(track("c1", "Four"), track("c2", "Five"), track("c3", "Six"));

        // The Jazz store is expected to hold only jazz, so each addContentItems call with true
        // must leave only its own items in the queue.
        manager.addContentItems(entries(rock), true);
        storePlaylist(context, manager, "Rock");
        manager.addContentItems(entries(jazz), true);
        storePlaylist(context, manager, "Jazz");
        manager.addContentItems(entries(queue), true);
        // queue.get(1) is "Five", which the last assertion reads back from "item-audio".
        new PlaylistStore(context, "item-audio").saveCurrentItem(queue.get(1));

        // The queue is written by the manager on a worker thread.
        PlaylistStore queueStore = new PlaylistStore(context, "playlist-audio");
        long end = System.currentTimeMillis() + 20000;
        // loadPlayList may return null until the first write, so null counts as not yet written.
        // The loop ends on a match or after 20 s, and the assert below then reports any
        // difference.
        while ((queueStore.loadPlayList() == null || !titles(queue).equals(titles(queueStore.loadPlayList())))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(titles(queue), titles(queueStore.loadPlayList()));
        // Names come back in the order they were added: Rock, then Jazz.
        assertEquals(Arrays.asList("Rock", "Jazz"), new PlaylistStore(context, "saved-playlists-name").loadPlaylistNames());
        assertEquals(titles(rock), titles(new PlaylistStore(context, "Rock").loadPlayList()));
        assertEquals(titles(jazz), titles(new PlaylistStore(context, "Jazz").loadPlayList()));
        assertEquals("Five", new PlaylistStore(context, "item-audio").loadCurrentItem().getTitle());
    }

    @Test
    public void removingTheLastQueuedTrackEmptiesTheStoredQueue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlaylistManager manager = new PlaylistManager(context);
        List<Item> queue = Arrays.asList(track("d1", "Seven"));
        manager.addContentItems(entries(queue), true);
        PlaylistStore queueStore = new PlaylistStore(context, "playlist-audio");
        // Waits, as in the first test, until the one track is in the stored queue, so the removal
        // below starts from a written state.
        long end = System.currentTimeMillis() + 20000;
        while ((queueStore.loadPlayList() == null || !titles(queue).equals(titles(queueStore.loadPlayList())))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // As the queue panel's row delete: the only track leaves, so none comes back after a restart.
        manager.removeItem(manager.getItems().get(0));
        end = System.currentTimeMillis() + 20000;
        // Polls until the stored queue is empty or 20 s have passed.
        while (!queueStore.loadPlayList().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // An empty expected list, so any track still stored makes the assertion fail.
        assertEquals(Arrays.asList(), titles(queueStore.loadPlayList()));
    }
}
