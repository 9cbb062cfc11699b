/*
 * Robolectric tests of the splash's terms gate, each launching it and advancing the main looper
 * four seconds so its delayed work has run. On a first run the legal dialog shows and nothing
 * starts until it is answered. Accepting stores LEGAL_PERSIST as true, starts the dashboard and
 * finishes the splash, while declining leaves the flag false and finishes without starting
 * anything. With the flag set beforehand, no dialog appears and the dashboard starts at once.
 */
package com.quavorio.musiclife.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quavorio.musiclife.cling.AppPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Without this the dialog or the next intent would not exist yet when the test looks for
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    @Test
    public void firstRunShowsTheLegalDialogAndAcceptingOpensTheDashboard() {
        SplashActivity activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // No activity starts while the dialog is still waiting for an answer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button's handler posted, such as starting the dashboard.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPrefs.getBoolean("LEGAL_PERSIST"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningClosesTheAppWithoutTheDashboard() {
        SplashActivity activity = launch().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPrefs.getBoolean("LEGAL_PERSIST"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedTermsGoStraightToTheDashboard() {
        AppPrefs.putBoolean("LEGAL_PERSIST", true);
        SplashActivity activity = launch().get();
        // No dialog is ever created when the terms are already accepted.
        assertNull(ShadowAlertDialog.getLatestDialog());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }
}
