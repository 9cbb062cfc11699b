/*
 * Finds cast devices through MediaRouter and tracks cast state and sessions through the shared
 * CastContext, passing the events on to app listeners. init stores the application context, sets
 * the receiver app id and builds mediaRouter and a route selector. startListening then registers a
 * state listener, the session callback and routerCallback with active scanning, and
 * removeListeners unregisters the same three. Route events go to routeListener, session start and
 * end go to playlistListener, and state changes go to appStateListener, while castState caches the
 * last one. getDevices filters the known routes, and selectRoute switches to one of them.
 */
package app.cast.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.cast.R;
import app.cast.api.CastController;
import app.cast.api.CastStateObserver;
import app.cast.api.PlaylistListener;
import app.cast.api.RouteListener;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

public class CastControllerImpl implements CastController {
    private static String TAG = "CastControllerImpl";
    private Context context;
    /**
     * Refreshed from mediaRouter by getCurrentRoute; while mediaRouter is null it keeps its last
     * value, which starts as null.
     */
    private MediaRouter.RouteInfo selectedRoute;
    private MediaRouter mediaRouter;
    /**
     * Set by onSessionStarted and onSessionResumed and only used for checks and logs; it still
     * holds the last session after onSessionEnded.
     */
    private CastSession castSession;

    /**
     * A single list reused by getDevices, so every call clears and refills this same object.
     */
    private List<MediaRouter.RouteInfo> routes = new ArrayList<>();

    private RouteListener routeListener;
    private CastStateObserver appStateListener;
    /**
     * Raw type; SessionCallback passes null as the lifecycle argument of every call it makes on
     * this listener.
     */
    private PlaylistListener playlistListener;
    /**
     * Created in init but registered only in startListening, so init must run before
     * startListening or removeListeners.
     */
    private SessionManagerListener<CastSession> sessionCallback;
    private CastStateListener stateListener;
    /**
     * Starts at 0 and is written only for states other than 1, so getCastState returns 0 until the
     * first such state arrives.
     */
    private int castState;

