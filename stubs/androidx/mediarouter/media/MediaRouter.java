// Stand-in for androidx.mediarouter.media.MediaRouter (the library is not served here): one router
// per process holding the routes (the device speaker as default route, plus the routes that route
// providers publish when a callback asks for discovery), the selected route, and the callbacks
// that hear routes being added, changed, removed, selected and unselected.
package androidx.mediarouter.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Object[]> callbacks = new ArrayList<>();
    private final List<RouteProvider> providers = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo("DEFAULT_ROUTE", "Phone", "Phone speaker", null,
                Collections.<String>emptyList(), true);
        defaultRoute.router = this;
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * The context is ignored here, while the library rejects a null context and throws when it is
     * not called on the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) instance = new MediaRouter();
        return instance;
    }

    /**
     * Stand-in hook (the library's MediaRouteProvider): told whenever a callback asks for
     * discovery with a selector, so it can publish its routes through addRoute.
     */
    public interface RouteProvider {
        void onDiscoveryRequest(MediaRouter router, MediaRouteSelector selector);
    }

    public synchronized void addProvider(RouteProvider provider) {
        if (!providers.contains(provider)) providers.add(provider);
    }

    /** Publishes a route (stand-in hook for route providers) and tells the matching callbacks. */
    public void addRoute(RouteInfo route) {
        synchronized (this) {
            if (routes.contains(route)) return;
            route.router = this;
            routes.add(route);
        }
        for (Object[] entry : callbacksFor(route)) ((Callback) entry[1]).onRouteAdded(this, route);
    }

    /** Withdraws a route (stand-in hook for route providers); a selected one gives way to the default route. */
    public void removeRoute(RouteInfo route) {
        if (selectedRoute == route) selectRoute(defaultRoute);
        List<Object[]> targets = callbacksFor(route);
        synchronized (this) {
            if (!routes.remove(route)) return;
        }
        for (Object[] entry : targets) ((Callback) entry[1]).onRouteRemoved(this, route);
    }

    /**
     * flags are ignored here, so CALLBACK_FLAG_PERFORM_ACTIVE_SCAN changes nothing, whereas in the
     * library it asks providers for an active scan.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        List<RouteProvider> toAsk;
        synchronized (this) {
            boolean found = false;
            for (Object[] entry : callbacks) {
                if (entry[1] == callback) {
                    entry[0] = selector;
                    found = true;
                }
            }
            if (!found) callbacks.add(new Object[]{selector, callback});
            toAsk = new ArrayList<>(providers);
        }
        for (RouteProvider provider : toAsk) provider.onDiscoveryRequest(this, selector);
    }

    public synchronized void removeCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i)[1] == callback) callbacks.remove(i);
        }
    }

    public synchronized List<RouteInfo> getRoutes() {
        return new ArrayList<>(routes);
    }

    public synchronized RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public void selectRoute(RouteInfo route) {
        RouteInfo old;
        synchronized (this) {
            // A null route is silently ignored here, while the library throws
            // IllegalArgumentException for it.
            if (route == null || route == selectedRoute || !routes.contains(route)) return;
            old = selectedRoute;
            selectedRoute = route;
        }
        for (Object[] entry : callbacksFor(old)) ((Callback) entry[1]).onRouteUnselected(this, old);
        for (Object[] entry : callbacksFor(route)) ((Callback) entry[1]).onRouteSelected(this, route);
    }

    /** Falls back to the default route when the selected one does not match the selector. */
    public void updateSelectedRoute(MediaRouteSelector selector) {
        RouteInfo current = getSelectedRoute();
        if (current != defaultRoute && !current.matchesSelector(selector)) selectRoute(defaultRoute);
    }

    private synchronized List<Object[]> callbacksFor(RouteInfo route) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] entry : callbacks) {
            if (route.matchesSelector((MediaRouteSelector) entry[0])) result.add(entry);
        }
        return result;
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        /**
         * Nothing in this stub ever calls onRouteChanged, whereas the library calls it when a
         * route's description changes.
         */
        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final String id;
        private final String name;
        private final String description;
        private final Bundle extras;
        private final List<String> controlCategories;
        private final boolean deviceSpeaker;
        MediaRouter router;

        /** Stand-in: what a route provider describes before publishing the route with addRoute. */
        public RouteInfo(String id, String name, String description, Bundle extras,
                         List<String> controlCategories, boolean deviceSpeaker) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.extras = extras;
            this.controlCategories = new ArrayList<>(controlCategories);
            this.deviceSpeaker = deviceSpeaker;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean isDeviceSpeaker() {
            return deviceSpeaker;
        }

        public boolean isDefault() {
            return router != null && router.defaultRoute == this;
        }

        public boolean isSelected() {
            return router != null && router.getSelectedRoute() == this;
        }

        public void select() {
            if (router != null) router.selectRoute(this);
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector != null && selector.matches(controlCategories);
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ id=" + id + ", name=" + name + ", description=" + description
                    + ", isSelected=" + isSelected() + " }";
        }
    }
}
