// Stand-in for Cling's RemoteDeviceIdentity: identity of a device found on the network, with the
// URL of its description document.
package org.fourthline.cling.model.meta;

import java.net.URL;

import org.fourthline.cling.model.types.UDN;

public class RemoteDeviceIdentity extends DeviceIdentity {
    private final URL descriptorURL;

    public RemoteDeviceIdentity(UDN udn, Integer maxAgeSeconds, URL descriptorURL) {
        super(udn, maxAgeSeconds);
        this.descriptorURL = descriptorURL;
    }

    public URL getDescriptorURL() { return descriptorURL; }

    @Override public String toString() { return super.toString() + " Descriptor: " + descriptorURL; }
}
