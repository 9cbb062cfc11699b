// Stand-in for Cling's DeviceType: a UPnP device type "urn:<namespace>:device:<type>:<version>".
package org.fourthline.cling.model.types;

public class DeviceType {
    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getNamespace() { return namespace; }
    public String getType() { return type; }
    public int getVersion() { return version; }

    public String getDisplayString() { return type; }

    /** Parses "urn:ns:device:Type:1"; returns null for anything else. */
    public static DeviceType valueOf(String s) {
        // Malformed input gives null here, while Cling's DeviceType.valueOf throws
        // InvalidValueException and returns a UDADeviceType for the schemas-upnp-org namespace.
        if (s == null) return null;
        String[] p = s.trim().split(":");
        if (p.length != 5 || !p[0].equals("urn") || !p[2].equals("device")) return null;
        int v;
        try { v = Integer.parseInt(p[4]); } catch (NumberFormatException e) { return null; }
        return new DeviceType(p[1], p[3], v);
    }

    @Override public String toString() { return "urn:" + namespace + ":device:" + type + ":" + version; }
    @Override public boolean equals(Object o) {
        return o instanceof DeviceType && toString().equals(o.toString());
    }
    @Override public int hashCode() { return toString().hashCode(); }
}
