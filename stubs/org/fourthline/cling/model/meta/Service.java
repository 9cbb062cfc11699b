// Stand-in for Cling's Service: a UPnP service (type, id, actions) of a device.
package org.fourthline.cling.model.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.ServiceType;

public abstract class Service<D extends Device, S extends Service> {
    private final ServiceType serviceType;
    private final ServiceId serviceId;
    protected final Map<String, Action<S>> actions = new LinkedHashMap<>();
    private D device;

    /**
     * Unlike Cling's Service, this stub keeps no state variables and runs no validation, so its
     * constructor never throws ValidationException.
     */
    @SuppressWarnings("unchecked")
    protected Service(ServiceType serviceType, ServiceId serviceId, Action<S>[] actions) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        if (actions != null) {
            for (Action<S> a : actions) addAction(a);
        }
    }

    @SuppressWarnings("unchecked")
    protected void addAction(Action<S> action) {
        action.setService((S) this);
        actions.put(action.getName(), action);
    }

    public ServiceType getServiceType() { return serviceType; }
    public ServiceId getServiceId() { return serviceId; }
    public D getDevice() { return device; }

    void setDevice(D device) { this.device = device; }

    @SuppressWarnings("unchecked")
    public Action<S>[] getActions() { return actions.values().toArray(new Action[0]); }

    public boolean hasActions() { return !actions.isEmpty(); }

    public Action<S> getAction(String name) { return actions.get(name); }

    @Override public String toString() { return "(" + getClass().getSimpleName() + ") " + serviceId; }
}
