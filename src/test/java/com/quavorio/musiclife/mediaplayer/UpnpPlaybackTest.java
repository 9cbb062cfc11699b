/*
 * Plays a track from the StandinDevices media server on the StandinDevices renderer, end to end.
 * setUp starts the devices on the loopback address and points Cling's search at their host with
 * multicast off. The test binds WireUpnpService, waits for both devices to register, browses two
 * items, selects the renderer through ClingConfig, then checks the renderer's URI and transport
 * state and the controller's state. A second MediaPlayerController built afterwards must find the
 * renderer still picked and play a radio-style start on it. With the main looper paused, handler
 * messages arrive only while waitFor pumps it, and the devices answer on their own threads
 * meanwhile.
 */
package com.quavorio.musiclife.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.presenter.HandlerForwarder;
import com.quavorio.musiclife.presenter.NotifyCallback;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;
import com.wireme.activity.WireUpnpService;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.item.Item;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.upnp.StandinDevices;

/**
 * A track of the stand-in media server, picked on the stand-in renderer as the render list
 * does, plays there through the MediaPlayerController the app builds when the UPnP service connects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpnpPlaybackTest {
    /**
     * Created fresh by every setUp and stopped by tearDown, so each test gets devices of its own.
     */
    private StandinDevices devices;
    /**
     * Stays null until the test builds the service, which is why tearDown checks it before
     * destroying.
     */
    private ServiceController<WireUpnpService> upnpController;

    @Before
    public void setUp() throws Exception {
        // The devices are started first because the search host set just below is read from them.
        devices = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Model");
        // Both properties are set before WireUpnpService is built in the test, so they are in
        // place when the service starts; tearDown removes them.
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
    }

    @After
    public void tearDown() {
        if (upnpController != null) upnpController.destroy();
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
        // renderItems is static and the test adds the renderer to it, so it is emptied to keep
        // that entry out of later tests.
        ClingConfig.renderItems.clear();
    }

    @Test
    public void serverTrackPlaysOnTheRenderer() throws Exception {
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        // The playlist manager may not exist yet when the application starts, so the main looper
        // is pumped until it does.
        waitFor(() -> app.getPlaylistManager() != null);

        // The screens bind WireUpnpService and hand the binder to the application.
        upnpController = Robolectric.buildService(WireUpnpService.class).create();
        // The binder that WireUpnpService returns is used directly as the AndroidUpnpService, just
        // as a bound screen would receive it.
        AndroidUpnpService upnp = (AndroidUpnpService) upnpController.get().onBind(new Intent());
        app.setUpnpService(upnp);
        // Keyed by device type string, so the server lands under "MediaServer" and the renderer
        // under "MediaRenderer". It is concurrent because registry callbacks come on Cling's
        // threads.
        Map<String, Device> found = new ConcurrentHashMap<>();
        // Counts down once per added device, so it opens after the server and the renderer have
        // both registered.
        CountDownLatch both = new CountDownLatch(2);
        // The listener is added before the search starts, so no answer to the search is missed.
        upnp.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                found.put(device.getType().getType(), device);
                both.countDown();
            }
        });
        // Cling's search takes the MX value in seconds, so devices are asked to reply within one
        // second.
        upnp.getControlPoint().search(1);
        // Ten seconds of real time is allowed, because discovery runs on Cling's threads and not
        // on the paused looper.
        assertTrue("stand-in devices found", both.await(10, TimeUnit.SECONDS));
        Device renderer = found.get("MediaRenderer");
        // The ContentDirectory service of the server is what the browse below and each BrowseEntry
        // are bound to.
        Service contentDirectory = found.get("MediaServer").findService(new UDAServiceType("ContentDirectory"));

        // As LibraryFragment.onServiceConnected builds the controller.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps only the latest message for each what value. A later message with the same what
        // replaces the earlier one.
        Map<Integer, Message> messages = new ConcurrentHashMap<>();
        // Bound to the main looper, so its messages are handled only while waitFor idles that
        // looper.
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Android recycles a message after it is handled, so a copy is stored for the
                // assertions to read later.
                messages.put(msg.what, Message.obtain(msg));
            }
        };
        // Snackbars and alerts are dropped; only the handler matters, since the controller's
        // updates reach the test through it.
        app.setDeviceRegistry(new HandlerForwarder(new NotifyCallback() {
            public void showSnackbar(String msg) { }
            public void showAlert(String msg) { }
            public Handler getHandler() { return ui; }
        }));
        MediaPlayerController controller = new MediaPlayerController(upnp, app.getPlaylistManager(), app.getDeviceRegistry(), activity);
        app.setPlayerController(controller);

        // A track of the server, browsed as the album screens do.
        AtomicReference<Item> track = new AtomicReference<>();
        AtomicReference<Item> second = new AtomicReference<>();
        CountDownLatch browsed = new CountDownLatch(1);
        // album-1 must hold at least two items: the first is played by the first controller and
        // the second by the rebuilt one.
        upnp.getControlPoint().execute(new Browse(contentDirectory, "album-1", BrowseFlag.DIRECT_CHILDREN) {
            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                track.set(didl.getItems().get(0));
                second.set(didl.getItems().get(1));
                browsed.countDown();
            }

            @Override
            public void updateStatus(Status status) { }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Failure also opens the latch, so the wait ends at once and the null check below
                // reports the missing track.
                browsed.countDown();
            }
        });
        assertTrue(browsed.await(10, TimeUnit.SECONDS));
        assertNotNull("a track was browsed", track.get());
        BrowseEntry entry = new BrowseEntry(track.get(), contentDirectory);

        // The render list: the phone first, the renderer after it; picking row 0 of the UPnP list.
        ClingConfig.addRender(new RenderDevice(renderer));
        ClingConfig.setDeviceType(1);
        ClingConfig.selectRender(0, renderer);
        // The signal comes through the main looper, so the looper must be pumped before any tap is
        // made.
        waitFor(() -> messages.containsKey(41)); // the controller has switched to the renderer

        // A tap on the track: it joins the queue and plays.
        app.getPlaylistManager().addContentItem(entry, true);
        controller.setCurrentConItem(entry, true);

        // The first resource's URI is what the renderer should report as its current URI once it
        // is playing.
        String uri = track.get().getFirstResource().getValue();
        // The three checks settle at different moments, so all must hold together before the loop
        // ends. The asserts below repeat them so that a failure names the part that differs.
        waitFor(() -> uri.equals(devices.getRenderer().getCurrentUri())
                && "PLAYING".equals(devices.getRenderer().getTransportState()) && controller.isPlaying());
        assertEquals(uri, devices.getRenderer().getCurrentUri());
        assertEquals("PLAYING", devices.getRenderer().getTransportState());
        assertTrue(controller.isPlaying());
        // the now-playing update, which the dashboard shows as "album - album artist"
        assertEquals("Standin Band", messages.get(8).getData().getString("currentArtist"));

        // The library made again builds a new controller; the renderer stays picked, and a stream started
        // as radio plays on it.
        MediaPlayerController again = new MediaPlayerController(upnp, app.getPlaylistManager(), app.getDeviceRegistry(), activity);
        app.setPlayerController(again);
        BrowseEntry next = new BrowseEntry(second.get(), contentDirectory);
        app.getPlaylistManager().addContentItem(next, true);
        again.setCurrentConItemForRadio(next, true, false);
        String nextUri = second.get().getFirstResource().getValue();
        // Passes only once the renderer reports the second item's URI and the new controller
        // reports that it is playing.
        waitFor(() -> nextUri.equals(devices.getRenderer().getCurrentUri()) && again.isPlaying());
    }

    /**
     * The condition that waitFor polls, checked before each pass.
     */
    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // The deadline is in real time: 20000 ms from the first check, however much looper time
        // passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the paused looper 100 ms ahead and runs whatever is due, then sleeps
            // 20 ms of real time so the device threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
