// Part of the Cling stand-in: GENA for remote services. SUBSCRIBE/renew/UNSUBSCRIBE go out over
// HTTP; NOTIFY messages come in on a small HTTP listener of this process (one port, all
// subscriptions), addressed by subscription id.
package org.fourthline.cling.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.w3c.dom.Element;

import okhttp3.Request;
import okhttp3.Response;

public final class GenaClient {
    private static final Logger log = Logger.getLogger(GenaClient.class.getName());
    private static final Map<String, Listener> LISTENERS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "upnp-gena");
        t.setDaemon(true);
        return t;
    });
    private static ServerSocket server;
    /** Held while subscribing, so a NOTIFY that overtakes the SUBSCRIBE reply waits for its SID. */
    private static final Object SUBSCRIBING = new Object();

    private GenaClient() { }

    public interface Listener {
        void established(String sid, int durationSeconds);

        void failed(UpnpResponse response, Exception ex);

        void event(UnsignedIntegerFourBytes sequence, Map<String, String> values);

        void renewalFailed(UpnpResponse response);
    }

    /** A running subscription. */
    public static final class Handle {
        private final RemoteService service;
        private final String sid;
        private ScheduledFuture<?> renewal;

        Handle(RemoteService service, String sid) {
            this.service = service;
            this.sid = sid;
        }

        public synchronized UpnpResponse unsubscribe() {
            if (renewal != null) renewal.cancel(false);
            LISTENERS.remove(sid);
            try (Response r = Http.CLIENT.newCall(new Request.Builder().url(service.getEventSubscriptionURL())
                    .method("UNSUBSCRIBE", null).header("SID", sid).build()).execute()) {
                return new UpnpResponse(r.code(), r.message());
            } catch (IOException ex) {
                return null;
            }
        }
    }

    public static Handle subscribe(final RemoteService service, int requestedSeconds, final Listener listener) {
        try {
            String host = service.getEventSubscriptionURL().getHost();
            int port = ensureServer();
            String callback = "<http://" + localAddressFor(host) + ":" + port + "/gena>";
            Response r;
            Handle handle = null;
            synchronized (SUBSCRIBING) {
                r = Http.CLIENT.newCall(new Request.Builder().url(service.getEventSubscriptionURL())
                        .method("SUBSCRIBE", null).header("CALLBACK", callback).header("NT", "upnp:event")
                        .header("TIMEOUT", "Second-" + requestedSeconds).build()).execute();
                r.close();
                String sid = r.header("SID");
                if (r.isSuccessful() && sid != null) {
                    LISTENERS.put(sid, listener);
                    handle = new Handle(service, sid);
                    listener.established(sid, timeoutOf(r.header("TIMEOUT"), requestedSeconds));
                }
            }
            if (handle == null) {
                listener.failed(new UpnpResponse(r.code(), r.message()), null);
                return null;
            }
            int seconds = timeoutOf(r.header("TIMEOUT"), requestedSeconds);
            scheduleRenewal(handle, listener, seconds);
            return handle;
        } catch (Exception ex) {
            listener.failed(null, ex);
            return null;
        }
    }

    private static void scheduleRenewal(final Handle handle, final Listener listener, int seconds) {
        synchronized (handle) {
            handle.renewal = SCHEDULER.schedule(() -> {
                try (Response r = Http.CLIENT.newCall(new Request.Builder().url(handle.service.getEventSubscriptionURL())
                        .method("SUBSCRIBE", null).header("SID", handle.sid)
                        .header("TIMEOUT", "Second-" + seconds).build()).execute()) {
                    if (!r.isSuccessful()) {
                        LISTENERS.remove(handle.sid);
                        listener.renewalFailed(new UpnpResponse(r.code(), r.message()));
                        return;
                    }
                    scheduleRenewal(handle, listener, timeoutOf(r.header("TIMEOUT"), seconds));
                } catch (IOException ex) {
                    LISTENERS.remove(handle.sid);
                    listener.renewalFailed(null);
                }
            }, Math.max(1, seconds / 2), TimeUnit.SECONDS);
        }
    }

    static int timeoutOf(String header, int fallback) {
        if (header != null && header.toLowerCase(Locale.ROOT).startsWith("second-")) {
            try {
                return Integer.parseInt(header.substring(7).trim());
            } catch (NumberFormatException ignored) {
                // "Second-infinite" and the like keep the fallback.
            }
        }
        return fallback;
    }

    /** The address of this machine that the given host would see us from. */
    static String localAddressFor(String host) throws IOException {
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(InetAddress.getByName(host), 9);
            InetAddress local = s.getLocalAddress();
            return local.isAnyLocalAddress() ? InetAddress.getLocalHost().getHostAddress() : local.getHostAddress();
        }
    }

    private static synchronized int ensureServer() throws IOException {
        if (server == null) {
            server = new ServerSocket(0);
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        SCHEDULER.execute(() -> handle(socket));
                    } catch (IOException ex) {
                        return;
                    }
                }
            }, "upnp-gena-server");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    private static void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(5000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            int length = headers.containsKey("CONTENT-LENGTH") ? Integer.parseInt(headers.get("CONTENT-LENGTH")) : 0;
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) break;
                read += n;
            }
            Listener listener;
            synchronized (SUBSCRIBING) {
                listener = headers.get("SID") != null ? LISTENERS.get(headers.get("SID")) : null;
            }
            String status = "200 OK";
            if (requestLine == null || !requestLine.startsWith("NOTIFY")) {
                status = "405 Method Not Allowed";
            } else if (listener == null) {
                status = "412 Precondition Failed";
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            if (listener != null && status.startsWith("200")) {
                Map<String, String> values = new LinkedHashMap<>();
                Element set = Http.parse(new String(body, 0, read, StandardCharsets.UTF_8)).getDocumentElement();
                for (Element property : Http.children(set, "property")) {
                    for (Element var : Http.children(property, null)) values.put(Http.name(var), var.getTextContent());
                }
                UnsignedIntegerFourBytes seq = headers.get("SEQ") != null ? new UnsignedIntegerFourBytes(headers.get("SEQ")) : null;
                listener.event(seq, values);
            }
        } catch (Exception ex) {
            log.fine("Bad GENA NOTIFY: " + ex);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') buf.write(c);
        }
        return c == -1 && buf.size() == 0 ? null : buf.toString("UTF-8");
    }
}
