package app.remote.core.standby;

import android.view.ViewStub;

/**
 * Shows and hides the standby overlay of a remote host activity.
 */
public interface StandbyController {
    void attach(ViewStub stub);

    void showStandby();

    void hideStandby();
}