    /**
     * Matches routes that support the Cast category for the receiver app id in R.string.app_id;
     * used both for scanning and for updateSelectedRoute.
     */
    private MediaRouteSelector routeSelector;
    /**
     * Calls routeListener with no null check, so setRouteListener or discover must supply a
     * listener before startListening adds this callback.
     */
    private MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG," onRouteAdded");
            // Sends a count of 0 before every added route instead of counting routes; changes and
            // removals send no count.
            routeListener.onRouteCountChanged(0);
            routeListener.onRouteAdded(router, route);
        }
        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG," onRouteChanged");
            routeListener.onRouteChanged(router, route);
        }
        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG," onRouteRemoved");
            routeListener.onRouteRemoved(router, route);
        }
    };


    /**
     * Rebuilds and returns the same routes list on every call, so a list kept by a caller is
     * cleared and refilled on the next call. A route is kept only if isDeviceSpeaker() is false,
     * getId() is non-null, and splitting getId() on ':' gives a second part under 33 characters once dashes are
     * removed. For example, "x:ab-cd" gives "abcd", 4 characters, so the route is kept.
     */
    public List<MediaRouter.RouteInfo> getDevices() {
        Log.d(TAG, " getDevices enter. ");
        // Logs the size only when getRoutes is non-null; the loop below calls getRoutes again
        // without that check.
        if (mediaRouter.getRoutes() != null)
            Log.d(TAG, " mediaRouter.getRoutes(): " + mediaRouter.getRoutes().size());
        routes.clear();
        for (MediaRouter.RouteInfo route : mediaRouter.getRoutes()) {
            if (route != null) {
                if (!route.isDeviceSpeaker() && route.getId() != null) {
                    // A route whose id has no ':' splits into one part and is dropped by the
                    // length check that follows.
                    String[] ids = route.getId().split(":");
                    if (ids != null && ids.length > 1) {
                        // Logs every part of the id with dashes removed, whether or not the route
                        // is kept.
                        for (int i = 0; i < ids.length; i++) {
                            Log.d(TAG, " ids values is: " + ids[i].replace("-", ""));
                        }
                        // Only the second part is tested. For example, a 36-character part holding
                        // 4 dashes shrinks to 32 characters and passes, while 33 characters with
                        // no dashes fail.
                        if (ids[1].replace("-", "").length() < 33)
                            routes.add(route);

                    }
                }
                // Runs for every non-null route, including the ones that were filtered out.
                Log.d(TAG," route name: " + route.getName() +
                        " isDeviceSpeaker: " + route.isDeviceSpeaker() +
                        " isSelected: " + route.isSelected() +
                        " route ID: " + route.getId());
            }
        }
        return routes;
    }

    /**
     * Returns true when there is no current CastSession or when that session has no
     * RemoteMediaClient. It uses the context-free getSharedInstance, which relies on CastContext
     * having been set up earlier, for example by init.
     */
    public boolean hasNoSession(){
        if (CastContext.getSharedInstance().getSessionManager().getCurrentCastSession() == null ||
                CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
            return true;
        else
            return false;
    }

    /**
     * Undoes startListening. Unlike startListening it has no try block, and it needs mediaRouter,
     * which is set by init or discover.
     */
    public void removeListeners() {
        Log.d(TAG, " removeListener. ");
        CastContext.getSharedInstance(context).removeCastStateListener(stateListener);
        CastContext.getSharedInstance(context).getSessionManager().removeSessionManagerListener(sessionCallback, CastSession.class);
        mediaRouter.removeCallback(routerCallback);
    }

    /**
     * Asks the SessionManager to start a session from an empty Intent; any exception is caught and
     * only logged under the "CAST" tag.
     */
    public void sendCastIntent() {
        Intent intent = new Intent();
        try {
            CastContext.getSharedInstance(context).getSessionManager().startSession(intent);
        } catch (Exception e) {
            Log.d("CAST", "Cast Not supported");
        }
    }

    /**
     * Returns the cached value from the state listener, not a fresh query of CastContext.
     */
    public int getCastState() {
        return castState;
    }

    /**
     * Returns the currently selected route.
     */
    public MediaRouter.RouteInfo getCurrentRoute() {
        // Reads the router's current selection whenever a router exists; otherwise it returns
        // whatever selectRoute or an earlier call left.
        if (mediaRouter != null)
            selectedRoute = mediaRouter.getSelectedRoute();
        Log.d(TAG, " currentRoute is: " + selectedRoute);
        return selectedRoute;
    }

    @Override
    public void init(Context context) {
        // Keeps the application context for later CastContext, MediaRouter and resource lookups;
        // the line below still passes the caller's context to getSharedInstance.
        this.context = context.getApplicationContext();
        Log.d(TAG," init start. mContext: "+ this.context);
        try {
            // A failure here is only logged, and init carries on, so mediaRouter and routeSelector
            // are still built.
            CastContext.getSharedInstance(context).setReceiverApplicationId(this.context.getString(R.string.app_id));
        } catch (Exception e) {
            Log.d("CAST", "Cast Not supported");
        }

        // Only the session callback is made here; the state listener is created later, in
        // startListening.
        sessionCallback = new SessionCallback();

        mediaRouter = MediaRouter.getInstance(this.context);
        // Builds the same selector that discover rebuilds, from the same app id.
        routeSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(this.context.getString(R.string.app_id))).build();
    }

    public void setRouteListener(RouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setAppStateListener(CastStateObserver appStateListener) {
        this.appStateListener = appStateListener;
    }

    public void setPlaylistListener(PlaylistListener playlistListener){
        this.playlistListener = playlistListener;
    }

    /**
     * Each call replaces stateListener with a new object, so removeListeners can only unregister
     * the listener from the most recent call.
     */
    public void startListening() {
        stateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // 1: no devices available
                if (newState != 1) {
                    // State 1 leaves castState unchanged and is not passed to appStateListener;
                    // only the log line below records it.
                    castState = newState;
                    if (appStateListener != null)
                        appStateListener.onCastStateChanged(newState);
                    Log.d(TAG, " onCastStateChanged. newState: " + newState + " CastSession: " + castSession);
                }
                Log.d(TAG, " onCastStateChanged. newState: " + newState);
            }
        };


        // If CastContext throws, neither the state listener nor the session callback is
        // registered, but the router callback below is still added with active scanning.
        try {
            CastContext.getSharedInstance(context).addCastStateListener(stateListener);
            CastContext.getSharedInstance(context).getSessionManager().addSessionManagerListener(sessionCallback, CastSession.class);
        } catch (Exception e) {
            Log.d("CAST", "Cast Not supported");
        }

        // flag 1: perform active scan
        mediaRouter.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /**
     * Replaces routeListener and rebuilds mediaRouter and routeSelector, but starts no scan;
     * scanning starts only in startListening. It needs the context stored by init.
     */
    @Override
    public void discover(RouteListener listener) {
        Log.d(TAG, " disCover 01.");
        routeListener = listener;
        // Calling getInstance again gives the router for the same application context that init
        // used.
        mediaRouter = MediaRouter.getInstance(context);
        routeSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(context.getString(R.string.app_id))).build();
        Log.d(TAG, " disCover 02.");
    }

    /**
     * Only onSessionStarted, onSessionResumed and onSessionEnded do more than log; of these, only
     * started and ended reach playlistListener.
     */
    private class SessionCallback implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {
            Log.d(TAG," onSessionStarting mCastSession sessionId: "+ session.getSessionId());
        }

        @Override
        public void onSessionResuming(CastSession session, String s) {
            Log.d(TAG," onSessionResuming mCastSession sessionId: "+ session.getSessionId());
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // Stored before the checks below, so castSession changes even when the event is not
            // forwarded.
            castSession = session;
            Log.d(TAG," onSessionStarted mCastSession sessionId: "+ sessionId);
            // The start is forwarded only when the session has a cast device and a session id.
            if (playlistListener != null && castSession != null && castSession.getCastDevice() != null && sessionId != null) {
                playlistListener.sessionStarted(null, sessionId);
                Log.d(TAG, " onSessionStarted mCastSession FriendlyName: " + castSession.getCastDevice().getFriendlyName());
            }
        }

        @Override
        public void onSessionStartFailed(CastSession session, int i) {
            Log.d(TAG," onSessionStartFailed mCastSession sessionId: "+ session.getSessionId());
        }

        @Override
        public void onSessionEnding(CastSession session) {
            Log.d(TAG," onSessionEnding mCastSession sessionId: "+ session.getSessionId());
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            Log.d(TAG," onSessionEnded mCastSession: "+ castSession + " and error is: " + error);
            // Forwarded whenever a listener is set, whatever the error code; castSession is left
            // as it was.
            if (playlistListener != null)
                playlistListener.sessionEnded(null, error);
        }

        @Override
        public void onSessionSuspended(CastSession session, int i) {
            Log.d(TAG," onSessionSuspended mCastSession sessionId: "+ session.getSessionId());
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // Stores the resumed session; the resume is logged but not forwarded to
            // playlistListener.
            castSession = session;
            Log.d(TAG," onSessionResumed wasSuspended: "+ wasSuspended);
            if (castSession != null && castSession.getRemoteMediaClient() != null)
                Log.d(TAG," onSessionResumed mCastSession Namespace: "+ castSession.getRemoteMediaClient().getNamespace());

        }

        @Override
        public void onSessionResumeFailed(CastSession session, int i) {
            Log.d(TAG," onSessionResumeFailed mCastSession sessionId: "+ session.getSessionId());
        }
    }

    /**
     * Selects the given route if it is not already selected.
     *
     * @param routeInfo : Info of the route that has been selected from list
     */
    @Override
    public void selectRoute(MediaRouter.RouteInfo routeInfo) {
        Log.d(TAG," set current device, and routeInfo is: " + routeInfo);
        if (routeInfo != null) {
            Log.d(TAG," RouteInfo is selected: " + routeInfo.isSelected());
            if (!routeInfo.isSelected()) {
                // Selection happens first, then updateSelectedRoute lets the router re-check the
                // selection against routeSelector.
                mediaRouter.selectRoute(routeInfo);
                mediaRouter.updateSelectedRoute(routeSelector);
                Log.d(TAG," Route info name is: " + routeInfo.getName());
            }
        }
        // Runs even for a null or already selected route, so selectedRoute always reflects the
        // router afterwards.
        getCurrentRoute();
    }

}
