/*
 * Discovers cast routes through MediaRouter and tracks the active cast session behind the
 * CastController interface. init must run first: it stores the application context, sets the
 * receiver application id on the shared CastContext, and registers a cast state listener and a
 * session listener. discover builds a route selector from the same application id and starts a
 * scan. It also sets mediaRouter, so it must run before listDevices. listDevices copies the routes
 * MediaRouter currently knows into devices, routes and deviceRoutes, while the session listener
 * keeps castSession in step as sessions start or resume.
 */
package app.cast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.cast.api.CastController;
import app.cast.api.RouteListener;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastDeviceManager implements CastController {
    private static String TAG = "CastDeviceManager";
    private Context context;
    private CastStateListener castStateListener;
    private SessionManagerListener<CastSession> sessionListener;
    private CastSession castSession;
    private MediaRouter mediaRouter;

    /**
     * Rebuilt by listDevices and holds only routes whose extras yield a CastDevice.
     */
    private List<CastDevice> devices = new ArrayList<CastDevice>();
    private List<MediaRouter.RouteInfo> routes = new ArrayList<>();

    /**
     * Maps a CastDevice id to the route it was read from, so a device can be turned back into its
     * route. Entries are added by listDevices.
     */
    private Map<String ,MediaRouter.RouteInfo> deviceRoutes = new HashMap<>();

    /**
     * Scan callback that discover passes to addCallback. Its handlers only log, so devices
     * reflects a route change only after listDevices is called again.
     */
    private MediaRouter.Callback routeCallback = new MediaRouter.Callback() {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteAdded");
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteRemoved");
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteChanged");
        }
    };

    public CastDeviceManager(){

    }

    @Override
    public void discover(RouteListener routeListener) {
        // context is set only by init, so init must be called before discover.
        mediaRouter = MediaRouter.getInstance(context);
        // The scan is limited to receivers of the application id that init also gives to
        // CastContext, so discovery and sessions target the same receiver app.
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(context.getString(R.string.app_id))).build();
        // 1: perform an active scan
        mediaRouter.addCallback(mediaRouteSelector, routeCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        Log.d(TAG, " disCover start.");
    }

    @Override
    public void selectRoute(MediaRouter.RouteInfo route){
    }

    @Override
    public void init(Context context){
        // Keeps the application context rather than the caller's, so a shorter-lived context such
        // as an activity is not held by this object.
        this.context = context.getApplicationContext();
        Log.d(TAG, " init start, mContext: " +  this.context);
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // 1: no cast devices available
                if (newState != 1) {
                    Log.d(TAG, " onCastStateChanged. newState: " + newState + " CastSession: " + castSession);
                }
                Log.d(TAG, " onCastStateChanged. newState: " + newState);
            }
        };
        // Sessions started through the shared CastContext launch the receiver app with this id.
        CastContext.getSharedInstance(context)
                .setReceiverApplicationId(this.context.getString(R.string.app_id));

        sessionListener = new CastSessionListener();

        // Runs last because it adds castStateListener and sessionListener, which must already be
        // built.
        registerListeners();
    }

    private void registerListeners() {
        CastContext.getSharedInstance(this.context).addCastStateListener(castStateListener);
        CastContext.getSharedInstance(this.context).getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }

    private void unregisterListeners() {
        CastContext.getSharedInstance(this.context).removeCastStateListener(castStateListener);
        CastContext.getSharedInstance(this.context).getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    public void listDevices(){
        Log.d(TAG, " getDevices start.");
        // mediaRouter is set only by discover, so calling listDevices before discover throws a
        // NullPointerException here.
        if (mediaRouter.getRoutes() != null)
            Log.d(TAG, " mediaRouter.getRoutes(): " + mediaRouter.getRoutes().size());

        // Only devices is reset. routes and deviceRoutes are added to on each call.
        devices.clear();
        for (MediaRouter.RouteInfo mediaRoute : mediaRouter.getRoutes()) {
            Bundle bundle = mediaRoute.getExtras();
            routes.add(mediaRoute);
            // A route without extras, or whose extras hold no CastDevice, is recorded in routes
            // only.
            if(bundle != null) {
                CastDevice castDevice = CastDevice.getFromBundle(bundle);
                if (castDevice != null) {
                    devices.add(castDevice);
                    // Keyed by device id, so a device that is seen again replaces its earlier
                    // route.
                    deviceRoutes.put(castDevice.getDeviceId(), mediaRoute);
                    Log.d(TAG, " castDevice device ID: " + castDevice.getDeviceId() + " castDevice: " + castDevice.getFriendlyName() + " castDevice hashcode: " + castDevice.hashCode());
                }
            }
            Log.d(TAG, " route name: " + mediaRoute.getName() + " isDeviceSpeaker: " + mediaRoute.isDeviceSpeaker() + " isSelected: " + mediaRoute.isSelected() + " route ID: " + mediaRoute.getId());
        }
    }

    /**
     * Keeps castSession in step with the shared session manager. Started and resumed sessions
     * replace it, and the other callbacks leave it as it is.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession castSession) {
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            CastDeviceManager.this.castSession = castSession;
            Log.d(TAG, " onSessionStarted mCastSession FriendlyName: " + CastDeviceManager.this.castSession.getCastDevice().getFriendlyName());
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            CastDeviceManager.this.castSession = castSession;
            Log.d(TAG, " onSessionResumed mCastSession FriendlyName: " + CastDeviceManager.this.castSession.getCastDevice().getFriendlyName());
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
        }

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            CastSession castSessionTmp = CastDeviceManager.this.castSession;
            Log.d(TAG, " onSessionEnded mCastSession: " + CastDeviceManager.this.castSession);
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
        }
    }
}
