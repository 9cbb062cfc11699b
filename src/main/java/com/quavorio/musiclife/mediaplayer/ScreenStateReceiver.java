/*
 * Keeps one listener and registers itself on the stored context for three screen actions.
 * onReceive then maps each action to the matching listener method. register must come before
 * unregister.
 */
package com.quavorio.musiclife.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and user present broadcasts to one listener while registered.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    private final Context context;
    /**
     * Set by register and cleared by unregister, so broadcasts that are already queued after
     * unregistering are ignored.
     */
    private ScreenStateListener listener;

    public ScreenStateReceiver(Context context) {
        this.context = context;
    }

    public void register(ScreenStateListener listener) {
        // Stored before registering so the first broadcast already finds it.
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        // The framework throws IllegalArgumentException if this receiver is not registered, so
        // call this only after register.
        context.unregisterReceiver(this);
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Covers a cleared listener and intents that carry no action, since a switch on a null
        // string would throw.
        if (listener == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                listener.onScreenOn();
                break;
            case Intent.ACTION_SCREEN_OFF:
                listener.onScreenOff();
                break;
            case Intent.ACTION_USER_PRESENT:
                listener.onUserPresent();
                break;
            default:
                break;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
