package com.quavorio.musiclife.airable.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.WireUpnpService;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.seamless.util.MimeType;

import java.util.Arrays;

/** Issue 9: the queue saved under a name is listed, reopens with its tracks, and is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class SavedPlaylistTest {

    private static BrowseEntry track(String title) {
        Res res = new Res(new MimeType("audio", "x-wav"), 1L, "http://127.0.0.1/" + title);
        return new BrowseEntry(new MusicTrack(title, "2", title, "Artist", "Album", new PersonWithRole("Artist", "Performer"), res), (Service) null);
    }

    @Test
    public void saveListReopenAndDelete() throws Exception {
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        for (int i = 0; i < 100 && (app.getPlaylistManager() == null || app.getMediaServer() == null); i++) {
            Thread.sleep(20);
        }
        // The UPnP service the dashboard binds (no network search here), as Android would hand it over.
        System.setProperty("upnp.multicast", "false");
        Intent upnp = new Intent(app, WireUpnpService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upnp, upnp.getComponent(),
                Robolectric.buildService(WireUpnpService.class).create().get().onBind(upnp));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        PlaylistManager queue = app.getPlaylistManager();
        queue.addContentItems(Arrays.asList(track("One"), track("Two")), true);

        // Save: the name dialog hands the name to the dashboard.
        SavedPlaylistNameDialog nameDialog = new SavedPlaylistNameDialog();
        nameDialog.show(dashboard.getSupportFragmentManager(), "name");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) nameDialog.getDialog().findViewById(R.id.edit_save_playlist_text)).setText("Road trip");
        nameDialog.getDialog().findViewById(R.id.save_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // List.
        SavedPlaylistFragment saved = (SavedPlaylistFragment) FragmentNavigator.getInstance().openFragment(
                SavedPlaylistFragment.class, null, R.id.library, "SavedPlaylistFragment", true);
        ListView rows = saved.getView().findViewById(R.id.saved_content_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);

        // Reopen.
        row.findViewById(R.id.item_line_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SavedPlaylistItemFragment opened = (SavedPlaylistItemFragment) dashboard.getSupportFragmentManager()
                .findFragmentById(R.id.library);
        ListView tracks = opened.getView().findViewById(R.id.content_saveplaylist_List);
        assertEquals(2, tracks.getAdapter().getCount());
        assertEquals("One", tracks.getAdapter().getItem(0).toString());

        // Delete.
        assertTrue(queue.getSavedPlaylistNames().contains("Road trip"));
        row.findViewById(R.id.tv_delete).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(queue.getSavedPlaylistNames().contains("Road trip"));
        System.clearProperty("upnp.multicast");
    }
}
