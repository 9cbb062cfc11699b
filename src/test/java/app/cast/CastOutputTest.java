package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import androidx.mediarouter.media.MediaRouter;

import app.cast.api.PlaylistListener;
import app.cast.api.RouteListener;
import app.cast.impl.CastControllerImpl;
import app.cast.impl.CastPlayerImpl;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 11: the Cast output, run on the Cast stand-in's one route (set by cast.standin.route). */
@RunWith(RobolectricTestRunner.class)
public class CastOutputTest {
    private static final String URL_A = "http://127.0.0.1:8080/a.mp3";
    private static final String URL_B = "http://127.0.0.1:8080/b.mp3";

    private CastControllerImpl controller;
    private CastPlayerImpl player;
    private final List<String> events = new ArrayList<>();
    private final List<Long> positions = new ArrayList<>();

    @BeforeClass
    public static void addCastRoute() {
        System.setProperty("cast.standin.route", "Kitchen");
    }

    /** Wired as MediaPlayerController wires them: a started session in state 4 loads the queue. */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new CastControllerImpl();
        player = new CastPlayerImpl();
        controller.init(app);
        player.attach(activity, app);
        controller.setRouteListener(new RouteListener() {
            @Override public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) { events.add("route"); }
            @Override public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteCountChanged(int count) { }
        });
        controller.startListening();
        controller.setPlaylistListener(new Sessions());
        player.setPositionListener(positions::add);
        player.playMedia(0, "audio/mpeg", "mpeg", "t0", "Band", "en", "Song A", "", "Song A", 180, URL_A, "audio/mpeg", null, null, true);
        player.playMedia(1, "audio/mpeg", "mpeg", "t1", "Band", "en", "Song B", "", "Song B", 200, URL_B, "audio/mpeg", null, null, true);
    }

    @After
    public void tearDown() {
        CastContext.getSharedInstance().getSessionManager().endCurrentSession(true);
        controller.removeListeners();
    }

    private MediaRouter.RouteInfo castRoute() {
        List<MediaRouter.RouteInfo> routes = controller.getDevices();
        assertEquals(1, routes.size());
        return routes.get(0);
    }

    private RemoteMediaClient pickRoute() {
        controller.selectRoute(castRoute());
        controller.sendCastIntent();
        shadowOf(Looper.getMainLooper()).idle();
        CastSession session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        assertNotNull(session);
        return session.getRemoteMediaClient();
    }

    @Test
    public void castRouteAppearsAmongOutputs() {
        MediaRouter.RouteInfo route = castRoute();
        assertEquals("Kitchen", route.getName());
        assertFalse(route.isSelected());
    }

    @Test
    public void outputListSkipsSpeakerAndLongIdRoutes() {
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        MediaRouter.RouteInfo group = new MediaRouter.RouteInfo("p:" + "a".repeat(33), "Group", null, null,
                Collections.<String>emptyList(), false);
        router.addRoute(group);
        try {
            assertEquals("Kitchen", castRoute().getName());
        } finally {
            router.removeRoute(group);
        }
    }

    @Test
    public void pickingRouteStartsSessionAndLoadsQueue() {
        RemoteMediaClient client = pickRoute();
        assertTrue(events.contains("started"));
        MediaStatus status = client.getMediaStatus();
        assertEquals(2, status.getQueueItemCount());
        String[][] expected = {{URL_A, "Song A"}, {URL_B, "Song B"}};
        for (int i = 0; i < 2; i++) {
            MediaQueueItem item = status.getQueueItem(i);
            assertEquals(expected[i][0], item.getMedia().getContentId());
            assertEquals(expected[i][1], item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        assertEquals(URL_A, client.getCurrentItem().getMedia().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, player.getPlayerState());
    }

    @Test
    public void transportActsOnSessionAndPositionFollows() {
        RemoteMediaClient client = pickRoute();
        player.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, client.getPlayerState());
        player.play();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.getPlayerState());
        player.skipQueue(CastPlayerImpl.ACTION_NEXT);
        assertEquals(URL_B, client.getCurrentItem().getMedia().getContentId());
        assertEquals(1, player.getCurrentItemId());
        player.seekTo(75);
        assertEquals(Long.valueOf(75), positions.get(positions.size() - 1));
        SystemClock.sleep(5000);
        player.pause();
        assertEquals(Long.valueOf(80), positions.get(positions.size() - 1));
    }

    @Test
    public void volumeAndMuteReachTheDevice() {
        pickRoute();
        CastSession session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        player.setVolume(0.25);
        player.setMuted(true);
        assertEquals(0.25, session.getVolume(), 1e-9);
        assertTrue(session.isMute());
        player.setMuted(false);
        assertFalse(session.isMute());
    }

    @Test
    public void endingSessionReturnsOutputToList() {
        RemoteMediaClient client = pickRoute();
        assertTrue(castRoute().isSelected());
        player.endSession();
        assertTrue(events.contains("ended"));
        assertNull(CastContext.getSharedInstance().getSessionManager().getCurrentCastSession());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, client.getPlayerState());
        assertTrue(controller.hasNoSession());
        MediaRouter.RouteInfo route = castRoute();
        assertFalse(route.isSelected());
        assertEquals(2, controller.getCastState());
    }

    private class Sessions implements PlaylistListener<CastLifecycleBase> {
        @Override
        public void sessionStarted(CastLifecycleBase c, String sessionId) {
            events.add("started");
            if (controller.getCastState() == 4) player.loadQueueAt(0);
        }

        @Override
        public void sessionEnded(CastLifecycleBase c, int error) {
            events.add("ended");
        }

        @Override public void sessionResumed(CastLifecycleBase c, String sessionId) { }
        @Override public void addItem(CastLifecycleBase c) { }
        @Override public void removeItem(CastLifecycleBase c) { }
        @Override public void setIndex(CastLifecycleBase c, int index) { }
        @Override public void moveItem(CastLifecycleBase c, int to) { }
        @Override public void setShuffle(CastLifecycleBase c, boolean shuffle) { }
        @Override public void setRepeatIndex(CastLifecycleBase c, int repeatIndex) { }
        @Override public void updatePosition(CastLifecycleBase c, long pos) { }
    }
}
