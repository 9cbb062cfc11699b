/*
 * Checks that a service hidden with its eye leaves the home's list and comes back once shown
 * again. The test starts the home's presenter, waits for the three services and reads the mode
 * button, which says "Show All". Each round taps the mode button to enter the edit view, toggles
 * the eye of the first row there and taps the mode button again to return. After the first round
 * Radio is missing, and after the second all three services show again.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: hide a service with its eye (in the "Show Favorites" edit view), then show it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableHideServiceTest {
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void hiddenServiceLeavesTheFavouritesViewUntilShownAgain() throws Exception {
        StandinRule.host();
        AirableMusicServicesFragment home = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(
                AirableMusicServicesFragment.class, null, R.id.library, AirableMusicServicesFragment.MUSIC_SERVICES_TAG, true);
        new AirableMusicServicesPresenter(home).start();
        RecyclerView rows = home.getView().findViewById(R.id.music_services_rv);
        TextView mode = home.getView().findViewById(R.id.show_hidden_tv);
        StandinRule.await(() -> rows.getAdapter().getItemCount() == 3);
        // The starting label says the home starts in the filtered view.
        assertEquals("Show All", mode.getText().toString());

        // The first tap enters the edit view, where the eyes are, and the second returns to the
        // filtered list.
        mode.performClick();
        toggleEye(rows, 0);
        mode.performClick();
        // Row 0 in the edit view was Radio, so hiding it leaves Podcasts and Melodia.
        assertEquals(Arrays.asList("Podcasts", "Melodia"), AirableServicesTest.shownTexts(rows));

        mode.performClick();
        // The edit view still lists the hidden Radio at row 0, so the same row is toggled to show
        // it again.
        toggleEye(rows, 0);
        mode.performClick();
        assertEquals(Arrays.asList("Radio", "Podcasts", "Melodia"), AirableServicesTest.shownTexts(rows));
    }

    /**
     * Reading the texts first lays out the rows, so getChildAt returns a bound row with its eye.
     */
    private static void toggleEye(RecyclerView rows, int row) {
        AirableServicesTest.shownTexts(rows);
        rows.getChildAt(row).findViewById(R.id.eyeslash_iv).performClick();
    }
}
