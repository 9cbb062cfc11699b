package com.wireme.activity;

import org.fourthline.cling.model.meta.Device;

/**
 * A renderer (or media server) shown in the device lists: the Cling device with an optional
 * display name and two description lines. Two entries are equal when their devices have the
 * same UDN.
 */
public class RenderDevice {
    private Device device;
    private String name;
    private String description;
    private String typeLabel;

    public RenderDevice(Device device) {
        this.device = device;
    }

    public RenderDevice(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    public RenderDevice(Device device, String name, String description, String typeLabel) {
        this.device = device;
        this.name = name;
        this.description = description;
        this.typeLabel = typeLabel;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return device.getIdentity().getUdn().equals(((RenderDevice) o).device.getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return device.getIdentity().getUdn().hashCode();
    }

    @Override
    public String toString() {
        if (name != null) {
            return name;
        }
        return device.getDetails() != null && device.getDetails().getFriendlyName() != null
                ? device.getDetails().getFriendlyName() : device.getDisplayString();
    }
}
