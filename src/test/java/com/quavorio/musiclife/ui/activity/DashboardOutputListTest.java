/*
 * Robolectric tests of the now-playing panel's output popup, driven against devices that
 * StandinDevices serves on the loopback address. setUp starts those devices, points the UPnP
 * search at them through system properties and resets the static ClingConfig and AppPrefs state,
 * and tearDown undoes it, so no test sees another's discoveries or Cast session. Each test reaches
 * the dashboard through the splash with the terms already accepted, polls until
 * ClingConfig.renderItems holds the expected friendly names, then opens the popup and reads the
 * visible names of its phone, UPnP and Google Cast lists. The first test also casts a queue
 * through PlayerController and watches its size in the Cast session's media status.
 */
package com.quavorio.musiclife.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quavorio.musiclife.ui.activity.DashboardActivityTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.adapter.PlaylistAdapter;
import com.quavorio.musiclife.airable.StandinRule;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.MusicTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.seamless.util.MimeType;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.upnp.StandinDevices;

/** The now-playing panel's output list, with stand-in renderers and a Cast route about. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DashboardOutputListTest {
    private StandinDevices devices;
    private StandinDevices speaker;

    @Before
    public void setUp() throws Exception {
        // The devices are started first because the search-hosts property below needs their
        // getSearchHost().
        devices = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Model");
        System.setProperty("upnp.multicast", "false");
        // The second test widens this to a comma-joined list of two hosts.
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
        // This route name is the single entry the first test expects in the Google Cast list.
        System.setProperty("cast.standin.route", "Kitchen");
        // ClingConfig state is static and outlives a test, so found renderers and the Cast flag
        // are cleared before each run.
        ClingConfig.clearRenders();
        ClingConfig.castItemSelected = false;
        // With this set, the splash skips the terms dialog and goes straight to the dashboard, as
        // SplashActivityTest shows; dashboard() depends on that.
        AppPrefs.putBoolean("LEGAL_PERSIST", true);
        // Third-party devices are shown by default here; only the second test hides them.
        AppPrefs.putBoolean("ShowThrirdPartyUPNPDevices", true);
    }

    @After
    public void tearDown() {
        // Passing true also stops casting, so the next test starts without a live Cast session or
        // queue.
        CastContext.getSharedInstance().getSessionManager().endCurrentSession(true);
        devices.stop();
        // speaker is only started by the second test and stays null otherwise.
        if (speaker != null) speaker.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
        System.clearProperty("cast.standin.route");
    }

    @Test
    public void listsPhoneRendererAndCastRoutePicksTheRouteAndLeavesIt() {
        DashboardActivity dashboard = dashboard();
        // idleUntil comes from DashboardActivityTest; the wait ends only once UPnP discovery has
        // found the renderer and at least one Cast route display exists.
        assertTrue("the search lists the stand-in renderer and the Cast route", idleUntil(() -> found("Standin Renderer")
                && ClingConfig.routeInfoDisplays != null && !ClingConfig.routeInfoDisplays.isEmpty()));

        View popup = outputList(dashboard);
        // The phone list's first row is this device, named by Build.MODEL.
        assertEquals(Build.MODEL, shownNames(popup.findViewById(R.id.render_list)).get(0));
        // the stand-in's media server is no output
        assertEquals(List.of("Standin Renderer"), shownNames(popup.findViewById(R.id.upnp_render_list)));
        ListView cast = popup.findViewById(R.id.google_cast_render_list);
        assertEquals(List.of("Kitchen"), shownNames(cast));

        // Position 0 is Kitchen, the only Cast row; the label then changes once the selection is
        // handled.
        cast.performItemClick(null, 0, 0);
        idleUntil(() -> "Kitchen".contentEquals(((TextView) dashboard.findViewById(R.id.current_device_name)).getText()));
        assertEquals(2, ClingConfig.getDeviceType());
        assertEquals("Kitchen", ((TextView) dashboard.findViewById(R.id.current_device_name)).getText().toString());
        // nothing plays yet: the button offers play
        ImageView play = dashboard.findViewById(R.id.paly);
        // The drawable's source resource id shows which icon the play button holds.
        assertEquals(R.mipmap.play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // a queue cast there, as the play actions start it: Clear in the queue panel empties it on the device
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        app.getPlaylistManager().addContentItems(List.of(track("a"), track("b"), track("c")), true);
        app.getPlayerController().startCastQueue(app.getPlaylistManager().getItems());
        // Three tracks go into the playlist and then to the Cast queue; the media status must
        // report all three before rows are edited.
        assertTrue(idleUntil(() -> castQueueSize() == 3));
        // After one row is removed there, Clear still empties the device's queue
        RecyclerView rows = dashboard.findViewById(R.id.now_play_recycler_view);
        // The adapter has to show all three rows first, or removeItem(1) could hit the wrong row.
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        ((PlaylistAdapter) rows.getAdapter()).removeItem(1);
        assertTrue(idleUntil(() -> castQueueSize() == 2));
        dashboard.findViewById(R.id.clear).performClick();
        // Idling lets the confirm dialog appear before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action).performClick();
        assertTrue("the Cast queue is empty", idleUntil(() -> castQueueSize() == 0));

        // picking this phone while on Cast makes it the output
        ListView phone = outputList(dashboard).findViewById(R.id.render_list);
        phone.performItemClick(null, 0, 0);
        // Both conditions are awaited because the toast and the route reset can arrive on separate
        // looper turns.
        idleUntil(() -> ("Connected to " + Build.MODEL).equals(ShadowToast.getTextOfLatestToast())
                && ClingConfig.getCurrentRouteInfo() == null);
        assertEquals("Connected to " + Build.MODEL, ShadowToast.getTextOfLatestToast());
        assertNull(ClingConfig.getCurrentRouteInfo());
    }

    private static BrowseEntry track(String id) {
        // For id "a" this gives an audio/mpeg resource with size 1000, duration 0:03:00, bitrate
        // 128000 and a URL ending in a.mp3.
        Res res = new Res(new MimeType("audio", "mpeg"), 1000L, "0:03:00", 128000L, "http://127.0.0.1:8080/" + id + ".mp3");
        // The null is cast to Service so the compiler picks that constructor overload.
        return new BrowseEntry(new MusicTrack(id, "album", id, "Band", "Album", "Band", res), (Service) null);
    }

    /**
     * Gives -1 when there is no session or no media status yet, so a wait for 0 cannot pass before
     * a queue exists.
     */
    private static int castQueueSize() {
        CastSession session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        MediaStatus status = session == null ? null : session.getRemoteMediaClient().getMediaStatus();
        return status == null ? -1 : status.getQueueItemCount();
    }

    @Test
    public void theMakersSpeakerIsListedWithThirdPartyDevicesHidden() throws Exception {
        // The extra arguments give this device other identity details than the renderer, and it is
        // the one that stays visible with third-party devices hidden.
        speaker = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Speaker", "NORVALE", "NORVALE SA30");
        System.setProperty("upnp.search.hosts", devices.getSearchHost() + "," + speaker.getSearchHost());
        // Hiding third-party devices must leave the speaker listed but drop the renderer from the
        // UPnP list.
        AppPrefs.putBoolean("ShowThrirdPartyUPNPDevices", false);
        DashboardActivity dashboard = dashboard();
        StandinRule.await(() -> found("Standin Renderer") && found("Standin Speaker"));

        assertEquals(List.of("Standin Speaker"), shownNames(outputList(dashboard).findViewById(R.id.upnp_render_list)));
    }

    /** The launcher's splash, with the terms accepted, starts the dashboard. */
    private static DashboardActivity dashboard() {
        // The paused looper is advanced four seconds so the splash's delayed start can run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The dashboard is built from the intent the splash sent, so it gets the same extras a
        // real launch would.
        return Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
    }

    /** Opens the output list from the now-playing panel. */
    private static View outputList(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.select_render_layout).performClick();
        // One second of looper time lets the popup be shown before it is read from the application
        // shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean found(String name) {
        // Iterating a copy keeps the loop steady if renderItems changes while the test polls it.
        for (RenderDevice render : new ArrayList<>(ClingConfig.renderItems)) {
            if (name.equals(render.getDevice().getDetails().getFriendlyName())) return true;
        }
        return false;
    }

    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row view is built for each position, and rows whose name view is not visible
            // are skipped, so fewer names than adapter rows can come back.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.render_device_name);
            if (name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
        }
        return names;
    }
}
