/*
 * Checks that an album added to the home screen, and an album played, both appear on the home. The
 * test opens the album page, opens its action menu through the same event the title bar's dots
 * post, picks "Add to Home Screen" and plays the first track on the picked renderer. It then
 * empties AirableItem's favourites and favourite-albums lists and opens the home with a fresh
 * presenter. With those lists emptied, whatever the favourites and recent rows show has to come
 * from the presenter's start.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.ui.AirableAlbumFragment;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.cling.AirableItem;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;
import com.quavorio.musiclife.util.AirableNavigator;

import com.quavorio.musiclife.TestMusicLifeApplication;
import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job: an album put on the home screen, and an album played, show in the home's favourites and recent rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableFavouritesTest {
    @Rule
    public StandinRule server = new StandinRule();
    @Rule
    public RendererRule output = new RendererRule();

    @Test
    public void homeScreenAndPlayedAlbumsShowOnTheHome() throws Exception {
        FragmentActivity activity = StandinRule.host();
        // The output is picked before playback, so the play tap has a renderer to send to.
        output.pick(activity);
        StandinRule.login(server);
        AirableMusicService album = new AirableMusicService();
        album.setId(Arrays.asList("melodia", "album", "paperboats"));
        album.setTitle("Paper Boats");
        album.setUrl(server.standin.getBaseUrl() + "melodia/album/paperboats");
        AirableNavigator.jumpToNextPage(album);
        AirableAlbumFragment page = (AirableAlbumFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableAlbumFragment.TAG + "_" + album.getUrl());
        RecyclerView tracks = page.getView().findViewById(R.id.album_music_list_rv);
        // More than two items means the album's tracks have arrived, not just the top of the page.
        StandinRule.await(() -> tracks.getAdapter().getItemCount() > 2);

        // Posting the event opens the action dialog that the title bar's "..." would open.
        EventBus.getDefault().post(new ActionsDialogEvent(ActionsDialogEvent.EventType.ShowActionsDialogEvent));
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_list);
        // The label is checked before the click, so position 1 is known to be the home-screen
        // action.
        assertEquals("Add to Home Screen", actions.getAdapter().getItem(1));
        actions.performItemClick(actions, 1, 1);
        // Laying the rows out first makes getChildAt(0) return a bound row.
        AirableServicesTest.shownTexts(tracks);
        tracks.getChildAt(0).findViewById(R.id.airable_album_page_play_now_tv).performClick();
        // The renderer's current URI ending in pb1.wav shows the first track reached the output,
        // which is what puts the album among recent items.
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/pb1.wav"));

        // Emptying the static lists leaves nothing in memory from the steps above for the home to
        // reuse.
        AirableItem.setFavourites(new java.util.ArrayList<>());
        AirableItem.setFavouriteAlbums(new java.util.ArrayList<>());
        AirableMusicServicesFragment home = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(
                AirableMusicServicesFragment.class, null, R.id.library, AirableMusicServicesFragment.MUSIC_SERVICES_TAG, true);
        // start asks for the home's content, including both rows.
        new AirableMusicServicesPresenter(home).start();
        RecyclerView favourites = home.getView().findViewById(R.id.favorites_songs_recyclerview);
        RecyclerView recent = home.getView().findViewById(R.id.recent_songs_recyclerview);
        // Both adapters being set means the presenter has filled both rows.
        StandinRule.await(() -> favourites.getAdapter() != null && recent.getAdapter() != null);

        assertEquals(Arrays.asList("Paper Boats"), AirableServicesTest.shownTexts(favourites));
        assertEquals(Arrays.asList("Paper Boats"), AirableServicesTest.shownTexts(recent));
    }
}
