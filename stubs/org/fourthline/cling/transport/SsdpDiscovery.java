// Part of the Cling stand-in: SSDP. Sends M-SEARCH (multicast, and unicast to the configured
// hosts), reads the answers, listens for NOTIFY alive/byebye on the multicast group, and fetches
// each new device's description into the registry.
package org.fourthline.cling.transport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.Registry;

/**
 * Both search and listenForAnnouncements pass each answer's LOCATION, USN and CACHE-CONTROL to
 * found. It returns early when registry.update(udn, maxAge) returns true or the registry already
 * has the device. Otherwise it uses the pending set so that only one description fetch per UDN is
 * queued on the executor at a time. The running flag and the stored listenSocket let shutdown end
 * both loops, since closing the socket breaks the listener's blocking receive.
 */
public class SsdpDiscovery {
    public static final String GROUP = "239.255.255.250";
    public static final int PORT = 1900;
    private static final Logger log = Logger.getLogger(SsdpDiscovery.class.getName());

    private final UpnpServiceConfiguration configuration;
    private final Registry registry;
    private final ExecutorService executor;
    private final Set<UDN> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private volatile boolean running = true;
    private volatile MulticastSocket listenSocket;

    public SsdpDiscovery(UpnpServiceConfiguration configuration, Registry registry, ExecutorService executor) {
        this.configuration = configuration;
        this.registry = registry;
        this.executor = executor;
    }

    public static String searchMessage(int mx) {
        return "M-SEARCH * HTTP/1.1\r\nHOST: " + GROUP + ":" + PORT + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + mx
                + "\r\nST: ssdp:all\r\n\r\n";
    }

    /** Start line under key "", then the headers with upper-case names. */
    public static Map<String, String> parse(byte[] data, int length) {
        Map<String, String> headers = new HashMap<>();
        String[] lines = new String(data, 0, length, StandardCharsets.UTF_8).split("\r?\n");
        headers.put("", lines.length > 0 ? lines[0].trim() : "");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        return headers;
    }

    /** Sends the search and handles the answers that arrive within MX + 1 seconds. */
    public void search(int mx) {
        byte[] message = searchMessage(mx).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(250);
            if (configuration.isMulticastEnabled()) {
                try {
                    socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(GROUP), PORT));
                } catch (Exception ex) {
                    log.fine("Multicast M-SEARCH not sent: " + ex);
                }
            }
            for (InetSocketAddress target : configuration.getUnicastSearchHosts()) {
                try {
                    socket.send(new DatagramPacket(message, message.length, target));
                } catch (Exception ex) {
                    log.fine("Unicast M-SEARCH to " + target + " not sent: " + ex);
                }
            }
            long deadline = System.currentTimeMillis() + (mx + 1) * 1000L;
            byte[] buf = new byte[4096];
            while (running && System.currentTimeMillis() < deadline) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException ex) {
                    continue;
                }
                Map<String, String> headers = parse(packet.getData(), packet.getLength());
                if (headers.get("").startsWith("HTTP/1.1 200")) {
                    found(headers.get("LOCATION"), headers.get("USN"), headers.get("CACHE-CONTROL"));
                }
            }
        } catch (Exception ex) {
            log.log(Level.WARNING, "Search failed", ex);
        }
    }

    /** Listens on the SSDP multicast group for NOTIFY alive/byebye, on a daemon thread. */
    public void listenForAnnouncements() {
        Thread t = new Thread(() -> {
            try (MulticastSocket socket = new MulticastSocket(PORT)) {
                listenSocket = socket;
                socket.joinGroup(InetAddress.getByName(GROUP));
                byte[] buf = new byte[4096];
                while (running) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    Map<String, String> headers = parse(packet.getData(), packet.getLength());
                    if (!headers.get("").startsWith("NOTIFY")) continue;
                    String nts = headers.get("NTS");
                    if ("ssdp:alive".equals(nts)) {
                        found(headers.get("LOCATION"), headers.get("USN"), headers.get("CACHE-CONTROL"));
                    } else if ("ssdp:byebye".equals(nts) && headers.get("USN") != null) {
                        Device d = registry.getDevice(udnOf(headers.get("USN")), true);
                        if (d instanceof RemoteDevice) registry.removeDevice((RemoteDevice) d);
                    }
                }
            } catch (Exception ex) {
                if (running) log.fine("Not listening for SSDP announcements: " + ex);
            }
        }, "upnp-ssdp");
        t.setDaemon(true);
        t.start();
    }

    static UDN udnOf(String usn) {
        int sep = usn.indexOf("::");
        return UDN.valueOf(sep >= 0 ? usn.substring(0, sep) : usn);
    }

    static Integer maxAgeOf(String cacheControl) {
        if (cacheControl != null) {
            int i = cacheControl.toLowerCase(Locale.ROOT).indexOf("max-age");
            if (i >= 0) {
                try {
                    return Integer.parseInt(cacheControl.substring(cacheControl.indexOf('=', i) + 1).replaceAll("[^0-9].*$", "").trim());
                } catch (RuntimeException ignored) {
                    // Falls back to the default below.
                }
            }
        }
        return 1800;
    }

    private void found(final String location, String usn, String cacheControl) {
        if (location == null || usn == null || !usn.startsWith("uuid:")) return;
        final UDN udn = udnOf(usn);
        final Integer maxAge = maxAgeOf(cacheControl);
        if (registry.update(udn, maxAge) || registry.getDevice(udn, true) != null) return;
        if (!pending.add(udn)) return;
        executor.execute(() -> {
            try {
                registry.addDevice(DescriptorReader.read(new URL(location), maxAge));
            } catch (Exception ex) {
                log.log(Level.WARNING, "Could not read device description " + location, ex);
            } finally {
                pending.remove(udn);
            }
        });
    }

    public void shutdown() {
        running = false;
        MulticastSocket s = listenSocket;
        if (s != null) s.close();
    }
}
