package com.quavorio.musiclife.model;

import com.google.gson.annotations.SerializedName;

import f.l2.t.i0;
import f.l2.t.v;
import i.d.a.d_2;
import i.d.a.e_2;

import java.util.List;

/**
 * Top-level Gson model. The JSON key "airable" holds the list of device groups and may be null.
 */
public final class AirableDeviceResult {
    @SerializedName("airable")
    @e_2
    private List<AirableDevice> airable;

    public AirableDeviceResult(@e_2 List<AirableDevice> airable) {
        this.airable = airable;
    }


    @e_2
    public final List<AirableDevice> getAirable() {
        return this.airable;
    }

    public final void setAirable(@e_2 List<AirableDevice> airable) {
        this.airable = airable;
    }

    // Default-argument constructor: bit 1 in mask replaces the list with null
    public AirableDeviceResult(List section, int mask, v defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : section);
    }

    public AirableDeviceResult() {
        // Mask 1 nulls the list, so the no-argument constructor yields an empty result.
        this((List) null, 1, (v) null);
    }

    @d_2
    public static AirableDeviceResult copy$default(AirableDeviceResult result, List airable, int mask, Object defaultConstructorMarker) {
        if ((mask & 1) != 0) {
            airable = result.airable;
        }

        return result.copy(airable);
    }

    @d_2
    public final AirableDeviceResult copy(@e_2 List<AirableDevice> airable) {
        return new AirableDeviceResult(airable);
    }

    @e_2
    public final List<AirableDevice> component1() {
        return this.airable;
    }

    @Override
    public boolean equals(@e_2 Object other) {
        if (this != other) {
            if (other instanceof AirableDeviceResult) {
                AirableDeviceResult result = (AirableDeviceResult) other;
                if (i0.a(this.airable, result.airable)) {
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
        List<AirableDevice> airable = this.airable;
        // A null list hashes to 0.
        return airable != null ? airable.hashCode() : 0;
    }

    @Override
    @d_2
    public String toString() {
        return "AirableDeviceResult(airable=" + this.airable + ")";
    }
}
