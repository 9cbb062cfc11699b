package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job: the Airable home lists the services the catalogue offers for the picked output. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableServicesTest {
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void homeListsTheServices() throws Exception {
        StandinRule.host();
        AirableMusicServicesFragment home = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(
                AirableMusicServicesFragment.class, null, R.id.library, AirableMusicServicesFragment.MUSIC_SERVICES_TAG, true);
        new AirableMusicServicesPresenter(home).start();
        RecyclerView rows = home.getView().findViewById(R.id.music_services_rv);
        // The count must be exactly 3, so a longer list fails by timing out after 20 s rather than
        // at the assertion below.
        StandinRule.await(() -> rows.getAdapter().getItemCount() == 3);

        assertEquals(Arrays.asList("Radio", "Podcasts", "Melodia"), shownTexts(rows));
        assertEquals("127.0.0.1", server.standin.lastDevice);
    }

    /**
     * Measures the list at 1080 px wide and at most 4000 px high and lays it out, so that it
     * attaches child views for its items; only rows that fit in that height are read. A row counts
     * when it is VISIBLE and contains some non-empty TextView, and its first such text is taken,
     * in child order.
     */
    static List<String> shownTexts(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String text = firstText(row);
            if (row.getVisibility() == View.VISIBLE && text != null) {
                texts.add(text);
            }
        }
        return texts;
    }

    /**
     * Searches depth-first, parent before children. A TextView with empty text is passed over, so
     * a row that holds an empty subtitle ahead of "Radio" still yields "Radio". Returns null when
     * no TextView under the view has text.
     */
    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
