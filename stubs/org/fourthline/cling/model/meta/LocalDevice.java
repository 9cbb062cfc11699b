// Stand-in for Cling's LocalDevice: a device this app provides, with LocalServices.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.types.DeviceType;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, LocalService> {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService service)
            throws ValidationException {
        this(identity, type, details, (Icon[]) null, new LocalService[]{service});
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService[] services)
            throws ValidationException {
        this(identity, type, details, (Icon[]) null, services);
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService service)
            throws ValidationException {
        this(identity, type, details, icon != null ? new Icon[]{icon} : null, new LocalService[]{service});
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService[] services)
            throws ValidationException {
        this(identity, type, details, icon != null ? new Icon[]{icon} : null, services);
    }

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, LocalService[] services)
            throws ValidationException {
        super(identity, type, details, icons, services, new LocalDevice[0]);
        // Only a missing identity or UDN, a missing type and null service entries are rejected
        // here, unlike Cling's fuller model validation; this stub also accepts no embedded
        // devices.
        if (identity == null || identity.getUdn() == null) throw new ValidationException("Device has no UDN");
        if (type == null) throw new ValidationException("Device has no type");
        if (services != null) {
            for (LocalService s : services) {
                if (s == null) throw new ValidationException("Device has a null service");
            }
        }
    }
}
