/*
 * Wraps one cling LocalDevice that is built in the constructor from the phone's Build model and
 * manufacturer. Its UDN comes from UdnGenerator with a fixed seed string and the context. It has
 * device type "MediaDevice" version 1 and an empty service array.
 */
package com.quavorio.musiclife.mediaplayer;

import android.content.Context;
import android.os.Build;

import com.quavorio.musiclife.util.UdnGenerator;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.UDADeviceType;

/**
 * This phone as an audio output: a "MediaDevice" entry first in ClingConfig's render list. It
 * offers no UPnP service; picking it plays through MediaPlayerService.
 */
public class LocalRenderer {

    /**
     * Built once and never replaced, so getDevice returns the same instance every time.
     */
    private final LocalDevice device;

    public LocalRenderer(Context context) throws ValidationException {
        DeviceDetails details = new DeviceDetails(Build.MODEL, new ManufacturerDetails(Build.MANUFACTURER),
                new ModelDetails(Build.MODEL, "This phone", "v1"));
        // Cling validates the device metadata here and may throw ValidationException, which the
        // constructor passes on to its caller.
        device = new LocalDevice(new DeviceIdentity(UdnGenerator.generate("msimd", context)),
                new UDADeviceType("MediaDevice", 1), details, new LocalService[0]);
    }

    public LocalDevice getDevice() {
        return device;
    }
}
