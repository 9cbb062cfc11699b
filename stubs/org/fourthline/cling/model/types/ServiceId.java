// Stand-in for Cling's ServiceId: "urn:<namespace>:serviceId:<id>".
package org.fourthline.cling.model.types;

public class ServiceId {
    private final String namespace;
    private final String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getNamespace() { return namespace; }
    public String getId() { return id; }

    public static ServiceId valueOf(String s) {
        if (s == null) return null;
        String[] p = s.trim().split(":");
        if (p.length == 4 && p[0].equals("urn")) return new ServiceId(p[1], p[3]);
        // The fallback puts the whole string under schemas-upnp-org, while Cling's UDA service ids
        // use the upnp-org namespace.
        return new ServiceId(UDAServiceType.NAMESPACE, s.trim());
    }

    @Override public String toString() { return "urn:" + namespace + ":serviceId:" + id; }
    @Override public boolean equals(Object o) { return o instanceof ServiceId && toString().equals(o.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
