/*
 * Opens SettingsFragment through FragmentNavigator into an activity's content view, with
 * needFetchStatus set, and checks what it shows. A switch turned on must still be on in a fresh
 * activity. Reopening in the same activity must return the same visible fragment. The version line
 * must be built from the package's versionName and versionCode. The no-argument open builds a new
 * FragmentActivity each time, so anything seen again must come from stored state rather than from
 * the earlier fragment.
 */
package com.quavorio.musiclife.airable.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.navigation.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A setting switched on is stored and shown again when Settings opens as the library opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class SettingsFragmentTest {

    private SettingsFragment open() {
        return open(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    private SettingsFragment open(FragmentActivity activity) {
        // attach comes before openFragment so the navigator works on this activity. The tests read
        // the returned fragment's view straight away, so that view must already exist.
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
        // Clicks the row container, not the switch itself. The next open, in a new activity, can
        // only show the switch on if the value was stored.
        settings.getView().findViewById(R.id.ignore_articles_in_lists_container).performClick();

        SettingsFragment again = open();
        assertTrue(((Switch) again.getView().findViewById(R.id.setting_page_ignore_articles_in_lists_switch)).isChecked());
    }

    /** Settings opened again from the menu while it shows stays shown, not a blank screen. */
    @Test
    public void openingSettingsAgainKeepsItShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsFragment settings = open(activity);
        // Opening again returns the very same instance, so no second fragment replaces the one
        // shown.
        assertSame(settings, open(activity));
        assertTrue(settings.isVisible());
    }

    /** The version line shows the version that the package holds. */
    @Test
    public void versionLineShowsThePackagesVersion() {
        // The PackageInfo the shadow package manager hands out can be changed, so setting its
        // fields changes what the fragment reads when it opens.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // the manifest's version, then another one that the package holds
        assertEquals("4.0.0 1077", info.versionName + " " + info.versionCode);
        info.versionName = "4.0.1";
        info.versionCode = 1078;
        // Expected format "Version <versionName> (build <versionCode>)", here built from 4.0.1 and
        // 1078.
        assertEquals("Version 4.0.1 (build 1078)",
                ((TextView) open().getView().findViewById(R.id.build_version_tv)).getText().toString());
    }
}
