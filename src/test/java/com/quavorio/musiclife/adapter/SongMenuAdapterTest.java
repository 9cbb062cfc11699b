/*
 * Checks that the second entry of a song row's menu inserts that song into the app's queue right
 * after the current track. The test waits for the app's PlaylistManager, fills it with three
 * tracks and makes the middle one current. It then opens the menu of a separate SongMenuAdapter
 * row and picks the entry. Finally it reads the queue back in order.
 */
package com.quavorio.musiclife.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.StandinRule;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.seamless.util.MimeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A song row's menu, "Play next", puts the track right after the current one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class SongMenuAdapterTest {

    /**
     * Builds a queue entry whose title, id and resource URL all come from the given title, with no
     * service behind it; the final assertion relies on the entry's toString giving that title.
     */
    private static BrowseEntry track(String title) {
        Res res = new Res(new MimeType("audio", "x-wav"), 1L, "http://127.0.0.1/" + title);
        return new BrowseEntry(new MusicTrack(title, "2", title, "Artist", "Album", new PersonWithRole("Artist", "Performer"), res), (Service) null);
    }

    @Test
    public void playNextPutsTheTrackAfterTheCurrentOne() throws Exception {
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        // Waits for the playlist manager instead of reading it at once, so that the queue below is
        // never null.
        StandinRule.await(() -> app.getPlaylistManager() != null);
        PlaylistManager queue = app.getPlaylistManager();
        queue.addContentItems(Arrays.asList(track("a"), track("b"), track("c")), true);
        // Index 1 makes "b" the current track, so an insert after it belongs between "b" and "c".
        queue.setCurrentIndex(1);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SongMenuAdapter songs = new SongMenuAdapter(activity);
        songs.setItems(new ArrayList<>(Arrays.asList(track("x"))));
        // Clicking the row's handle dots is what opens the ActionBottomDialog, which ShadowDialog
        // then returns as the latest dialog.
        songs.getView(0, null, new FrameLayout(activity)).findViewById(R.id.music_item_handle_dots).performClick();
        ActionBottomDialog menu = (ActionBottomDialog) ShadowDialog.getLatestDialog();
        ListView actions = menu.findViewById(R.id.action_dialog_list);
        // Position 1 is the menu's second entry.
        actions.performItemClick(null, 1, 1);

        List<String> titles = new ArrayList<>();
        for (BrowseEntry entry : queue.getItems()) {
            titles.add(entry.toString());
        }
        // Traced: a, b (current), c with "x" played next gives a, b, x, c.
        assertEquals(Arrays.asList("a", "b", "x", "c"), titles);
    }
}
