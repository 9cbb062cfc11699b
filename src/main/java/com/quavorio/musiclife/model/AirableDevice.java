package com.quavorio.musiclife.model;

import com.google.gson.annotations.SerializedName;

import f.l2.t.i0;
import f.l2.t.v;
import i.d.a.d_2;
import i.d.a.e_2;

import java.util.List;

/**
 * Gson model for one named group of devices. The JSON key "name" fills section and "devices" fills
 * devices, and either may stay null.
 */
public final class AirableDevice {

    @SerializedName("name")
    @e_2 private String section;
    @SerializedName("devices") @e_2 private List<String> devices;

    public AirableDevice(@e_2 String section, @e_2 List<String> devices) {
        this.section = section;
        this.devices = devices;
    }

    @e_2
    public final List<String> getDevices() {
        return this.devices;
    }

    public final void setDevices(@e_2 List<String> devices) {
        this.devices = devices;
    }

    @e_2
    public final String getSection() {
        return this.section;
    }

    public final void setSection(@e_2 String section) {
        this.section = section;
    }

    // Default-argument constructor: each set bit in reqCode replaces that parameter with null
    public AirableDevice(String section, List devices, int reqCode, v defaultConstructorMarker) {
        // For example, reqCode 1 nulls only section, 2 nulls only devices, and 3 nulls both.
        this((reqCode & 1) != 0 ? null : section, (reqCode & 2) != 0 ? null : devices);
    }

    public AirableDevice() {
        // Mask 3 sets both fields to null, giving an empty instance with a no-argument
        // constructor.
        this((String)null, (List)null, 3, (v)null);
    }

    @d_2
    public static AirableDevice copy$default(AirableDevice device, String section, List rawDevices, int reqCode, Object defaultConstructorMarker) {
        if ((reqCode & 1) != 0) {
            section = device.section;
        }

        if ((reqCode & 2) != 0) {
            rawDevices = device.devices;
        }

        return device.copy(section, rawDevices);
    }


    @d_2
    public final AirableDevice copy(@e_2 String section, @e_2 List<String> rawDevices) {
        return new AirableDevice(section, rawDevices);
    }

    @e_2
    public final String component1() {
        return this.section;
    }

    @e_2
    public final List<String> component2() {
        return this.devices;
    }

    @Override
    public boolean equals(@e_2 Object other) {
        if (this != other) {
            if (other instanceof AirableDevice) {
                AirableDevice device = (AirableDevice)other;
                if (i0.a(this.section, device.section) && i0.a(this.devices, device.devices)) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String section = this.section;
        // A null field counts as 0, and the section hash is multiplied by 31 before the list hash
        // is added.
        int result = (section != null ? section.hashCode() : 0) * 31;
        List<String> devices = this.devices;
        return result + (devices != null ? devices.hashCode() : 0);
    }

    @Override
    @d_2
    public String toString() {
        return "AirableDevice(section=" + this.section + ", devices=" + this.devices + ")";
    }
}
