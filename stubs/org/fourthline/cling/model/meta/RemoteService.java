// Stand-in for Cling's RemoteService: a service of a device on the network, reached over SOAP at
// its control URL and GENA at its event URL. Actions come from the service description; an action
// the description did not list is still made on demand (its inputs are sent in the order set).
package org.fourthline.cling.model.meta;

import java.net.URL;

import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.ServiceType;

public class RemoteService extends Service<RemoteDevice, RemoteService> {
    private final URL descriptorURL;
    private final URL controlURL;
    private final URL eventSubscriptionURL;

    public RemoteService(ServiceType serviceType, ServiceId serviceId, URL descriptorURL, URL controlURL,
                         URL eventSubscriptionURL, Action<RemoteService>[] actions) {
        super(serviceType, serviceId, actions);
        this.descriptorURL = descriptorURL;
        this.controlURL = controlURL;
        this.eventSubscriptionURL = eventSubscriptionURL;
    }

    public URL getDescriptorURL() { return descriptorURL; }
    public URL getControlURL() { return controlURL; }
    public URL getEventSubscriptionURL() { return eventSubscriptionURL; }

    @Override
    public synchronized Action<RemoteService> getAction(String name) {
        Action<RemoteService> action = super.getAction(name);
        if (action == null && name != null) {
            action = new Action<>(name, null);
            addAction(action);
        }
        return action;
    }
}
