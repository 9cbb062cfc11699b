// Stand-in for Cling's RemoteDevice: a device found on the network (read from its description).
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

public class RemoteDevice extends Device<RemoteDeviceIdentity, RemoteDevice, RemoteService> {

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons,
                        RemoteService[] services, RemoteDevice[] embeddedDevices) {
        super(identity, type, details, icons, services, embeddedDevices);
    }
}
