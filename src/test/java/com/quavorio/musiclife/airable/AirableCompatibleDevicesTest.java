/*
 * Checks that the streaming prompt's positive action opens the list of compatible devices. The
 * services home is opened first and set as the listener of an AirableDialogFragment, so the
 * prompt's action goes through the home's handler. After the tap, ServiceListFragment is looked up
 * by its companion TAG and its rows are read through AirableServicesTest.shownTexts. The main
 * looper is idled after the dialog is shown and again after the tap, since both the dialog and the
 * fragment change are posted rather than run at once.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.ui.AirableDialogFragment;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.airable.ui.ServiceListFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job: the streaming prompt of an output that cannot stream leads to the list of compatible devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableCompatibleDevicesTest {

    @Test
    public void promptOpensTheGroupedDeviceList() {
        FragmentActivity activity = StandinRule.host();
        AirableMusicServicesFragment home = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(
                AirableMusicServicesFragment.class, null, R.id.library, AirableMusicServicesFragment.MUSIC_SERVICES_TAG, true);
        AirableDialogFragment prompt = new AirableDialogFragment();
        // Without a listener the prompt's positive action has nothing to call, so the home is set
        // before the prompt is shown.
        prompt.setListener(home);
        prompt.show(activity.getSupportFragmentManager(), "airable dialog");
        // Idling runs the posted show, so getDialog returns the shown dialog with its views.
        shadowOf(Looper.getMainLooper()).idle();

        prompt.getDialog().findViewById(R.id.positive_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tag comes from the Kotlin companion object, hence Companion.getTAG().
        Fragment list = FragmentNavigator.getInstance().getFragmentManager().findFragmentByTag(ServiceListFragment.Companion.getTAG());
        RecyclerView rows = list.getView().findViewById(R.id.render_fragment_rv);
        List<String> texts = AirableServicesTest.shownTexts(rows);
        // The brand header comes first and the device names are listed after it, which is what
        // grouped means here.
        assertEquals("NORVALE", texts.get(0));
        assertTrue(texts.contains("NORVALE AVR10"));
        assertTrue(texts.contains("Tessaro"));
    }
}
