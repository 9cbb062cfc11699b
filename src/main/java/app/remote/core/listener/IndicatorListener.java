package app.remote.core.listener;

/**
 * Told when a remote screen sees the receiver go into (true) or out of (false) standby.
 */
public interface IndicatorListener {
    void onStandbyChanged(boolean standby);
}
