/*
 * Runs the app from its splash screen to the dashboard under Robolectric, checking that a receiver
 * shows up as a renderer and can be controlled. ReceiverStandin listens on loopback, and
 * StandinDevices serves a renderer at its host that the UPnP search is pointed at. One test goes
 * through the remote-control list and remote screen, then back to the dashboard; the other picks
 * the receiver from the output popup. Both end in the shared volume-button check. opened records
 * every activity built so tearDown can destroy them before disconnecting the shared CommandSinks
 * connection and releasing the receiver, devices and properties.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.quavorio.musiclife.ui.activity.DashboardActivityTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.ui.activity.SplashActivity;
import com.quavorio.remotecontrolcore.ui.activity.DeviceListActivity;
import com.quavorio.remotecontrolcore.ui.activity.RemoteMainActivity;
import com.wireme.activity.RenderDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

import app.common.context.AppContext;
import lib.core.remote.command.CommandSinks;
import standin.receiver.ReceiverStandin;
import standin.upnp.StandinDevices;

/**
 * From the dashboard: the stand-in renderer presents a supported receiver model on the
 * receiver stand-in's address, so the app finds it and talks to its host.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardRemoteTest {
    private ReceiverStandin receiver;
    private StandinDevices devices;
    /**
     * Activities destroyed mid-test are removed first, so tearDown only pauses, stops and destroys
     * the ones still open.
     */
    private final java.util.List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // the receiver's port is fixed: wait (bounded) while another test run holds it
        long end = System.currentTimeMillis() + 60000;
        // Retries every 200 ms on BindException, rethrowing it once 60 seconds have passed.
        while (receiver == null) {
            try {
                receiver = ReceiverStandin.onLoopback();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        // Advertised at the receiver's host under the friendly name Living Room, which
        // receiverRender and the list row look for; the two zeros are passed as they stand.
        devices = StandinDevices.start(InetAddress.getByName(receiver.getHost()), 0, 0, "Living Room", "NORVALE AVR20");
        // Multicast off and a fixed search host point discovery at the device started above;
        // tearDown clears both.
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
        // ClingConfig's static renderer list and cast flag are reset, so nothing from an earlier
        // test can be picked.
        ClingConfig.clearRenders();
        ClingConfig.castItemSelected = false;
        // LEGAL_PERSIST is the key the agreement dialog writes on accept, so startFromLauncher
        // runs with the terms accepted.
        AppPrefs.putBoolean("LEGAL_PERSIST", true);
        // as the settings switch does: the stand-in's maker is not the app's
        AppPrefs.putBoolean("ShowThrirdPartyUPNPDevices", true);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The sink comes from the process-wide CommandSinks instance, so it is disconnected before
        // the receiver it talks to is closed.
        CommandSinks.getInstance().disconnect();
        receiver.close();
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }

    @Test
    public void remoteControlCentreListsTheReceiverAndConnectsToIt() {
        DashboardActivity dashboard = startFromLauncher();
        assertTrue("the search finds the receiver", idleUntil(() -> receiverRender() != null));

        // The click only records the next intent; the test builds DeviceListActivity from it
        // itself.
        dashboard.findViewById(R.id.remote_control).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DeviceListActivity> listController = Robolectric.buildActivity(DeviceListActivity.class, next).setup();
        opened.add(listController);
        DeviceListActivity list = listController.get();
        ListView rows = list.findViewById(app.R.id.device_list);
        // Exactly one row, shown by the receiver's friendly name.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Living Room", rows.getAdapter().getItem(0).toString());

        // The remote's start intent appears only after tapping the row has connected to the
        // receiver, hence the wait.
        shadowOf(rows).performItemClick(0);
        assertTrue("connected, the remote for the model opens",
                idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent remote = shadowOf(list).getNextStartedActivity();
        assertEquals(RemoteMainActivity.class.getName(), remote.getComponent().getClassName());
        ActivityController<RemoteMainActivity> host = Robolectric.buildActivity(RemoteMainActivity.class, remote).setup();
        opened.add(host);
        TextView volume = host.get().findViewById(app.R.id.value);
        // 30 is the receiver's volume at start, the same value the other test passes to the volume
        // check.
        assertTrue("the remote shows the receiver's volume", idleUntil(() -> "30".contentEquals(volume.getText())));

        // back to the dashboard, the remote and the list closed: its volume still follows the receiver
        opened.remove(host.pause().stop().destroy());
        opened.remove(listController.pause().stop().destroy());
        // Changed while no remote screen is open, so a dashboard slider reading 40 later shows
        // that it took the value from the receiver and did not keep 30.
        receiver.volume = 40;
        pickReceiver(dashboard);
        volumeButtonsStepTheReceiverVolume(dashboard, 40);
    }

    @Test
    public void dashboardVolumeButtonsStepTheReceiverVolume() {
        DashboardActivity dashboard = startFromLauncher();
        assertTrue(idleUntil(() -> receiverRender() != null));
        pickReceiver(dashboard);
        volumeButtonsStepTheReceiverVolume(dashboard, 30);
    }

    private void volumeButtonsStepTheReceiverVolume(DashboardActivity dashboard, int volume) {
        // Starting from volume v, max_volume must raise the receiver to v+1, and two min_volume
        // clicks must bring it to v-1 with the slider following; from 30 that is 31, then 29.
        SeekBar slider = dashboard.findViewById(R.id.volume_seek_bar);
        assertTrue("the slider shows the receiver's volume", idleUntil(() -> slider.getProgress() == volume));

        dashboard.findViewById(R.id.max_volume).performClick();
        assertTrue(idleUntil(() -> receiver.volume == volume + 1));
        dashboard.findViewById(R.id.min_volume).performClick();
        dashboard.findViewById(R.id.min_volume).performClick();
        assertTrue(idleUntil(() -> receiver.volume == volume - 1 && slider.getProgress() == volume - 1));
    }

    /** The launcher's splash, with the terms accepted, starts the dashboard. */
    private DashboardActivity startFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time lets the splash run its posted work and start the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        opened.add(dashboard);
        // A further second of looper time lets the dashboard's posted startup work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dashboard.get();
    }

    /** Opens the output list from the now-playing panel and taps the receiver. */
    private void pickReceiver(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.select_render_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The popup is the latest one the application has shown; rows are matched to
        // receiverRender by device identity, and the matching row is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView upnp = popup.getContentView().findViewById(R.id.upnp_render_list);
        for (int i = 0; i < upnp.getAdapter().getCount(); i++) {
            if (((RenderDevice) upnp.getAdapter().getItem(i)).getDevice() == receiverRender().getDevice()) {
                upnp.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private RenderDevice receiverRender() {
        // Reads a copy of the shared list and matches the friendly name Living Room; the result is
        // null until the search has added the device.
        for (RenderDevice render : new ArrayList<>(ClingConfig.renderItems)) {
            if ("Living Room".equals(render.getDevice().getDetails().getFriendlyName())) {
                return render;
            }
        }
        return null;
    }

}
