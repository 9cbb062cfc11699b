package app.cast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.cast.api.CastController;
import app.cast.api.RouteListener;

import b.q.b.j_2;
import b.q.b.k_2;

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

/**
 * Built with no context. init must run before discover, and discover before listDevices, since
 * each uses what the previous one stores.
 */
public class CastDeviceManager implements CastController {
    private static String TAG = "d";
    private Context context;
    private CastStateListener castStateListener;
    private SessionManagerListener<CastSession> sessionListener;
    private CastSession castSession;
    private k_2 mediaRouter;

    private List<CastDevice> devices = new ArrayList<CastDevice>();
    private List<k_2.f_2> routes = new ArrayList<>();

    private Map<String ,k_2.f_2> deviceRoutes = new HashMap<>();

    /**
     * Route events are only logged here. The device list changes only when listDevices is called.
     */
    private k_2.a_2 routeCallback = new k_2.a_2() {

        @Override
        public void a(k_2 router, k_2.f_2 route) {
            Log.d(TAG, " onRouteAdded");
        }

        @Override
        public void d(k_2 router, k_2.f_2 route) {
            Log.d(TAG, " onRouteRemoved");
        }

        @Override
        public void b(k_2 router, k_2.f_2 route) {
            Log.d(TAG, " onRouteChanged");
        }
    };

    public CastDeviceManager(){

    }

    @Override
    public void discover(RouteListener routeListener) {
        // discover reads context, so it needs init first. It also creates the router that
        // listDevices reads; before discover that router is null.
        mediaRouter = k_2.a(context);
        j_2 mediaRouteSelector = new j_2.a_2().a(CastMediaControlIntent.a(context.getString(R.string.app_id))).a();
        // 1: perform an active scan
        mediaRouter.a(mediaRouteSelector, routeCallback, 1);
        Log.d(TAG, " disCover start.");
    }

    @Override
    public void selectRoute(k_2.f_2 route){
    }

    @Override
    public void init(Context context){
        // Keeps the application context, so the registered listeners and the router hold no
        // Activity.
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
        // Uses the same app_id resource that discover later puts into its route selector.
        CastContext.getSharedInstance(context)
                .setReceiverApplicationId(this.context.getString(R.string.app_id));

        sessionListener = new CastSessionListener();

        // Runs last because registration passes both listener fields, which are assigned just
        // above.
        registerListeners();
    }

    private void registerListeners() {
        CastContext.getSharedInstance(this.context).a(castStateListener);
        CastContext.getSharedInstance(this.context).f().a(sessionListener, CastSession.class);
    }

    private void unregisterListeners() {
        CastContext.getSharedInstance(this.context).b(castStateListener);
        CastContext.getSharedInstance(this.context).f().b(sessionListener, CastSession.class);
    }

    public void listDevices(){
        Log.d(TAG, " getDevices start.");
        if (mediaRouter.e() != null)
            Log.d(TAG, " mediaRouter.getRoutes(): " + mediaRouter.e().size());

        // Only devices is reset on each call. deviceRoutes maps each device id to its latest
        // route, so a repeated id replaces the earlier entry.
        devices.clear();
        for (k_2.f_2 mediaRoute : mediaRouter.e()) {
            Bundle bundle = mediaRoute.i();
            // Every route is recorded, including routes with no extras bundle or no Cast device.
            routes.add(mediaRoute);
            if(bundle != null) {
                CastDevice castDevice = CastDevice.b(bundle);
                if (castDevice != null) {
                    devices.add(castDevice);
                    deviceRoutes.put(castDevice.I(), mediaRoute);
                    Log.d(TAG, " castDevice device ID: " + castDevice.I() + " castDevice: " + castDevice.P() + " castDevice hashcode: " + castDevice.hashCode());
                }
            }
            Log.d(TAG, " route name: " + mediaRoute.m() + " isDeviceSpeaker: " + mediaRoute.B() + " isSelected: " + mediaRoute.F() + " route ID: " + mediaRoute.k());
        }
    }

    /**
     * Only the started, resumed and ended callbacks have bodies; the rest are empty.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void a(CastSession castSession) {
        }

        @Override
        public void a(CastSession castSession, int i) {
        }

        @Override
        public void b(CastSession castSession, String s) {
            // Started and resumed both store the session, so castSession holds whichever of the
            // two happened last.
            CastDeviceManager.this.castSession = castSession;
            Log.d(TAG, " onSessionStarted mCastSession FriendlyName: " + CastDeviceManager.this.castSession.o().P());
        }

        @Override
        public void c(CastSession castSession, int i) {
        }

        @Override
        public void a(CastSession castSession, String s) {
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            CastDeviceManager.this.castSession = castSession;
            Log.d(TAG, " onSessionResumed mCastSession FriendlyName: " + CastDeviceManager.this.castSession.o().P());
        }

        @Override
        public void b(CastSession castSession) {
        }

        @Override
        public void b(CastSession castSession, int i) {
            CastSession castSessionTmp = CastDeviceManager.this.castSession;
            Log.d(TAG, " onSessionEnded mCastSession: " + CastDeviceManager.this.castSession);
        }

        @Override
        public void d(CastSession castSession, int i) {
        }
    }
}
