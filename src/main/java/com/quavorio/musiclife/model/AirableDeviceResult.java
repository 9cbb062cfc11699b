/*
 * Wraps the JSON key "airable" as a list of AirableDevice groups. It has the same value semantics
 * as the element type: copy, component1, and equals, hashCode and toString taken from the list
 * alone. The no-argument constructor leaves the list null so that Gson can fill it.
 */
package com.quavorio.musiclife.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class AirableDeviceResult {
    @SerializedName("airable")
    @Nullable
    private List<AirableDevice> airable;

    public AirableDeviceResult(@Nullable List<AirableDevice> airable) {
        this.airable = airable;
    }


    @Nullable
    public final List<AirableDevice> getAirable() {
        return this.airable;
    }

    public final void setAirable(@Nullable List<AirableDevice> airable) {
        this.airable = airable;
    }

    // Default-argument constructor: bit 1 in mask replaces the list with null
    public AirableDeviceResult(List airable, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : airable);
    }

    /**
     * Mask 1 drops the argument, so the list starts null rather than empty.
     */
    public AirableDeviceResult() {
        this(null, 1, null);
    }

    /**
     * If bit 1 is set, the copy reuses this result's own list reference and ignores the argument.
     * Otherwise the given list is used, even if it is null.
     */
    @NotNull
    public static AirableDeviceResult copy$default(AirableDeviceResult result, List airable, int mask, Object defaultConstructorMarker) {
        if ((mask & 1) != 0) {
            airable = result.airable;
        }

        return result.copy(airable);
    }

    @NotNull
    public final AirableDeviceResult copy(@Nullable List<AirableDevice> airable) {
        return new AirableDeviceResult(airable);
    }

    @Nullable
    public final List<AirableDevice> component1() {
        return this.airable;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof AirableDeviceResult) {
                AirableDeviceResult result = (AirableDeviceResult) other;
                // List equality calls AirableDevice.equals on each pair, so two results are equal
                // when every group matches in order.
                if (Intrinsics.areEqual(this.airable, result.airable)) {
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
        // When the list is null the hash is 0, which matches equals treating two null lists as
        // equal.
        return airable != null ? airable.hashCode() : 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "AirableDeviceResult(airable=" + this.airable + ")";
    }
}
