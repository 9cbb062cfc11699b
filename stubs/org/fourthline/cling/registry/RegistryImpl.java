// Stand-in for Cling's RegistryImpl: keeps the devices, tells listeners on the UPnP executor, and
// drops remote devices whose announcement has expired.
package org.fourthline.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDN;

public class RegistryImpl implements Registry {
    private final ExecutorService executor;
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<>();
    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<>();
    private final Map<UDN, Long> expiries = new LinkedHashMap<>();

    /**
     * Cling's RegistryImpl is built from a UpnpService and runs maintenance on its own background
     * thread; this stub takes only an executor for listener calls, and expired remote devices
     * leave only when maintain() is called.
     */
    public RegistryImpl(ExecutorService executor) {
        this.executor = executor;
    }

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) { listeners.remove(listener); }

    public Collection<RegistryListener> getListeners() { return new ArrayList<>(listeners); }

    public void addDevice(final LocalDevice localDevice) {
        synchronized (this) {
            if (localDevices.containsKey(localDevice.getIdentity().getUdn())) return;
            localDevices.put(localDevice.getIdentity().getUdn(), localDevice);
        }
        for (final RegistryListener l : listeners) {
            executor.execute(() -> l.localDeviceAdded(this, localDevice));
        }
    }

    public void addDevice(final RemoteDevice remoteDevice) {
        UDN udn = remoteDevice.getIdentity().getUdn();
        synchronized (this) {
            if (remoteDevices.containsKey(udn)) {
                expiries.put(udn, expiry(remoteDevice.getIdentity().getMaxAgeSeconds()));
                return;
            }
            remoteDevices.put(udn, remoteDevice);
            expiries.put(udn, expiry(remoteDevice.getIdentity().getMaxAgeSeconds()));
        }
        for (final RegistryListener l : listeners) {
            executor.execute(() -> l.remoteDeviceAdded(this, remoteDevice));
        }
    }

    public boolean removeDevice(final LocalDevice localDevice) {
        synchronized (this) {
            if (localDevices.remove(localDevice.getIdentity().getUdn()) == null) return false;
        }
        for (final RegistryListener l : listeners) {
            executor.execute(() -> l.localDeviceRemoved(this, localDevice));
        }
        return true;
    }

    public boolean removeDevice(RemoteDevice remoteDevice) {
        final RemoteDevice removed;
        synchronized (this) {
            removed = remoteDevices.remove(remoteDevice.getIdentity().getUdn());
            expiries.remove(remoteDevice.getIdentity().getUdn());
        }
        if (removed == null) return false;
        for (final RegistryListener l : listeners) {
            executor.execute(() -> l.remoteDeviceRemoved(this, removed));
        }
        return true;
    }

    public void removeAllRemoteDevices() {
        for (RemoteDevice d : getRemoteDevices()) removeDevice(d);
    }

    public synchronized boolean update(UDN udn, Integer maxAgeSeconds) {
        if (!remoteDevices.containsKey(udn)) return false;
        expiries.put(udn, expiry(maxAgeSeconds));
        return true;
    }

    /** Removes the remote devices whose announcement is older than its max-age. */
    public void maintain() {
        List<RemoteDevice> expired = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<UDN, Long> e : expiries.entrySet()) {
                if (e.getValue() < now) expired.add(remoteDevices.get(e.getKey()));
            }
        }
        for (RemoteDevice d : expired) removeDevice(d);
    }

    private static long expiry(Integer maxAgeSeconds) {
        return System.currentTimeMillis() + 1000L * (maxAgeSeconds != null ? maxAgeSeconds : 1800);
    }

    public synchronized Collection<Device> getDevices() {
        List<Device> all = new ArrayList<>(localDevices.values());
        all.addAll(remoteDevices.values());
        return all;
    }

    public Collection<Device> getDevices(DeviceType deviceType) {
        List<Device> found = new ArrayList<>();
        for (Device d : getDevices()) if (d.getType().equals(deviceType)) found.add(d);
        return found;
    }

    public Collection<Device> getDevices(ServiceType serviceType) {
        List<Device> found = new ArrayList<>();
        for (Device d : getDevices()) if (d.findService(serviceType) != null) found.add(d);
        return found;
    }

    public synchronized Collection<LocalDevice> getLocalDevices() { return new ArrayList<>(localDevices.values()); }

    public synchronized Collection<RemoteDevice> getRemoteDevices() { return new ArrayList<>(remoteDevices.values()); }

    /**
     * The rootOnly flag is ignored and only the root devices in the two maps are searched, whereas
     * Cling's registry also looks through embedded devices when rootOnly is false.
     */
    public synchronized Device getDevice(UDN udn, boolean rootOnly) {
        Device d = localDevices.get(udn);
        return d != null ? d : remoteDevices.get(udn);
    }

    public void shutdown() {
        for (RegistryListener l : listeners) l.beforeShutdown(this);
        synchronized (this) {
            remoteDevices.clear();
            expiries.clear();
            localDevices.clear();
        }
        for (RegistryListener l : listeners) l.afterShutdown();
    }
}
