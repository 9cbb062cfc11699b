package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.airable.ui.SearchFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.util.AirableNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: search a service with its search form; the results come as a list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableSearchTest {
    @Rule
    public StandinRule server = new StandinRule();
    @Rule
    public RendererRule output = new RendererRule();

    @Test
    public void searchFormLeadsToTheMatchingTracks() throws Exception {
        output.pick(StandinRule.host());
        AirableMusicService index = StandinRule.login(server);
        AirableMusicService searchEntry = index.getContent().getMusicServices().get(2);
        AirableNavigator.jumpToNextPage(searchEntry);
        // form() is looked up again on each poll, because the fragment only joins the manager when
        // the queued navigation runs on the main looper.
        StandinRule.await(() -> form() != null && form().getView() != null);

        ((EditText) form().getView().findViewById(R.id.airable_search_page_first_edt)).setText("dusk");
        form().getView().findViewById(R.id.airable_search_page_search_tv).performClick();
        String resultsUrl = server.standin.getBaseUrl() + "melodia/search/results?q=dusk&t=all";
        // If no fragment carries this tag, findFragmentByTag gives null and the test fails on
        // getView() below.
        AirableMusicServicesFragment results = (AirableMusicServicesFragment) FragmentNavigator.getInstance()
                .getFragmentManager().findFragmentByTag(AirableMusicServicesFragment.TAG + "_" + resultsUrl);
        RecyclerView rows = results.getView().findViewById(R.id.music_services_rv);
        // Waits until the results have rows, since the search answer arrives on the main looper
        // after the click.
        StandinRule.await(() -> rows.getAdapter().getItemCount() > 0);

        // Exactly one row with the text "Dusk" must show.
        assertEquals(Arrays.asList("Dusk"), AirableServicesTest.shownTexts(rows));
    }

    /**
     * Returns the first SearchFragment among the navigator's fragments, or null while none has
     * been added.
     */
    private static SearchFragment form() {
        for (Fragment f : FragmentNavigator.getInstance().getFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                return (SearchFragment) f;
            }
        }
        return null;
    }
}
