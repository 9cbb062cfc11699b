/*
 * Reports whether the device has a connected active network, using ConnectivityManager through the
 * context held by AppContext.
 */
package app.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.common.context.AppContext;

/**
 * Network state for the remote transport.
 */
public class Connectivity {

    public static boolean isNetworkAvailable() {
        Context context = AppContext.get();
        // Before AppContext.init has run there is no context, and that counts as no network.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
