// Stand-in for Cling's ServiceType: a UPnP service type "urn:<namespace>:service:<type>:<version>".
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public ServiceType(String namespace, String type) {
        this(namespace, type, 1);
    }

    public String getNamespace() { return namespace; }
    public String getType() { return type; }
    public int getVersion() { return version; }

    /** Same namespace and type, and at least the version asked for. */
    public boolean implementsVersion(ServiceType that) {
        return that != null && namespace.equals(that.namespace) && type.equals(that.type) && version >= that.version;
    }

    /** Parses "urn:ns:service:Type:1"; returns null for anything else. */
    public static ServiceType valueOf(String s) {
        // Malformed input gives null here, while Cling's ServiceType.valueOf throws
        // InvalidValueException.
        if (s == null) return null;
        String[] p = s.trim().split(":");
        if (p.length != 5 || !p[0].equals("urn") || !p[2].equals("service")) return null;
        int v;
        try { v = Integer.parseInt(p[4]); } catch (NumberFormatException e) { return null; }
        return UDAServiceType.NAMESPACE.equals(p[1]) ? new UDAServiceType(p[3], v) : new ServiceType(p[1], p[3], v);
    }

    @Override public String toString() { return "urn:" + namespace + ":service:" + type + ":" + version; }
    @Override public boolean equals(Object o) {
        if (!(o instanceof ServiceType)) return false;
        ServiceType t = (ServiceType) o;
        return version == t.version && namespace.equals(t.namespace) && type.equals(t.type);
    }
    @Override public int hashCode() { return toString().hashCode(); }
}
