/*
 * Declares the setup, route discovery and route selection calls that a cast controller offers over
 * MediaRouter.
 */
package app.cast.api;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

public interface CastController {
    void init(Context context);
    void discover(RouteListener listener);
    void selectRoute(MediaRouter.RouteInfo route);
}
