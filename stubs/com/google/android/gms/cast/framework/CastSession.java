// Stand-in for com.google.android.gms.cast.framework.CastSession (Google Cast is not served here):
// a session with one Cast device: its id, the device, its RemoteMediaClient, and the device
// volume and mute that the session sets. It prints one line per volume or mute command on stdout,
// as the RemoteMediaClient prints its commands.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

public class CastSession {
    private final String sessionId;
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;
    private double volume = 1.0;
    private boolean mute;

    CastSession(String sessionId, CastDevice castDevice) {
        this.sessionId = sessionId;
        this.castDevice = castDevice;
    }

    public String getSessionId() {
        return sessionId;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /** Null once the session has ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    public boolean isConnected() {
        return connected;
    }

    void end() {
        connected = false;
    }

    public synchronized void setVolume(double volume) throws IOException {
        System.out.println("cast: setVolume volume=" + volume);
        if (!connected) throw new IOException("session has ended");
        if (Double.isNaN(volume) || volume < 0 || volume > 1) throw new IllegalArgumentException("Volume level out of range: " + volume);
        this.volume = volume;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized void setMute(boolean mute) throws IOException {
        System.out.println("cast: setMute mute=" + mute);
        if (!connected) throw new IOException("session has ended");
        this.mute = mute;
    }

    public synchronized boolean isMute() {
        return mute;
    }
}
