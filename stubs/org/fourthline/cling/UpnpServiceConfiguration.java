// Stand-in for Cling's UpnpServiceConfiguration: where the control point searches.
// Multicast SSDP (239.255.255.250:1900) is used unless the system property "upnp.multicast" is
// "false". The system property "upnp.search.hosts" (or the Android preference of the same name,
// see AndroidUpnpServiceImpl) lists "host:port" pairs, comma separated, that are also sent the
// M-SEARCH by unicast, e.g. "127.0.0.1:1901" for the stand-in devices on this machine.
package org.fourthline.cling;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpnpServiceConfiguration {
    public static final String SEARCH_HOSTS_PROPERTY = "upnp.search.hosts";
    public static final String MULTICAST_PROPERTY = "upnp.multicast";

    private final List<InetSocketAddress> searchHosts;
    private final boolean multicastEnabled;

    public UpnpServiceConfiguration() {
        this(System.getProperty(SEARCH_HOSTS_PROPERTY));
    }

    public UpnpServiceConfiguration(String searchHosts) {
        this.searchHosts = parseHosts(searchHosts);
        this.multicastEnabled = !"false".equalsIgnoreCase(System.getProperty(MULTICAST_PROPERTY));
    }

    static List<InetSocketAddress> parseHosts(String value) {
        List<InetSocketAddress> list = new ArrayList<>();
        if (value == null) return list;
        for (String part : value.split(",")) {
            part = part.trim();
            int colon = part.lastIndexOf(':');
            if (colon <= 0) continue;
            try {
                list.add(new InetSocketAddress(part.substring(0, colon), Integer.parseInt(part.substring(colon + 1))));
            } catch (IllegalArgumentException ignored) {
                // A malformed entry is skipped.
            }
        }
        return list;
    }

    public List<InetSocketAddress> getUnicastSearchHosts() { return Collections.unmodifiableList(searchHosts); }

    public boolean isMulticastEnabled() { return multicastEnabled; }

    /** MX of a search: how many seconds devices may wait before answering. */
    public int getSearchMx() { return 3; }

    public int getRegistryMaintenanceIntervalMillis() { return 5000; }
}
