package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.AddToPlaylistFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;

/** Job: add a track to one of the service's playlists from its action sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableAddToPlaylistTest {
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void trackGoesIntoThePickedPlaylist() throws Exception {
        RecyclerView rows = AirableActionSheetTest.openTrackList(server, "Dusk");
        // a fourth playlist, made as adding to a new name makes one
        new URL(server.standin.getBaseUrl() + "melodia/playlist/insert?item=cs1&playlist=Evening").openStream().close();
        rows.getChildAt(0).findViewById(R.id.airable_music_service_playlists_item_handle_dots).performClick();
        ListView actions = ((ActionBottomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.action_dialog_list);
        // Position 1 is the second entry of the action list, the one that opens the add form.
        actions.performItemClick(actions, 1, 1);
        String formTag = AddToPlaylistFragment.TAG + "_" + server.standin.getBaseUrl() + "melodia/playlist/insert?item=cs2";
        // The fragment is added before its view exists, so the wait checks both, and form
        // re-queries the manager on each try.
        StandinRule.await(() -> form(formTag) != null && form(formTag).getView() != null);

        // the wheel: the fourth playlist, after the catalogue's three
        form(formTag).getView().findViewById(R.id.airable_add_to_playlist_name_tv).performClick();
        // The tap only queues the wheel dialog, so the main looper is idled before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(wheel).getView()).setValue(3);
        wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the picked name reach the form before Add is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        form(formTag).getView().findViewById(R.id.airable_add_to_playlist_add_tv).performClick();
        StandinRule.await(() -> "Dusk added to Evening".equals(ShadowToast.getTextOfLatestToast()));

        // The order follows the calls: cs1 from the direct insert, then cs2 from the form.
        assertEquals(Arrays.asList("cs1", "cs2"), server.standin.playlistTracks("pl4"));
        // The other playlist still holds two tracks, so the form wrote only to the picked
        // playlist.
        assertEquals(2, server.standin.playlistTracks("morningmix").size());
    }

    /**
     * Returns null until the fragment has been added under that tag, which the await above relies
     * on.
     */
    private static Fragment form(String tag) {
        return FragmentNavigator.getInstance().getFragmentManager().findFragmentByTag(tag);
    }
}
