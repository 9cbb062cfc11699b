// Stand-in for com.google.android.gms.cast.framework.SessionManager (Google Cast is not served
// here): starts a CastSession when the Cast route is selected (or startSession is asked while it
// is), ends it on request or when the route is unselected, and tells its listeners. Starting is
// posted to the main thread, as the real start waits on the network.
package com.google.android.gms.cast.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final CastContext castContext;
    private final MediaRouter router;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private boolean starting;

    final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter r, MediaRouter.RouteInfo route) {
            if (route == castContext.getCastRoute()) startOn(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter r, MediaRouter.RouteInfo route) {
            if (route == castContext.getCastRoute()) endCurrentSession(true);
        }
    };

    SessionManager(CastContext castContext, MediaRouter router) {
        this.castContext = castContext;
        this.router = router;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && !listeners.contains(listener)) listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public synchronized <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public synchronized CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** Starts a session on the selected route when it is the Cast route; otherwise does nothing. */
    public void startSession(Intent intent) {
        MediaRouter.RouteInfo route = router.getSelectedRoute();
        if (route == castContext.getCastRoute()) startOn(route);
    }

    private void startOn(MediaRouter.RouteInfo route) {
        synchronized (this) {
            if (starting || currentSession != null) return;
            starting = true;
        }
        final CastDevice device = CastDevice.getFromBundle(route.getExtras());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CastSession session = new CastSession(UUID.randomUUID().toString(), device);
                castContext.setCastState(CastContext.CONNECTING);
                for (SessionManagerListener<CastSession> l : listeners()) l.onSessionStarting(session);
                synchronized (SessionManager.this) {
                    starting = false;
                    currentSession = session;
                }
                castContext.setCastState(CastContext.CONNECTED);
                for (SessionManagerListener<CastSession> l : listeners()) l.onSessionStarted(session, session.getSessionId());
            }
        });
    }

    /** Ends the current session; stopCasting also stops the receiver's playback. The Cast route is unselected. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session;
        synchronized (this) {
            session = currentSession;
            currentSession = null;
        }
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : listeners()) l.onSessionEnding(session);
        if (stopCasting) session.getRemoteMediaClient().stop();
        session.end();
        castContext.setCastState(CastContext.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> l : listeners()) l.onSessionEnded(session, 0);
        if (router.getSelectedRoute() == castContext.getCastRoute()) router.selectRoute(router.getDefaultRoute());
    }

    private synchronized List<SessionManagerListener<CastSession>> listeners() {
        return new ArrayList<>(listeners);
    }
}
