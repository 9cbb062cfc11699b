package app.cast.api;

import android.content.Context;

import b.q.b.k_2;

public interface CastController {
    /**
     * Must run first: discover reads the context this stores.
     */
    void init(Context context);
    void discover(RouteListener listener);
    void selectRoute(k_2.f_2 route);
}
