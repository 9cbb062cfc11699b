/*
 * Declares one callback for playback position; CastPlayerImpl passes the position in whole
 * seconds.
 */
package app.cast.api;

public interface PositionListener {
    void onPositionChanged(long position);

}
