// Stand-in for Cling's UDAServiceType: a service type in the "schemas-upnp-org" namespace.
package org.fourthline.cling.model.types;

public class UDAServiceType extends ServiceType {
    public static final String NAMESPACE = "schemas-upnp-org";

    public UDAServiceType(String type) { super(NAMESPACE, type, 1); }
    public UDAServiceType(String type, int version) { super(NAMESPACE, type, version); }
}
