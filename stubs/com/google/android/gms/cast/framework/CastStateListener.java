// Stand-in for com.google.android.gms.cast.framework.CastStateListener (Google Cast is not served
// here). States: 1 no devices available, 2 not connected, 3 connecting, 4 connected.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
