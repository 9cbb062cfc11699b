// Stand-in for Cling's Device: identity, type, details, icons, services and embedded devices.
// Devices are equal when their UDNs are.
package org.fourthline.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {
    private final DI identity;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Icon[] icons;
    private final S[] services;
    private final D[] embeddedDevices;

    @SuppressWarnings("unchecked")
    protected Device(DI identity, DeviceType type, DeviceDetails details, Icon[] icons, S[] services, D[] embeddedDevices) {
        this.identity = identity;
        this.type = type;
        this.details = details;
        this.icons = icons;
        this.services = services;
        this.embeddedDevices = embeddedDevices;
        // This stub gives embedded devices no link back to this parent; Cling sets each one's
        // parent device in the constructor.
        if (services != null) {
            for (S s : services) s.setDevice(this);
        }
    }

    public DI getIdentity() { return identity; }
    public DeviceType getType() { return type; }
    public DeviceDetails getDetails() { return details; }
    public Icon[] getIcons() { return icons; }
    public S[] getServices() { return services; }
    public D[] getEmbeddedDevices() { return embeddedDevices; }

    public boolean hasServices() { return services != null && services.length > 0; }

    /** The first service of this device or its embedded devices that implements the type. */
    @SuppressWarnings("unchecked")
    public S findService(ServiceType serviceType) {
        List<S> found = findServices(serviceType);
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    public List<S> findServices(ServiceType serviceType) {
        List<S> found = new ArrayList<>();
        if (services != null) {
            for (S s : services) if (s.getServiceType().implementsVersion(serviceType)) found.add(s);
        }
        if (embeddedDevices != null) {
            for (D d : embeddedDevices) found.addAll(d.findServices(serviceType));
        }
        return found;
    }

    /** Manufacturer and model, e.g. "Acme Renderer 2". */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (details != null) {
            if (details.getManufacturerDetails().getManufacturer() != null) sb.append(details.getManufacturerDetails().getManufacturer());
            if (details.getModelDetails().getModelName() != null) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(details.getModelDetails().getModelName());
            }
            if (details.getModelDetails().getModelNumber() != null) sb.append(' ').append(details.getModelDetails().getModelNumber());
        }
        return sb.length() > 0 ? sb.toString() : (details != null ? details.getFriendlyName() : String.valueOf(type));
    }

    @Override public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device) o).getIdentity().getUdn());
    }
    @Override public int hashCode() { return identity.getUdn().hashCode(); }
    @Override public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity + ", " + type + ", " + (details != null ? details.getFriendlyName() : "");
    }
}
