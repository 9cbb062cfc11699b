// Stand-in for Cling's UDADeviceType: a device type in the "schemas-upnp-org" namespace.
package org.fourthline.cling.model.types;

public class UDADeviceType extends DeviceType {
    public static final String NAMESPACE = "schemas-upnp-org";

    public UDADeviceType(String type) { super(NAMESPACE, type, 1); }
    public UDADeviceType(String type, int version) { super(NAMESPACE, type, version); }
}
