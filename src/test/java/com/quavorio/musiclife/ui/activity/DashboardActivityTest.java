/*
 * Runs the app from SplashActivity into DashboardActivity under Robolectric with a paused main
 * looper, with StandinDevices on loopback found by a unicast search. setUp resets ClingConfig's
 * static render list and cast flag, and sets the preferences that let the splash go straight on
 * and list third-party renderers. Helper methods repeat the user's steps: starting from the
 * launcher, picking the renderer in the output popup, and tapping a track in the queue panel. The
 * tests then check the renderer's transport state and URI through the devices, and the app's state
 * through MusicLifeApplication. idleUntil pumps the main looper in real time, because device
 * replies arrive on other threads.
 */
package com.quavorio.musiclife.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.LibraryFragment;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.util.AppUtils;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.upnp.StandinDevices;

/** The start reaches the dashboard, an output is picked there and played on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DashboardActivityTest {
    private StandinDevices devices;

    @Before
    public void setUp() throws Exception {
        devices = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Model");
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
        // ClingConfig's state is static, so a renderer or cast choice from an earlier test would
        // carry over without this reset.
        ClingConfig.clearRenders();
        ClingConfig.castItemSelected = false;
        // as the legal dialog does when its terms are accepted
        AppPrefs.putBoolean("LEGAL_PERSIST", true);
        // as the settings switch does: the stand-in is a third-party renderer
        AppPrefs.putBoolean("ShowThrirdPartyUPNPDevices", true);
    }

    @After
    public void tearDown() {
        // The render list is not cleared here; setUp clears it before the next test instead.
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }

    @Test
    public void launcherReachesTheDashboardWhichListsTheStandinRenderer() {
        DashboardActivity dashboard = startFromLauncher().get();

        assertTrue(dashboard.getSupportFragmentManager().findFragmentByTag("LibraryFragment") instanceof LibraryFragment);
        assertNotNull(MusicLifeApplication.getInstance().getPlayerController());
        // The renderer is found by its friendly name once discovery has added it to
        // ClingConfig.renderItems.
        assertTrue("the search lists the stand-in renderer", idleUntil(() -> renderer() != null));
        // Row 0 is expected to hold a device of type "MediaDevice", not the renderer found above.
        assertEquals("MediaDevice", ClingConfig.renderItems.get(0).getDevice().getType().getType());
        // contains is given a new RenderDevice, so this check depends on RenderDevice equality,
        // not on the same object.
        assertTrue("the phone's own server is listed among the sources", idleUntil(() -> ClingConfig.renderItems.contains(
                new RenderDevice(MusicLifeApplication.getInstance().getMediaServer().getDevice()))));
    }

    @Test
    public void pickingTheStandinRendererMakesItTheOutput() {
        DashboardActivity dashboard = startFromLauncher().get();
        assertTrue(idleUntil(() -> renderer() != null));

        pickRenderer(dashboard);

        assertEquals("Standin Renderer", ClingConfig.getCurrentDevice().getDetails().getFriendlyName());
        // Picking from the UPnP list is expected to set device type 1.
        assertEquals(1, ClingConfig.getDeviceType());
    }

    @Test
    public void playPauseAndNextDriveThePickedRenderer() {
        ActivityController<DashboardActivity> controller = startFromLauncher();
        DashboardActivity dashboard = controller.get();
        assertTrue(idleUntil(() -> renderer() != null));
        pickRenderer(dashboard);
        PlaylistManager queue = MusicLifeApplication.getInstance().getPlaylistManager();
        // Queues track-1 to track-3 with titles "Track 1" to "Track 3", then sends one change
        // notice for all three.
        for (int i = 1; i <= 3; i++) {
            queue.addContentItem(track(i), false);
        }
        queue.notifyPlaylistChanged();
        idle();

        // a tap on the second queued track plays it on the renderer
        tapQueued(dashboard, 1);
        MediaPlayerController player = MusicLifeApplication.getInstance().getPlayerController();
        // Both sides must agree: the renderer reports PLAYING while the controller reports playing
        // and not paused.
        assertTrue(idleUntil(() -> "PLAYING".equals(devices.getRenderer().getTransportState()) && player.isPlaying()
                && !player.isPaused()));
        assertEquals(devices.getServer().trackUrl("track-2"), devices.getRenderer().getCurrentUri());

        View play = dashboard.findViewById(R.id.paly);
        // The same button toggles: this first click pauses the renderer and the second resumes it.
        play.performClick();
        assertTrue(idleUntil(() -> "PAUSED_PLAYBACK".equals(devices.getRenderer().getTransportState()) && player.isPaused()));
        play.performClick();
        assertTrue(idleUntil(() -> "PLAYING".equals(devices.getRenderer().getTransportState()) && !player.isPaused()));

        // Moves from track-2 to track-3.
        dashboard.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> devices.getServer().trackUrl("track-3").equals(devices.getRenderer().getCurrentUri())));

        // leaving the screen while the renderer plays arms the alarm that moves on to the next track
        long stoppedAt = System.currentTimeMillis();
        controller.pause().stop();
        // Reads the next alarm the activity set on stop and checks three things: that its
        // PendingIntent targets OnAlarmReceiver, that it is immutable, and that it is not due too
        // soon.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(dashboard.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm();
        assertEquals(DashboardActivity.OnAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertTrue("about a second ahead", alarm.triggerAtTime >= stoppedAt + 1000);

        // the screen torn down while the renderer plays, as on a rotation, takes its fragments down too
        LibraryFragment library = (LibraryFragment) dashboard.getSupportFragmentManager().findFragmentByTag("LibraryFragment");
        // Destroying the activity must also remove the library fragment, so isAdded turns false.
        controller.destroy();
        assertFalse(library.isAdded());
    }

    @Test
    public void leavingTheDashboardBeforeItsServiceConnectsStopsCleanly() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash gets the same four seconds of looper time as in startFromLauncher, so it has
        // started the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // the UPnP service's connection is still on its way
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(splash).getNextStartedActivity()).create().start().resume();
        assertNull(MusicLifeApplication.getInstance().getPlayerController());

        // The test passes as long as pausing and stopping without a connection does not throw.
        controller.pause().stop();
    }

    @Test
    public void theQueuePanelListsSelectsAndDeletesEntries() {
        DashboardActivity dashboard = startFromLauncher().get();
        PlaylistManager queue = MusicLifeApplication.getInstance().getPlaylistManager();
        for (int i = 1; i <= 3; i++) {
            queue.addContentItem(track(i), false);
        }
        queue.notifyPlaylistChanged();
        idle();
        // Opens the queue panel, whose adapter must show all three queued entries.
        dashboard.findViewById(R.id.now_play_list).performClick();
        RecyclerView list = dashboard.findViewById(R.id.now_play_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        // Edit mode makes a row tap select it for the delete button instead of playing it.
        dashboard.findViewById(R.id.edit).performClick();
        // RecyclerView creates view holders only after measure and layout, so without these the
        // lookup by position returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Selects row 0, "Track 1". After the delete, "Track 2" moves to index 0 and both the
        // queue and the adapter hold two entries.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        dashboard.findViewById(R.id.delete_btn).performClick();
        idle();

        assertEquals(2, queue.getItemCount());
        assertEquals("Track 2", queue.getItemAt(0).getItem().getTitle());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A track in a format the renderer refuses is sent to it once more, and then no more. */
    @Test
    public void aTrackTheRendererRefusesIsSentOnceMoreOnly() throws Exception {
        DashboardActivity dashboard = startFromLauncher().get();
        assertTrue(idleUntil(() -> renderer() != null));
        pickRenderer(dashboard);
        PlaylistManager queue = MusicLifeApplication.getInstance().getPlaylistManager();
        queue.addContentItem(track(1), false);
        // track-9 carries an audio/ogg protocol info, while track() uses audio/wav. track-9 is the
        // entry that position 1 taps below.
        queue.addContentItem(new BrowseEntry(new MusicTrack("track-9", "album-1", "Track 9", "Standin Band", "Loopback Sessions",
                "Standin Band", new Res(new ProtocolInfo("http-get:*:audio/ogg:*"), null, "0:00:30", null,
                        devices.getServer().trackUrl("track-9"))), (org.fourthline.cling.model.meta.Service) null), false);
        queue.notifyPlaylistChanged();
        idle();

        tapQueued(dashboard, 1);
        // Waits until the renderer has had at least two URI requests, the first send and one
        // retry.
        assertTrue(idleUntil(() -> devices.getRenderer().getUriRequests() >= 2));
        // Two more seconds of real time pass, and the count must still be exactly two.
        Thread.sleep(2000);
        assertEquals(2, devices.getRenderer().getUriRequests());
    }

    /** Started on a stored renderer, the dashboard binds the UPnP service; its entrances unbind it once. */
    @Test
    public void theUpnpServiceBoundForAStoredRendererIsUnboundOnce() {
        // Together these act as a stored renderer choice of device type 1, which makes the
        // dashboard bind the UPnP service at start.
        AppPrefs.putBoolean("isfirstimecalled", true);
        AppUtils.saveDeviceType(1);
        ActivityController<DashboardActivity> controller = startFromLauncher();
        // Called twice on purpose: the second call must not unbind again, so exactly one unbound
        // connection is recorded.
        controller.get().stopUpnpScan();
        controller.get().stopUpnpScan();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        controller.pause().stop().destroy();
        // the entrance to the renderer's music services stays pending, in a static the next test would see
        DashboardActivity.airableEntrancePending = false;
    }

    /** The launcher's splash, with the terms accepted, starts the dashboard. */
    private ActivityController<DashboardActivity> startFromLauncher() {
        // The splash runs first, as from the launcher, and four seconds of looper time let its
        // posted work start the next activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard is built from the very intent the splash started, so its extras and
        // component match a real launch.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        idle();
        return dashboard;
    }

    /** Opens the queue panel and taps the queued track at this position. */
    private static void tapQueued(DashboardActivity dashboard, int position) {
        // Opens the queue panel, then lays out its list so that row views exist before the tap.
        dashboard.findViewById(R.id.now_play_list).performClick();
        RecyclerView list = dashboard.findViewById(R.id.now_play_recycler_view);
        // A 1000 by 2000 pixel layout gives room for the rows the tests tap, without a real
        // window.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the output list from the now-playing panel and taps the stand-in renderer. */
    private void pickRenderer(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.select_render_layout).performClick();
        idle();
        // The output list is shown in a popup, so it is reached through the latest PopupWindow and
        // not through the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView upnp = popup.getContentView().findViewById(R.id.upnp_render_list);
        // Stays -1 if no row holds the renderer. Rows are matched by identity with the Device that
        // renderer() returns.
        int row = -1;
        for (int i = 0; i < upnp.getAdapter().getCount(); i++) {
            if (((RenderDevice) upnp.getAdapter().getItem(i)).getDevice() == renderer()) {
                row = i;
            }
        }
        // Clicks by position; the view is null and the row index also serves as the id.
        upnp.performItemClick(null, row, row);
        idle();
    }

    private Device renderer() {
        // Reads a copy of the static list and returns the first device with that friendly name, or
        // null until discovery has added it.
        for (RenderDevice render : new ArrayList<>(ClingConfig.renderItems)) {
            if ("Standin Renderer".equals(render.getDevice().getDetails().getFriendlyName())) {
                return render.getDevice();
            }
        }
        return null;
    }

    private BrowseEntry track(int number) {
        // For example, track(2) gives id "track-2", title "Track 2", and the URL the server gives
        // for "track-2", as audio/wav lasting "0:00:30".
        String id = "track-" + number;
        MusicTrack item = new MusicTrack(id, "album-1", "Track " + number, "Standin Band", "Loopback Sessions",
                "Standin Band", new Res(new ProtocolInfo("http-get:*:audio/wav:*"), null, "0:00:30", null,
                        devices.getServer().trackUrl(id)));
        return new BrowseEntry(item, (org.fourthline.cling.model.meta.Service) null);
    }

    private void idle() {
        // Moves the paused looper one second ahead without waiting in real time, so only work
        // already posted or due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper in real time (the stand-in devices answer on their own threads), at most 20 s. */
    public static boolean idleUntil(BooleanSupplier done) {
        // Each pass moves the looper 200 ms ahead and then sleeps 50 ms, until the condition holds
        // or 20 s of real time have passed. An interrupt returns false at once.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Checked once more after the loop, so a condition met exactly at the deadline still
        // counts.
        return done.getAsBoolean();
    }
}
