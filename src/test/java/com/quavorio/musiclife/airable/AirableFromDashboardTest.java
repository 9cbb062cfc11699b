package com.quavorio.musiclife.airable;

import static com.quavorio.musiclife.ui.activity.DashboardActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.ui.activity.SplashActivity;
import com.wireme.activity.RenderDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import standin.upnp.StandinDevices;

/**
 * Job: open the Airable home from the dashboard and see the services. Picking a supported output
 * in the dashboard's output list opens the home for that output (its address goes to the server).
 */
@RunWith(RobolectricTestRunner.class)
public class AirableFromDashboardTest {
    @Rule
    public StandinRule server = new StandinRule();
    /**
     * Started in setUp and stopped in tearDown.
     */
    private StandinDevices devices;
    private String outputAddress;
    /**
     * Stays null if the test fails before the dashboard is built, and tearDown checks for that.
     */
    private ActivityController<DashboardActivity> dashboardController;

    @Before
    public void setUp() throws Exception {
        // an address of its own, so the one the server is given can only come from the picked output
        outputAddress = "127.0.0." + ThreadLocalRandom.current().nextInt(20, 250);
        // The friendly name "Living Room" is the text the test later waits for in both the render
        // list and the output list.
        devices = StandinDevices.start(InetAddress.getByName(outputAddress), 0, 0, "Living Room", "NORVALE AVR20");
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
        // Emptying the render list means the wait below can only be met by a device found during
        // this test.
        ClingConfig.clearRenders();
        ClingConfig.castItemSelected = false;
        AppPrefs.putBoolean("LEGAL_PERSIST", true);
        // as the settings switch does: the stand-in's maker is not the app's
        AppPrefs.putBoolean("ShowThrirdPartyUPNPDevices", true);
    }

    @After
    public void tearDown() {
        if (dashboardController != null) {
            // The activity is taken down through pause, stop and destroy in lifecycle order.
            dashboardController.pause().stop().destroy();
        }
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }

    @Test
    public void pickingTheOutputOpensTheHomeWithItsServices() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by four seconds runs the splash screen's posted work, after
        // which it has started its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building the dashboard from the splash screen's own intent keeps whatever extras it
        // passes.
        dashboardController = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        DashboardActivity dashboard = dashboardController.get();
        StandinRule.await(() -> {
            // Iterates a copy so renders added by discovery while the loop runs cannot disturb it.
            for (RenderDevice render : new ArrayList<>(ClingConfig.renderItems)) {
                if ("Living Room".equals(render.getDevice().getDetails().getFriendlyName())) {
                    return true;
                }
            }
            return false;
        });

        // the output list of the dashboard's library: the row of the found output
        assertTrue("the output is listed", idleUntil(() -> find(layout(dashboard), "Living Room") != null));
        find(layout(dashboard), "Living Room").performClick();

        // Three adapter items is the full service list; the assert below then checks their order.
        StandinRule.await(() -> {
            Fragment home = dashboard.getSupportFragmentManager().findFragmentByTag(AirableMusicServicesFragment.MUSIC_SERVICES_TAG);
            return home != null && home.getView() != null
                    && ((RecyclerView) home.getView().findViewById(R.id.music_services_rv)).getAdapter() != null
                    && ((RecyclerView) home.getView().findViewById(R.id.music_services_rv)).getAdapter().getItemCount() == 3;
        });
        Fragment home = dashboard.getSupportFragmentManager().findFragmentByTag(AirableMusicServicesFragment.MUSIC_SERVICES_TAG);
        assertEquals(Arrays.asList("Radio", "Podcasts", "Melodia"),
                AirableServicesTest.shownTexts(home.getView().findViewById(R.id.music_services_rv)));
        // The address is random per run, so a match shows it came from the picked output and not
        // from a fixed value.
        assertEquals(outputAddress, server.standin.lastDevice);

        // a wrong password, then back home: the home shows its services again and opens the form again
        tap(dashboard, "Melodia");
        StandinRule.await(() -> AirableLoginTest.loginForm() != null && AirableLoginTest.loginForm().getView() != null);
        AirableLoginTest.submit("demo", "wrong");
        StandinRule.await(() -> find(layout(dashboard), "Wrong user name or password") != null);
        // Presses back at most twice, stopping as soon as the Melodia row is visible, and idles a
        // second after each press.
        for (int i = 0; i < 2 && find(layout(dashboard), "Melodia") == null; i++) {
            dashboard.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        tap(dashboard, "Melodia");
        // "Log in" showing again means the service row opens the form even after the failed
        // attempt.
        StandinRule.await(() -> find(layout(dashboard), "Log in") != null);
    }

    /**
     * Asserts the text shows, then climbs from the text view to the first ancestor with a click
     * listener, which is the row, clicks it and idles one second.
     */
    private static void tap(DashboardActivity dashboard, String text) {
        assertTrue(text + " shows", idleUntil(() -> find(layout(dashboard), text) != null));
        View view = find(layout(dashboard), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Measures and lays out the library view at 1080 by 5000 pixels so its lists bind enough rows
     * for find to see; callers call it before each search so newly arrived rows are included.
     */
    private static View layout(DashboardActivity dashboard) {
        View root = dashboard.findViewById(R.id.library);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return root;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * argument exactly. Any view that is not VISIBLE ends the search for its whole subtree, so
     * text inside hidden or gone containers is never found.
     */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
