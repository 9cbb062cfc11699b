/*
 * Tests CastControllerImpl and CastPlayerImpl directly under Robolectric, against one route named
 * Kitchen that is set as a system property before any setUp runs. setUp attaches both objects,
 * starts route discovery and idles the main looper so the route arrives. It then registers a
 * playlist listener that loads the queue once a session starts, and queues one track. tearDown
 * ends any Cast session and drops the listeners, so every test starts with the route unselected.
 * castRoute requires the output list to hold exactly one route, and pickRoute selects it and
 * requires a current session before the volume and mute checks.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import app.cast.api.PlaylistListener;
import app.cast.api.RouteListener;
import app.cast.impl.CastControllerImpl;
import app.cast.impl.CastPlayerImpl;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The Cast output through CastControllerImpl and CastPlayerImpl, on the Cast stand-in's
 * route (cast.standin.route). Queue, transport and session end run through MediaPlayerController in
 * CastPlaybackTest; nothing in the app sets the Cast volume but CastPlayerImpl, tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class CastOutputTest {
    /**
     * Content URL of the only track setUp queues; these tests carry it into the queue but never
     * fetch it.
     */
    private static final String URL_A = "http://127.0.0.1:8080/a.mp3";

    private CastControllerImpl controller;
    private CastPlayerImpl player;

    @BeforeClass
    public static void addCastRoute() {
        // Set once per class, so the route exists before setUp's discovery runs;
        // castRouteAppearsAmongOutputs expects this name.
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
        // The callbacks are empty because the tests read routes by polling getDevices, not from
        // these events.
        controller.setRouteListener(new RouteListener() {
            @Override public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) { }
            @Override public void onRouteCountChanged(int count) { }
        });
        controller.startListening();
        // Runs one second of posted main-looper work, so the discovery started above has delivered
        // its routes before any test calls getDevices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Registered after discovery and before playMedia, so a session that pickRoute starts
        // later reaches Sessions.sessionStarted.
        controller.setPlaylistListener(new Sessions());
        // Queues Song A at position 0, so a started session has an item for loadQueueAt(0) to
        // load.
        player.playMedia(0, "audio/mpeg", "mpeg", "t0", "Band", "en", "Song A", "", "Song A", 180, URL_A, "audio/mpeg", null, null, true);
    }

    @After
    public void tearDown() {
        // Passing true ends casting as well, so a session opened by pickRoute cannot leave the
        // route selected for the next test.
        CastContext.getSharedInstance().getSessionManager().endCurrentSession(true);
        controller.removeListeners();
    }

    private MediaRouter.RouteInfo castRoute() {
        // Asserting exactly one route makes any extra route surfacing in getDevices fail the
        // calling test; outputListSkipsSpeakerAndLongIdRoutes relies on this.
        List<MediaRouter.RouteInfo> routes = controller.getDevices();
        assertEquals(1, routes.size());
        return routes.get(0);
    }

    private void pickRoute() {
        // The session start only completes once the looper is idled after sendCastIntent, so the
        // session check comes after idle.
        controller.selectRoute(castRoute());
        controller.sendCastIntent();
        shadowOf(Looper.getMainLooper()).idle();
        CastSession session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        assertNotNull(session);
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
        // The id is "p:" plus 33 letters, 35 characters in all; getDevices must leave this route
        // out, so castRoute still finds only Kitchen.
        MediaRouter.RouteInfo group = new MediaRouter.RouteInfo("p:" + "a".repeat(33), "Group", null, null,
                Collections.<String>emptyList(), false);
        router.addRoute(group);
        try {
            assertEquals("Kitchen", castRoute().getName());
        } finally {
            // Removed in finally, so the added route cannot leak into later tests even when the
            // assertion fails.
            router.removeRoute(group);
        }
    }

    @Test
    public void volumeAndMuteReachTheDevice() {
        pickRoute();
        CastSession session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        // The volume is compared with a 1e-9 tolerance because it is a double; unmuting afterwards
        // checks that setMuted(false) clears the flag, not just that mute can be set.
        player.setVolume(0.25);
        player.setMuted(true);
        assertEquals(0.25, session.getVolume(), 1e-9);
        assertTrue(session.isMute());
        player.setMuted(false);
        assertFalse(session.isMute());
    }

    /**
     * Mirrors the app's session wiring: only sessionStarted acts, and every other lifecycle
     * callback does nothing.
     */
    private class Sessions implements PlaylistListener<CastLifecycleBase> {
        @Override
        public void sessionStarted(CastLifecycleBase c, String sessionId) {
            // The queue is loaded from index 0 only while getCastState() returns 4.
            if (controller.getCastState() == 4) player.loadQueueAt(0);
        }

        @Override public void sessionEnded(CastLifecycleBase c, int error) { }
        @Override public void sessionResuming(CastLifecycleBase c, String sessionId) { }
        @Override public void sessionEnding(CastLifecycleBase c) { }
        @Override public void sessionStarting(CastLifecycleBase c) { }
        @Override public void sessionResumeFailed(CastLifecycleBase c, int error) { }
        @Override public void sessionStartFailed(CastLifecycleBase c, int error) { }
        @Override public void sessionResumed(CastLifecycleBase c, boolean wasSuspended) { }
        @Override public void sessionSuspended(CastLifecycleBase c, int reason) { }
        @Override public void updatePosition(CastLifecycleBase c, long position) { }
    }
}
