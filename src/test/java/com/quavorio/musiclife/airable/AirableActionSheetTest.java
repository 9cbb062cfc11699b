/*
 * Checks a track's action sheet in an Airable list page backed by StandinRule's server.
 * openTrackList logs in and builds a search-results page for the query, then opens it through
 * AirableNavigator. It finds the fragment by its tag and waits until its RecyclerView shows rows.
 * The test then opens the first row's sheet and checks the two actions in order. It picks the
 * first action and waits for the toast that reports it.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job: a track's action sheet lists the service's actions and runs the picked one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableActionSheetTest {
    /**
     * Each test gets this server; openTrackList builds the page URL from its base URL.
     */
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void pickedActionRunsAndItsNoticeShows() throws Exception {
        // The query "Dusk" makes the first row the Dusk track, whose title the final toast names.
        RecyclerView rows = openTrackList(server, "Dusk");
        View dots = rows.getChildAt(0).findViewById(R.id.airable_music_service_playlists_item_handle_dots);
        // The dots must be visible, or the click below could not stand for a user opening the
        // sheet.
        assertEquals(View.VISIBLE, dots.getVisibility());
        dots.performClick();

        ActionBottomDialog sheet = (ActionBottomDialog) ShadowDialog.getLatestDialog();
        ListView actions = sheet.findViewById(R.id.action_dialog_list);
        assertEquals("Add to favourites", actions.getAdapter().getItem(0));
        assertEquals("Add to playlist", actions.getAdapter().getItem(1));
        // Position 0 picks "Add to favourites", the first entry checked above.
        actions.performItemClick(actions, 0, 0);
        // The notice appears only after the action completes, so the test waits for any toast
        // before comparing its text.
        StandinRule.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Dusk added to favourites", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in and opens the search results for the query as the app opens a list page. */
    static RecyclerView openTrackList(StandinRule server, String query) throws Exception {
        // Both steps run before navigation, since the list page is fetched from the server.
        StandinRule.host();
        StandinRule.login(server);
        AirableMusicService results = new AirableMusicService();
        results.setId(Arrays.asList("melodia", "listing", "search"));
        results.setTitle("Search");
        // For "Dusk" this gives the base URL followed by "melodia/search/results?q=Dusk&t=tracks".
        results.setUrl(server.standin.getBaseUrl() + "melodia/search/results?q=" + query + "&t=tracks");
        AirableNavigator.jumpToNextPage(results);
        // The tag is the fragment's TAG, an underscore and the page URL, so the lookup must use
        // the same URL set on results.
        AirableMusicServicesFragment list = (AirableMusicServicesFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableMusicServicesFragment.TAG + "_" + results.getUrl());
        // The fragment's view exists only after the page is shown, so the test waits before
        // searching it.
        StandinRule.await(() -> list.getView() != null);
        RecyclerView rows = list.getView().findViewById(R.id.music_services_rv);
        // Waits for at least one row, which the test needs when it reads getChildAt(0).
        StandinRule.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        AirableServicesTest.shownTexts(rows);
        return rows;
    }
}
