package app.cast.api;

import b.q.b.k_2;

public interface RouteListener {
    void onRouteAdded(k_2 router, k_2.f_2 route);
    void onRouteChanged(k_2 router, k_2.f_2 route);
    void onRouteRemoved(k_2 router, k_2.f_2 route);
    /**
     * The controller passes 0 here just before each onRouteAdded call.
     */
    void onRouteCountChanged(int count);
}
