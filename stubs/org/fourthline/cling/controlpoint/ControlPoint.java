// Stand-in for Cling's ControlPoint: searches for devices and runs action and subscription
// callbacks.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.Future;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.registry.Registry;

public interface ControlPoint {
    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    void search();

    void search(int mxSeconds);

    Future execute(ActionCallback callback);

    void execute(SubscriptionCallback callback);
}
