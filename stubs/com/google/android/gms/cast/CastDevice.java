// Stand-in for com.google.android.gms.cast.CastDevice (Google Cast is not served here): the Cast
// receiver behind a MediaRouter route, carried in the route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    /** Extras keys under which the Cast stand-in's route provider puts the device. */
    public static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    public static final String EXTRA_FRIENDLY_NAME = "com.google.android.gms.cast.EXTRA_CAST_FRIENDLY_NAME";
    public static final String EXTRA_MODEL_NAME = "com.google.android.gms.cast.EXTRA_CAST_MODEL_NAME";

    private final String deviceId;
    private final String friendlyName;
    private final String modelName;

    public CastDevice(String deviceId, String friendlyName, String modelName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    /** The device a route's extras describe, or null when they describe none. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(EXTRA_DEVICE_ID) == null) return null;
        return new CastDevice(extras.getString(EXTRA_DEVICE_ID), extras.getString(EXTRA_FRIENDLY_NAME),
                extras.getString(EXTRA_MODEL_NAME));
    }

    public void putInBundle(Bundle extras) {
        extras.putString(EXTRA_DEVICE_ID, deviceId);
        extras.putString(EXTRA_FRIENDLY_NAME, friendlyName);
        extras.putString(EXTRA_MODEL_NAME, modelName);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDevice && deviceId.equals(((CastDevice) o).deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "\"" + friendlyName + "\" (" + deviceId + ")";
    }
}
