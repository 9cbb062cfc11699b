/*
 * Drives Cast playback through the app's own MediaPlayerController under Robolectric with a paused
 * main looper, so posted work runs only when a test idles the looper, mostly through waitFor.
 * setUp builds the UPnP service and a device registry whose handler records UI messages by their
 * what code. It then builds the controller, fills the playlist with two tracks, and runs one
 * CastControllerImpl discovery to fill ClingConfig.routeInfoDisplays. castQueue selects row 0 of
 * that list and starts the queue. Each test then checks the receiver-side MediaStatus, position or
 * route selection, and tearDown ends the session and resets ClingConfig's static state.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.mediarouter.media.MediaRouter;

import app.cast.api.RouteListener;
import app.cast.impl.CastControllerImpl;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.presenter.HandlerForwarder;
import com.quavorio.musiclife.presenter.NotifyCallback;
import com.quavorio.musiclife.util.AppUtils;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.WireUpnpService;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.seamless.util.MimeType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The play queue cast through the MediaPlayerController the app builds, on the Cast
 * stand-in's route (cast.standin.route), picked from the output list as the render list does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CastPlaybackTest {
    /**
     * Track C is added only by playNextAfterSecondLoadGoesBeforeTheTrackThatWasNext; A and B make
     * up the queue from setUp.
     */
    private static final String URL_A = "http://127.0.0.1:8080/a.mp3";
    private static final String URL_B = "http://127.0.0.1:8080/b.mp3";
    private static final String URL_C = "http://127.0.0.1:8080/c.mp3";

    private ServiceController<WireUpnpService> upnpController;
    private MediaPlayerController controller;
    /**
     * Only the latest message per what code is kept, so a test removes a key before acting in
     * order to know that a later entry came from that action.
     */
    private final Map<Integer, Message> messages = new ConcurrentHashMap<>();

    @BeforeClass
    public static void addCastRoute() {
        // Both are read as system properties, so they are set once before any setUp builds the
        // services.
        System.setProperty("cast.standin.route", "Kitchen");
        System.setProperty("upnp.multicast", "false");
    }

    @Before
    public void setUp() throws Exception {
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        // waitFor also runs the looper, and it polls until the application reports a
        // PlaylistManager; everything below uses it.
        waitFor(() -> app.getPlaylistManager() != null);
        upnpController = Robolectric.buildService(WireUpnpService.class).create();
        // The bound object is cast to AndroidUpnpService and handed to the app, so the controller
        // below and the app share this service instance.
        AndroidUpnpService upnp = (AndroidUpnpService) upnpController.get().onBind(new Intent());
        app.setUpnpService(upnp);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // after handleMessage returns and its data would not last until a test reads it.
                messages.put(msg.what, Message.obtain(msg));
            }
        };
        // Only getHandler matters to these tests, so snackbar and alert text are dropped.
        app.setDeviceRegistry(new HandlerForwarder(new NotifyCallback() {
            public void showSnackbar(String msg) { }
            public void showAlert(String msg) { }
            public Handler getHandler() { return ui; }
        }));
        // Built from the same UPnP service, playlist and registry the app holds, then set on the
        // app so that code looking it up there finds this controller.
        controller = new MediaPlayerController(upnp, app.getPlaylistManager(), app.getDeviceRegistry(), activity);
        app.setPlayerController(controller);

        // Song A first and current, Song B second; the queue assertions rely on this order.
        app.getPlaylistManager().addContentItems(List.of(entry("t0", "Song A", URL_A), entry("t1", "Song B", URL_B)), true);
        controller.setCurrentConItem(app.getPlaylistManager().getItems().get(0), false);

        // The output list, as the library screen fills it from the app's CastControllerImpl.
        CastControllerImpl castManager = new CastControllerImpl();
        castManager.init(app);
        castManager.setRouteListener(new RouteListener() {
            @Override public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteCountChanged(int count) { }
        });
        castManager.startListening();
        // One second of looper time lets discovery deliver its routes before filterRouteInfos
        // builds the list that castQueue reads at row 0 and tearDown clears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ClingConfig.filterRouteInfos(castManager.getDevices());
        // The listeners are dropped once the list is built; the route objects stay in ClingConfig.
        castManager.removeListeners();
    }

    @After
    public void tearDown() {
        // ClingConfig keeps static state across tests, so along with ending the session the route
        // list is cleared and the device type set back to -1.
        CastContext.getSharedInstance().getSessionManager().endCurrentSession(true);
        upnpController.destroy();
        ClingConfig.routeInfoDisplays.clear();
        ClingConfig.setDeviceType(-1);
    }

    private static BrowseEntry entry(String id, String title, String url) {
        // A cling Res of type audio/mpeg with size 1000, duration 0:03:00 and bitrate 128000; its
        // value, the URL, is what the receiver queue must show as content id.
        Res res = new Res(new MimeType("audio", "mpeg"), 1000L, "0:03:00", 128000L, url);
        return new BrowseEntry(new MusicTrack(id, "album", title, "Band", "Album", "Band", res), (Service) null);
    }

    /** Picks the Cast row of the output list and starts the queue, as the render list and the play action do. */
    private RemoteMediaClient castQueue() throws Exception {
        // Row 0 must be Kitchen, and selecting it must switch ClingConfig's device type to 2
        // before startCastQueue is called.
        assertEquals("Kitchen", ClingConfig.routeInfoDisplays.get(0).getName());
        ClingConfig.selectRouteInfoAt(0);
        assertEquals(2, ClingConfig.getDeviceType());
        controller.startCastQueue(MusicLifeApplication.getInstance().getPlaylistManager().getItems());
        // waitFor runs the looper until a session exists and its client reports a current item.
        waitFor(() -> session() != null && session().getRemoteMediaClient().getCurrentItem() != null);
        return session().getRemoteMediaClient();
    }

    private static CastSession session() {
        return CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
    }

    @Test
    public void pickingCastRouteLoadsQueueWithUrlsAndTitles() throws Exception {
        RemoteMediaClient client = castQueue();
        MediaStatus status = client.getMediaStatus();
        // Queue positions follow playlist order, and the current item is Song A, the first one.
        assertEquals(2, status.getQueueItemCount());
        assertEquals(URL_A, status.getQueueItem(0).getMedia().getContentId());
        assertEquals("Song A", status.getQueueItem(0).getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(URL_B, status.getQueueItem(1).getMedia().getContentId());
        assertEquals("Song B", status.getQueueItem(1).getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(URL_A, client.getCurrentItem().getMedia().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.getPlayerState());
    }

    @Test
    public void transportActsOnSessionAndShownPositionFollows() throws Exception {
        RemoteMediaClient client = castQueue();
        // Pause and play are asserted without waiting, so their state changes must reach the
        // client within the call.
        controller.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, client.getPlayerState());
        controller.play();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.getPlayerState());
        // Moving to the next item needs looper time, so the test waits on the current item's URL.
        controller.playNext();
        waitFor(() -> URL_B.equals(client.getCurrentItem().getMedia().getContentId()));
        // Dropping any earlier key 17 means the message awaited below must come from the seek.
        messages.remove(17);
        // Seeking to 75 seconds sets the stream position to 75000 ms; the message keyed 17 must
        // then carry RelTime as AppUtils.formatSecondsShort(75) formats it.
        controller.startCastPlayAt(75);
        assertEquals(75000, client.getApproximateStreamPosition());
        waitFor(() -> messages.containsKey(17));
        assertEquals(AppUtils.formatSecondsShort(75), messages.get(17).getData().getString("RelTime"));
    }

    @Test
    public void playNextAfterSecondLoadGoesBeforeTheTrackThatWasNext() throws Exception {
        RemoteMediaClient client = castQueue();
        // Loaded again, the receiver gives the items new ids (3, 4), no longer position + 1.
        controller.startCastQueue(MusicLifeApplication.getInstance().getPlaylistManager().getItems());
        // Waiting for id 3 confirms the reload has finished with Song A current again.
        waitFor(() -> client.getCurrentItem().getItemId() == 3);
        BrowseEntry next = entry("t2", "Song C", URL_C);
        MusicLifeApplication.getInstance().getPlaylistManager().addContentItemNext(next);
        // addItemToCast gets the value 1; the check below is that C lands just before B and that A
        // stays current, whatever ids the reload assigned.
        controller.addItemToCast(next, 1L);
        MediaStatus status = client.getMediaStatus();
        // Positions are read from the end of the queue: C must be second to last and B last.
        int last = status.getQueueItemCount() - 1;
        assertEquals(URL_C, status.getQueueItem(last - 1).getMedia().getContentId());
        assertEquals(URL_B, status.getQueueItem(last).getMedia().getContentId());
        assertEquals(URL_A, client.getCurrentItem().getMedia().getContentId());
    }

    @Test
    public void shuffleToggleLoadsReorderedQueueAtCurrentTrack() throws Exception {
        RemoteMediaClient client = castQueue();
        PlaylistManager playlist = MusicLifeApplication.getInstance().getPlaylistManager();
        // Until the shuffle puts Song A second (toggling back restores the order).
        do playlist.toggleShuffle(); while (playlist.getCurrentIndex() == 0);
        // The shuffled list is loaded again; the test waits until B heads the receiver queue, then
        // A must follow it and still be the item playing.
        controller.playListToCast(playlist.getItems());
        waitFor(() -> URL_B.equals(client.getMediaStatus().getQueueItem(0).getMedia().getContentId()));
        assertEquals(URL_A, client.getMediaStatus().getQueueItem(1).getMedia().getContentId());
        assertEquals(URL_A, client.getCurrentItem().getMedia().getContentId());
    }

    @Test
    public void endingSessionReturnsOutputToList() throws Exception {
        RemoteMediaClient client = castQueue();
        MediaRouter.RouteInfo route = ClingConfig.routeInfoDisplays.get(0);
        // The same RouteInfo object is read before and after. After endCastSession there is no
        // session and the old client is idle. The route must also be unselected yet still the
        // first row of the list.
        assertTrue(route.isSelected());
        controller.endCastSession();
        assertNull(session());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, client.getPlayerState());
        assertFalse(route.isSelected());
        assertEquals(route, ClingConfig.routeInfoDisplays.get(0));
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Each pass advances the paused looper by 100 ms and sleeps 20 ms of wall time. The
        // deadline is wall-clock time, so a condition that never holds fails with "timed out"
        // after about 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
