package app.remote.core.standby;

/**
 * A screen that follows the receiver going into and out of standby.
 */
public interface StandbyListener {
    void onStandbyEnter();

    void onStandbyExit();
}
