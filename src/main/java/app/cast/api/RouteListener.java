/*
 * Declares callbacks for media routes being added, changed or removed, and for a route count;
 * CastControllerImpl forwards MediaRouter events to it.
 */
package app.cast.api;

import androidx.mediarouter.media.MediaRouter;

public interface RouteListener {
    void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route);
    void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route);
    void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route);
    void onRouteCountChanged(int count);
}
