// Stand-in for com.google.android.gms.cast.framework.CastContext (Google Cast is not served here).
// One per process, made from the OptionsProvider named in the manifest meta-data. No Cast device
// can be reached here, so it finds no route unless the setting below adds one Cast route on this
// machine (a stand-in receiver that keeps the queue and playback it is sent):
//   system property  cast.standin.route=<friendly name>   (java -D..., or System.setProperty)
//   or SharedPreferences file "cast_standin", string key "route" = <friendly name>
// The route is published to MediaRouter (on the main looper, a second later) when a callback asks for Cast discovery; selecting it
// starts a session, unselecting it or SessionManager.endCurrentSession ends it.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CastContext {
    public static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    public static final String ROUTE_PROPERTY = "cast.standin.route";
    public static final String ROUTE_PREFS = "cast_standin";
    public static final String ROUTE_PREF_KEY = "route";

    static final int NO_DEVICES_AVAILABLE = 1;
    static final int NOT_CONNECTED = 2;
    static final int CONNECTING = 3;
    static final int CONNECTED = 4;

    private static CastContext instance;

    private final Context context;
    private final MediaRouter router;
    private final SessionManager sessionManager;
    private final List<CastStateListener> stateListeners = new ArrayList<>();
    private String receiverApplicationId;
    private int castState = NO_DEVICES_AVAILABLE;
    private MediaRouter.RouteInfo castRoute;

    private CastContext(Context context, CastOptions options) {
        this.context = context;
        this.receiverApplicationId = options.getReceiverApplicationId();
        this.router = MediaRouter.getInstance(context);
        this.sessionManager = new SessionManager(this, router);
        router.addProvider(new MediaRouter.RouteProvider() {
            @Override
            public void onDiscoveryRequest(MediaRouter r, MediaRouteSelector selector) {
                // As a real discovery, the route is found a moment after the request.
                new Handler(Looper.getMainLooper()).postDelayed(() -> publishRoute(selector), 1000);
            }
        });
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new CastContext(app, loadOptions(app));
        }
        return instance;
    }

    /** The instance made by getSharedInstance(Context), or null before that. */
    public static synchronized CastContext getSharedInstance() {
        return instance;
    }

    private static CastOptions loadOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_KEY);
            if (name == null) throw new IllegalStateException("The fully-qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_KEY + ".");
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public void setReceiverApplicationId(String applicationId) {
        receiverApplicationId = applicationId;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public synchronized void addCastStateListener(CastStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public synchronized void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    public synchronized int getCastState() {
        return castState;
    }

    void setCastState(int state) {
        List<CastStateListener> targets;
        synchronized (this) {
            if (state == castState) return;
            castState = state;
            targets = new ArrayList<>(stateListeners);
        }
        for (CastStateListener l : targets) l.onCastStateChanged(state);
    }

    MediaRouter.RouteInfo getCastRoute() {
        return castRoute;
    }

    /** The configured stand-in receiver's name, or null when none is set. */
    private String configuredRouteName() {
        String name = System.getProperty(ROUTE_PROPERTY);
        if (name == null || name.isEmpty())
            name = context.getSharedPreferences(ROUTE_PREFS, Context.MODE_PRIVATE).getString(ROUTE_PREF_KEY, null);
        return name == null || name.isEmpty() ? null : name;
    }

    private void publishRoute(MediaRouteSelector selector) {
        String name = configuredRouteName();
        boolean wantsCast = false;
        for (String category : selector.getControlCategories())
            wantsCast |= category.startsWith(CastMediaControlIntent.CATEGORY_CAST);
        if (castRoute != null || name == null || !wantsCast) return;
        // A Cast route id ends in ":" and the 32 hex digits of the device id.
        String deviceId = UUID.nameUUIDFromBytes(name.getBytes()).toString().replace("-", "");
        CastDevice device = new CastDevice(deviceId, name, "Cast stand-in receiver");
        Bundle extras = new Bundle();
        device.putInBundle(extras);
        castRoute = new MediaRouter.RouteInfo("standin/.cast.CastRouteProvider:" + deviceId, name,
                device.getModelName(), extras, Collections.singletonList(CastMediaControlIntent.CATEGORY_CAST), false);
        router.addRoute(castRoute);
        setCastState(NOT_CONNECTED);
        router.addCallback(new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.CATEGORY_CAST).build(),
                sessionManager.routeCallback, 0);
    }
}
