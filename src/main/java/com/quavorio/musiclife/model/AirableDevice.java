/*
 * Maps one JSON object to a section name (read from the key "name") and a list of device strings.
 * Gson fills the fields, and the no-argument constructor leaves both null first. Like a Kotlin
 * data class, it compares, hashes and prints by value, and it offers copy and componentN
 * accessors.
 */
package com.quavorio.musiclife.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class AirableDevice {

    /**
     * The JSON key is "name" but the field is section, so renaming the field does not change the
     * wire format.
     */
    @SerializedName("name")
    @Nullable private String section;
    @SerializedName("devices") @Nullable private List<String> devices;

    public AirableDevice(@Nullable String section, @Nullable List<String> devices) {
        this.section = section;
        this.devices = devices;
    }

    @Nullable
    public final List<String> getDevices() {
        return this.devices;
    }

    public final void setDevices(@Nullable List<String> devices) {
        this.devices = devices;
    }

    @Nullable
    public final String getSection() {
        return this.section;
    }

    public final void setSection(@Nullable String section) {
        this.section = section;
    }

    // Default-argument constructor: each set bit in mask replaces that parameter with null
    public AirableDevice(String section, List devices, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 1 nulls only section, 2 nulls only devices, and 3 nulls both.
        this((mask & 1) != 0 ? null : section, (mask & 2) != 0 ? null : devices);
    }

    /**
     * Mask 3 sets both bits, so both fields start null until Gson or the setters fill them.
     */
    public AirableDevice() {
        this(null, null, 3, null);
    }

    /**
     * Here a set bit keeps the receiver's own value instead of the argument; for example, mask 2
     * takes the new section but keeps device.devices. The device must not be null.
     */
    @NotNull
    public static AirableDevice copy$default(AirableDevice device, String section, List rawDevices, int mask, Object defaultConstructorMarker) {
        if ((mask & 1) != 0) {
            section = device.section;
        }

        if ((mask & 2) != 0) {
            rawDevices = device.devices;
        }

        // The new instance gets the same list reference rather than a copy of the list.
        return device.copy(section, rawDevices);
    }


    @NotNull
    public final AirableDevice copy(@Nullable String section, @Nullable List<String> rawDevices) {
        return new AirableDevice(section, rawDevices);
    }

    @Nullable
    public final String component1() {
        return this.section;
    }

    @Nullable
    public final List<String> component2() {
        return this.devices;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AirableDevice) {
                AirableDevice device = (AirableDevice)other;
                // Intrinsics.areEqual treats two nulls as equal. The lists are compared with
                // List.equals, element by element.
                if (Intrinsics.areEqual(this.section, device.section) && Intrinsics.areEqual(this.devices, device.devices)) {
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
        // The hash is 31 × hash(section) + hash(devices), and a null field counts as 0. So two
        // instances that are equal also hash the same, and an instance with both fields null
        // hashes to 0.
        int result = (section != null ? section.hashCode() : 0) * 31;
        List<String> devices = this.devices;
        return result + (devices != null ? devices.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        return "AirableDevice(section=" + this.section + ", devices=" + this.devices + ")";
    }
}
