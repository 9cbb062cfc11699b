/*
 * Declares playback commands for a cast receiver: loading media, pause, mute, volume, seek and
 * stop.
 */
package app.cast.api;

import com.google.android.gms.cast.MediaInfo;

public interface CastPlayer {
    void load(MediaInfo mediaInfo, boolean autoPlay);
    void pause();
    void setMuted(boolean muted);
    void setVolume(double volume);
    void seekTo(long position);
    void stop();
}
