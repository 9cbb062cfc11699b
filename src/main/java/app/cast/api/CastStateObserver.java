/*
 * Declares a single callback that is handed each new cast state as an integer.
 */
package app.cast.api;

public interface CastStateObserver {
    void onCastStateChanged(int state);
}
