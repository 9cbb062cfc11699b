// Stand-in for Cling's Registry: the known local and remote devices, and the listeners told of
// changes.
package org.fourthline.cling.registry;

import java.util.Collection;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDN;

public interface Registry {
    void addListener(RegistryListener listener);

    void removeListener(RegistryListener listener);

    Collection<RegistryListener> getListeners();

    void addDevice(LocalDevice localDevice);

    void addDevice(RemoteDevice remoteDevice);

    boolean removeDevice(LocalDevice localDevice);

    boolean removeDevice(RemoteDevice remoteDevice);

    void removeAllRemoteDevices();

    Collection<Device> getDevices();

    Collection<Device> getDevices(DeviceType deviceType);

    Collection<Device> getDevices(ServiceType serviceType);

    Collection<LocalDevice> getLocalDevices();

    Collection<RemoteDevice> getRemoteDevices();

    Device getDevice(UDN udn, boolean rootOnly);

    /** Marks a remote device as seen again (its announcement was repeated); false if unknown. */
    boolean update(UDN udn, Integer maxAgeSeconds);

    void shutdown();
}
