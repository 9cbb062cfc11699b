// Stand-in UPnP device part (for runs and tests on this machine): serves stand-in devices over
// HTTP (description, SCPD, SOAP control, GENA events, plus extra paths such as media files) and
// answers SSDP M-SEARCH on a unicast UDP port and, where multicast works, on 239.255.255.250:1900.
// It prints one line per action received (device, action, arguments) on stdout.
package standin.upnp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandinHost {
    private static final String GROUP = "239.255.255.250";

    private final List<StandinDevice> devices = new ArrayList<>();
    private final Map<String, HttpHandler> extraHandlers = new LinkedHashMap<>();
    private final Map<String, Subscriber> subscribers = new ConcurrentHashMap<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-gena");
        t.setDaemon(true);
        return t;
    });
    private final InetAddress address;
    private HttpServer http;
    private DatagramSocket ssdp;
    private MulticastSocket multicast;
    private volatile boolean running;

    private static final class Subscriber {
        final StandinService service;
        final String callback;
        long seq;

        Subscriber(StandinService service, String callback) {
            this.service = service;
            this.callback = callback;
        }
    }

    public StandinHost(InetAddress address) {
        this.address = address;
    }

    public void add(StandinDevice device) {
        devices.add(device);
        for (StandinService s : device.services) s.attach(this);
    }

    /** Serves an extra path (e.g. media files); must be called before start(). */
    public void addHandler(String path, HttpHandler handler) {
        extraHandlers.put(path, handler);
    }

    /** Starts HTTP on httpPort (0 = any free port) and SSDP on ssdpPort (0 = any free port). */
    public void start(int httpPort, int ssdpPort) throws IOException {
        running = true;
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 16);
        for (StandinDevice d : devices) http.createContext("/" + d.path + "/", ex -> handleDevice(d, ex));
        for (Map.Entry<String, HttpHandler> e : extraHandlers.entrySet()) http.createContext(e.getKey(), e.getValue());
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();

        ssdp = new DatagramSocket(new InetSocketAddress(address, ssdpPort));
        startSsdpThread(ssdp);
        try {
            multicast = new MulticastSocket(1900);
            multicast.joinGroup(InetAddress.getByName(GROUP));
            startSsdpThread(multicast);
            // Each device is announced as alive once at start and never again, whereas SSDP
            // requires fresh alive notices before the 1800-second max-age runs out.
            for (StandinDevice d : devices) announce(d, "ssdp:alive");
        } catch (IOException ex) {
            multicast = null;
            System.err.println("Stand-in: no SSDP multicast here (" + ex.getMessage() + "); unicast search only.");
        }
    }

    public void stop() {
        running = false;
        if (multicast != null) {
            for (StandinDevice d : devices) announce(d, "ssdp:byebye");
            multicast.close();
        }
        if (ssdp != null) ssdp.close();
        if (http != null) http.stop(0);
        notifier.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://" + address.getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** "host:port" of the unicast SSDP socket, for the control point's "upnp.search.hosts" setting. */
    public String getSearchHost() {
        return address.getHostAddress() + ":" + ssdp.getLocalPort();
    }

    private String location(StandinDevice d) {
        return getBaseUrl() + "/" + d.path + "/description.xml";
    }

    private void startSsdpThread(final DatagramSocket socket) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException ex) {
                    return;
                }
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                // The MAN header is not checked and MX is ignored, so replies go out at once,
                // whereas UPnP has a device check for "ssdp:discover" and wait a random time up to
                // MX seconds.
                if (!msg.startsWith("M-SEARCH")) continue;
                String st = header(msg, "ST");
                if (st == null) continue;
                for (StandinDevice d : devices) {
                    for (String target : targets(d)) {
                        if (st.equals("ssdp:all") || st.equals(target)) reply(socket, p.getSocketAddress(), d, target);
                    }
                }
            }
        }, "standin-ssdp");
        t.setDaemon(true);
        t.start();
    }

    private static List<String> targets(StandinDevice d) {
        List<String> list = new ArrayList<>();
        list.add("upnp:rootdevice");
        list.add(d.udn);
        list.add(d.deviceType);
        for (StandinService s : d.services) if (!list.contains(s.type)) list.add(s.type);
        return list;
    }

    private static String usn(StandinDevice d, String target) {
        return target.equals(d.udn) ? d.udn : d.udn + "::" + target;
    }

    private void reply(DatagramSocket socket, SocketAddress to, StandinDevice d, String target) {
        String msg = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location(d)
                + "\r\nSERVER: Java UPnP/1.0 Standin/1.0\r\nST: " + target + "\r\nUSN: " + usn(d, target) + "\r\n\r\n";
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException ignored) {
            // The searcher is gone.
        }
    }

    private void announce(StandinDevice d, String nts) {
        for (String target : targets(d)) {
            String msg = "NOTIFY * HTTP/1.1\r\nHOST: " + GROUP + ":1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: "
                    + location(d) + "\r\nNT: " + target + "\r\nNTS: " + nts + "\r\nSERVER: Java UPnP/1.0 Standin/1.0\r\nUSN: "
                    + usn(d, target) + "\r\n\r\n";
            byte[] data = msg.getBytes(StandardCharsets.UTF_8);
            try {
                multicast.send(new DatagramPacket(data, data.length, InetAddress.getByName(GROUP), 1900));
            } catch (IOException ignored) {
                // Announcements are best effort.
            }
        }
    }

    static String header(String msg, String name) {
        for (String line : msg.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return null;
    }

    private void handleDevice(StandinDevice d, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (path.equals("/" + d.path + "/description.xml")) {
            send(ex, 200, d.description(getBaseUrl()));
            return;
        }
        for (StandinService s : d.services) {
            String p = "/" + d.path + "/" + s.path;
            if (path.equals(p + "/scpd.xml")) {
                send(ex, 200, s.scpd());
                return;
            } else if (path.equals(p + "/control") && method.equals("POST")) {
                control(d, s, ex);
                return;
            } else if (path.equals(p + "/event")) {
                event(s, ex, method);
                return;
            }
        }
        send(ex, 404, "");
    }

    private void control(StandinDevice d, StandinService s, HttpExchange ex) throws IOException {
        String action = null;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element body = firstChild(env);
            while (body != null && !"Body".equals(body.getLocalName())) body = nextElement(body);
            Element call = body == null ? null : firstChild(body);
            if (call == null) throw new StandinService.Fault(401, "Invalid Action");
            action = call.getLocalName();
            for (Element arg = firstChild(call); arg != null; arg = nextElement(arg)) in.put(arg.getLocalName(), arg.getTextContent());
            StringBuilder line = new StringBuilder(d.friendlyName).append(": ").append(action);
            for (Map.Entry<String, String> e : in.entrySet()) {
                String v = e.getValue().trim();
                line.append(' ').append(e.getKey()).append('=').append(v.length() > 60 ? v.substring(0, 57) + "..." : v);
            }
            System.out.println(line);
            Map<String, String> out = s.call(action, in);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\"" + s.type + "\">");
            for (Map.Entry<String, String> e : out.entrySet()) {
                sb.append('<').append(e.getKey()).append('>').append(StandinService.xml(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            send(ex, 200, sb.append("</u:").append(action).append("Response></s:Body></s:Envelope>").toString());
        } catch (StandinService.Fault fault) {
            sendFault(ex, fault.code, fault.getMessage());
        } catch (Exception e) {
            sendFault(ex, 501, "Action Failed: " + e);
        }
    }

    private void sendFault(HttpExchange ex, int code, String description) throws IOException {
        send(ex, 500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>"
                + code + "</errorCode><errorDescription>" + StandinService.xml(description)
                + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
    }

    private void event(StandinService s, HttpExchange ex, String method) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("SID");
        if (method.equals("SUBSCRIBE")) {
            // A SID together with CALLBACK or NT is taken as a renewal here, whereas GENA answers
            // such a request with 400; NT is also never checked for "upnp:event".
            if (sid != null) {
                boolean known = subscribers.containsKey(sid);
                ex.getResponseHeaders().set("SID", sid);
                // The requested TIMEOUT is ignored, 1800 seconds is always granted, and no
                // subscription ever expires, whereas GENA drops a subscriber that does not renew
                // in time.
                ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
                send(ex, known ? 200 : 412, "");
                return;
            }
            String callback = ex.getRequestHeaders().getFirst("CALLBACK");
            if (callback == null || s.lastChange() == null) {
                send(ex, 412, "");
                return;
            }
            final String newSid = "uuid:" + UUID.randomUUID();
            // Only the first callback URL is kept, since the regex drops the leading "<" and
            // everything from the first ">", whereas GENA lets a subscriber list several URLs to
            // try in order.
            final Subscriber sub = new Subscriber(s, callback.replaceAll("^<|>.*$", ""));
            subscribers.put(newSid, sub);
            ex.getResponseHeaders().set("SID", newSid);
            ex.getResponseHeaders().set("TIMEOUT", "Second-1800");
            send(ex, 200, "");
            notifier.execute(() -> sendEvent(newSid, sub));
        } else if (method.equals("UNSUBSCRIBE")) {
            send(ex, sid != null && subscribers.remove(sid) != null ? 200 : 412, "");
        } else {
            send(ex, 405, "");
        }
    }

    void notifySubscribers(StandinService service) {
        for (Map.Entry<String, Subscriber> e : subscribers.entrySet()) {
            if (e.getValue().service == service) {
                final String sid = e.getKey();
                final Subscriber sub = e.getValue();
                notifier.execute(() -> sendEvent(sid, sub));
            }
        }
    }

    private void sendEvent(String sid, Subscriber sub) {
        String body = "<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + StandinService.xml(sub.service.lastChange()) + "</LastChange></e:property></e:propertyset>";
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        try {
            URL url = new URL(sub.callback);
            int port = url.getPort() < 0 ? 80 : url.getPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
                socket.setSoTimeout(3000);
                // SEQ keeps counting up without the wrap from 4294967295 back to 1 that GENA
                // prescribes.
                String head = "NOTIFY " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + port
                        + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + sid
                        + "\r\nSEQ: " + (sub.seq++) + "\r\nCONTENT-LENGTH: " + data.length + "\r\nCONNECTION: close\r\n\r\n";
                OutputStream out = socket.getOutputStream();
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(data);
                out.flush();
                readAll(socket.getInputStream());
            }
        } catch (IOException ex) {
            subscribers.remove(sid);
        }
    }

    private static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        return null;
    }

    private static Element nextElement(Element e) {
        for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        return null;
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        if (data.length > 0) ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

