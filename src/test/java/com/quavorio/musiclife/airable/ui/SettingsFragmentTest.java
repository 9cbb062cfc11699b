package com.quavorio.musiclife.airable.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.navigation.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 9: a setting switched on is stored and shown again when Settings opens as the library opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class SettingsFragmentTest {

    private SettingsFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentNavigator.getInstance().attach(activity);
        Bundle args = new Bundle();
        args.putBoolean("needFetchStatus", true);
        return (SettingsFragment) FragmentNavigator.getInstance().openFragment(SettingsFragment.class, args,
                android.R.id.content, SettingsFragment.TAG, false);
    }

    @Test
    public void ignoreArticlesIsStoredAndShownAgain() {
        SettingsFragment settings = open();
        assertFalse(((Switch) settings.getView().findViewById(R.id.setting_page_ignore_articles_in_lists_switch)).isChecked());
        settings.getView().findViewById(R.id.ignore_articles_in_lists_container).performClick();

        SettingsFragment again = open();
        assertTrue(((Switch) again.getView().findViewById(R.id.setting_page_ignore_articles_in_lists_switch)).isChecked());
    }
}
