// Stand-in for a supported speaker's own HTTP API (for runs and tests on this machine): the app
// drives such a speaker (output type 3) at http://<descriptor host>/ with api/getData, api/setData
// and api/getRows. It plays nothing aloud; it keeps its queue (playlist 0), the current item, the
// play state, the play time (by the clock while playing; at the end of a track it moves on as the
// play mode says), the play mode and the Airable token it holds. A track's length is read from the
// WAV header at its URI (the stand-in media server serves WAV); other media count as length 0.
// Control "pause" toggles pause/resume (the app sends it both ways); items added with mode 0 or 1
// go after the current entry, with mode 2 or 3 at the end. Unknown paths/controls get HTTP 404.
// It prints one line per request received (call and its values) on stdout.
//
// Run (with its UPnP description, a supported model name and a maker the app knows, on one loopback address):
//   java -cp target/classes:$(cat target/cp.txt) standin.speaker.StandinSpeaker \
//        [--bind 127.0.0.1] [--ssdp-port 1901] [--model "NORVALE SA30"] [--token TOKEN]
// The API listens on port 80 of that address (the app calls http://<host>/ with no port), which
// needs root or net.ipv4.ip_unprivileged_port_start <= 80. Then set upnp.search.hosts=<bind>:<ssdp-port>.
package standin.speaker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.upnp.StandinDevices;

public class StandinSpeaker {

    /** One queue entry, or an item played directly (an Airable radio/podcast). */
    public static final class Entry {
        public final String title;
        public final String path;
        public final String uri;
        public final String mimeType;
        public final String artist;
        public final long durationMs;

        Entry(String title, String path, String uri, String mimeType, String artist, long durationMs) {
            this.title = title;
            this.path = path;
            this.uri = uri;
            this.mimeType = mimeType;
            this.artist = artist;
            this.durationMs = durationMs;
        }
    }

    private final InetAddress address;
    private final String accessToken;
    private final List<Entry> queue = new ArrayList<>();
    private int current = -1;
    private Entry direct;
    private String state = "stopped";
    private long positionMs;
    private long startedAt;
    private String playMode = "normal";
    private HttpServer http;

    public StandinSpeaker(InetAddress address, String accessToken) {
        this.address = address;
        this.accessToken = accessToken;
    }

    /** Starts the API on port (80 for the app; 0 = any free port). */
    public StandinSpeaker start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 16);
        http.createContext("/api/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-speaker");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String getBaseUrl() {
        int port = http.getAddress().getPort();
        return "http://" + address.getHostAddress() + (port == 80 ? "" : ":" + port) + "/";
    }

    // ---- state, for runs and tests ----

    public synchronized List<String> getQueueTitles() {
        List<String> titles = new ArrayList<>();
        for (Entry e : queue) titles.add(e.title);
        return titles;
    }

    public synchronized List<Entry> getQueue() { return new ArrayList<>(queue); }

    public synchronized int getCurrentIndex() { advance(); return current; }

    /** The item the speaker plays: the queue's current entry or a directly played item. */
    public synchronized Entry getCurrentEntry() {
        advance();
        if (direct != null) return direct;
        return current >= 0 && current < queue.size() ? queue.get(current) : null;
    }

    public synchronized String getState() { advance(); return state; }

    public synchronized long getPlayTimeMs() { advance(); return playTime(); }

    public synchronized String getPlayMode() { return playMode; }

    public String getAccessToken() { return accessToken; }

    /** As a user at the speaker would: fills the queue and plays entry index (none if -1) from its start. */
    public synchronized void load(List<Entry> entries, int index) {
        queue.clear();
        queue.addAll(entries);
        current = -1;
        stopPlayback();
        if (index >= 0) playAt(index);
    }

    public static Entry track(String title, String uri, String mimeType) {
        return new Entry(title, null, uri, mimeType, null, wavLength(uri));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String api = ex.getRequestURI().getPath();
        System.out.println("speaker: " + api.substring(api.lastIndexOf('/') + 1) + " " + q);
        int code = 200;
        String body;
        try {
            synchronized (this) {
                advance();
                switch (api) {
                    case "/api/getData": body = getData(q.get("path")); break;
                    case "/api/setData": body = setData(q.get("path"), q.get("value")); break;
                    case "/api/getRows": body = getRows(q.get("path"), q.get("roles"), q.get("from"), q.get("to")); break;
                    default: throw new IllegalArgumentException("no such call " + api);
                }
            }
        } catch (RuntimeException e) {
            code = e instanceof IllegalArgumentException ? 404 : 500;
            JsonObject err = new JsonObject();
            err.addProperty("error", String.valueOf(e.getMessage()));
            body = err.toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private String getData(String path) {
        JsonObject o = new JsonObject();
        if ("airable:accessToken".equals(path)) {
            JsonObject token = new JsonObject();
            token.addProperty("accessToken", accessToken);
            token.addProperty("uniqueId", address.getHostAddress());
            o.addProperty("type", "airableAccessToken");
            o.add("airableAccessToken", token);
        } else if ("/player/data".equals(path)) {
            Entry e = direct != null ? direct : (current >= 0 && current < queue.size() ? queue.get(current) : null);
            o.addProperty("state", state);
            JsonObject status = new JsonObject();
            status.addProperty("duration", e == null ? 0 : e.durationMs);
            o.add("status", status);
            JsonObject controls = new JsonObject();
            controls.addProperty("pause", "playing".equals(state));
            o.add("controls", controls);
            if (e != null) {
                JsonObject media = new JsonObject();
                media.addProperty("type", e.mimeType);
                media.addProperty("id", e.path != null ? e.path : e.uri);
                o.add("mediaRoles", media);
                o.addProperty("title", e.title);
            }
            if (direct == null && current >= 0) {
                JsonObject track = new JsonObject();
                JsonObject index = new JsonObject();
                index.addProperty("i32_", current);
                track.add("value", index);
                o.add("trackRoles", track);
            }
        } else if ("/player/data/playTime".equals(path)) {
            o.addProperty("type", "i64_");
            o.addProperty("i64_", playTime());
        } else if ("settings:/mediaPlayer/playMode".equals(path)) {
            o.addProperty("type", "playerPlayMode");
            o.addProperty("playerPlayMode", playMode);
        } else {
            throw new IllegalArgumentException("no data at " + path);
        }
        JsonArray list = new JsonArray();
        list.add(o);
        return list.toString();
    }

    private String setData(String path, String value) {
        JsonObject v = value == null ? new JsonObject() : JsonParser.parseString(value).getAsJsonObject();
        if ("/player/control".equals(path)) {
            control(v);
        } else if ("playlists:pl/additems".equals(path) || "playlists:pl/addexternalitems".equals(path)) {
            List<Entry> added = new ArrayList<>();
            for (JsonElement item : v.getAsJsonArray("items")) {
                added.add(item.isJsonPrimitive() ? pathEntry(item.getAsString()) : externalEntry(item.getAsJsonObject()));
            }
            int mode = v.has("mode") ? Integer.parseInt(v.get("mode").getAsString()) : 2;
            // 0 and 1: after the current entry (play now / play next); 2 and 3: at the end.
            int at = (mode == 0 || mode == 1) && current >= 0 ? current + 1 : queue.size();
            queue.addAll(at, added);
        } else if ("playlists:pl/removeitems".equals(path)) {
            List<Integer> indexes = new ArrayList<>();
            for (JsonElement i : v.getAsJsonArray("items")) indexes.add(i.getAsInt());
            indexes.sort((a, b) -> b - a);
            for (int i : indexes) {
                if (i < 0 || i >= queue.size()) throw new IllegalArgumentException("no item " + i);
                queue.remove(i);
                if (i == current) {
                    stopPlayback();
                    current = queue.isEmpty() ? -1 : Math.min(i, queue.size() - 1);
                } else if (i < current) {
                    current--;
                }
            }
        } else if ("playlists:pl/clear".equals(path)) {
            queue.clear();
            current = -1;
            if (direct == null) stopPlayback();
        } else if ("settings:/mediaPlayer/playMode".equals(path)) {
            String mode = v.get("playerPlayMode").getAsString();
            if (!mode.equals("normal") && !mode.equals("repeatAll")) {
                throw new IllegalArgumentException("no play mode " + mode);
            }
            playMode = mode;
        } else {
            throw new IllegalArgumentException("cannot set " + path);
        }
        return "{}";
    }

    private void control(JsonObject v) {
        String control = v.get("control").getAsString();
        switch (control) {
            case "play":
                if (v.has("index")) {
                    playAt(v.get("index").getAsInt());
                } else {
                    JsonObject roles = v.getAsJsonObject("mediaRoles");
                    direct = new Entry(string(roles, "title"), string(roles, "path"), null, string(roles, "type"), null, 0);
                    start();
                }
                break;
            case "pause":
                if ("playing".equals(state)) {
                    positionMs = playTime();
                    state = "paused";
                } else if ("paused".equals(state)) {
                    start();
                }
                break;
            case "stop":
                stopPlayback();
                break;
            case "next":
                if (current + 1 < queue.size()) playAt(current + 1);
                else if ("repeatAll".equals(playMode) && !queue.isEmpty()) playAt(0);
                else stopPlayback();
                break;
            case "previous":
                if (current > 0) playAt(current - 1);
                else if ("repeatAll".equals(playMode) && !queue.isEmpty()) playAt(queue.size() - 1);
                else playAt(0);
                break;
            case "seekTime":
                long to = v.get("time").getAsLong();
                Entry e = direct != null ? direct : (current >= 0 && current < queue.size() ? queue.get(current) : null);
                if (e == null || to < 0 || (e.durationMs > 0 && to > e.durationMs)) {
                    throw new IllegalArgumentException("cannot seek to " + to);
                }
                positionMs = to;
                startedAt = System.currentTimeMillis();
                break;
            default:
                throw new IllegalArgumentException("no control " + control);
        }
    }

    private String getRows(String path, String roles, String from, String to) {
        if (!"playlists:pq/getitems".equals(path)) throw new IllegalArgumentException("no rows at " + path);
        String[] names = (roles == null ? "title" : roles).split(",");
        int first = from == null ? 0 : Integer.parseInt(from);
        int last = to == null ? queue.size() : Math.min(Integer.parseInt(to), queue.size());
        JsonArray rows = new JsonArray();
        for (int i = first; i < last; i++) {
            Entry e = queue.get(i);
            JsonArray row = new JsonArray();
            for (String role : names) {
                switch (role) {
                    case "title": row.add(e.title); break;
                    case "id": row.add(String.valueOf(i)); break;
                    case "path": row.add(e.path != null ? e.path : e.uri); break;
                    case "mediaData":
                        JsonObject md = new JsonObject();
                        JsonArray res = new JsonArray();
                        if (e.uri != null) {
                            JsonObject r = new JsonObject();
                            r.addProperty("uri", e.uri);
                            r.addProperty("mimeType", e.mimeType);
                            res.add(r);
                        }
                        md.add("resources", res);
                        row.add(md);
                        break;
                    default: row.add(JsonNull.INSTANCE);
                }
            }
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("rowsCount", queue.size());
        o.add("rows", rows);
        return o.toString();
    }

    // ---- playback ----

    private void playAt(int index) {
        if (index < 0 || index >= queue.size()) throw new IllegalArgumentException("no item " + index);
        direct = null;
        current = index;
        positionMs = 0;
        start();
    }

    private void start() {
        startedAt = System.currentTimeMillis();
        state = "playing";
    }

    private void stopPlayback() {
        direct = null;
        positionMs = 0;
        state = "stopped";
    }

    private long playTime() {
        // Play time comes from the wall clock since startedAt, because nothing is decoded or
        // played aloud; a real speaker's position follows the audio it actually plays.
        return "playing".equals(state) ? positionMs + System.currentTimeMillis() - startedAt : positionMs;
    }

    /** Moves past tracks that have ended while playing, as the play mode says. */
    private void advance() {
        while ("playing".equals(state) && direct == null && current >= 0 && current < queue.size()) {
            long length = queue.get(current).durationMs;
            long at = playTime();
            if (length <= 0 || at < length) return;
            long endedAt = System.currentTimeMillis() - (at - length);
            if (current + 1 < queue.size()) current++;
            else if ("repeatAll".equals(playMode)) current = 0;
            else {
                stopPlayback();
                return;
            }
            positionMs = 0;
            startedAt = endedAt;
        }
    }

    // ---- items ----

    private Entry pathEntry(String path) {
        int slash = path.lastIndexOf('/');
        return new Entry(slash >= 0 ? path.substring(slash + 1) : path, path, null, null, null, 0);
    }

    /** {"nsdkRoles": "<JSON text with type, title, mediaData{metaData, resources[{uri, mimeType}]}>"} */
    private Entry externalEntry(JsonObject item) {
        JsonObject roles = JsonParser.parseString(item.get("nsdkRoles").getAsString()).getAsJsonObject();
        JsonObject media = roles.getAsJsonObject("mediaData");
        JsonObject meta = media.getAsJsonObject("metaData");
        JsonObject res = media.getAsJsonArray("resources").get(0).getAsJsonObject();
        String uri = string(res, "uri");
        return new Entry(string(roles, "title"), null, uri, string(roles, "type"),
                meta == null ? null : string(meta, "artist"), wavLength(uri));
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Length in ms of the WAV at uri (from its fmt and data chunk headers), or 0. */
    static long wavLength(String uri) {
        // Only WAV files fetched over HTTP get a length here; every other item counts as 0 ms, and
        // advance never ends a 0 ms track. A real speaker, which decodes the audio, knows how long
        // the media it plays is.
        if (uri == null || !uri.startsWith("http")) return 0;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                byte[] head = in.readNBytes(512);
                if (head.length < 12 || !new String(head, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) return 0;
                long byteRate = 0;
                for (int at = 12; at + 8 <= head.length; ) {
                    String id = new String(head, at, 4, StandardCharsets.US_ASCII);
                    long size = le(head, at + 4);
                    if (id.equals("fmt ") && at + 20 <= head.length) byteRate = le(head, at + 16);
                    if (id.equals("data")) return byteRate > 0 ? size * 1000 / byteRate : 0;
                    at += 8 + (int) size + (int) (size & 1);
                }
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return q;
    }

    public static void main(String[] args) throws Exception {
        String bind = "127.0.0.1";
        int ssdpPort = 1901;
        String model = "NORVALE SA30";
        String token = "standin-token";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--bind": bind = args[i + 1]; break;
                case "--ssdp-port": ssdpPort = Integer.parseInt(args[i + 1]); break;
                case "--model": model = args[i + 1]; break;
                case "--token": token = args[i + 1]; break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        InetAddress address = InetAddress.getByName(bind);
        final StandinSpeaker speaker = new StandinSpeaker(address, token).start(80);
        final StandinDevices devices = StandinDevices.start(address, 0, ssdpPort, "Standin Speaker", "NORVALE", model);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            devices.stop();
            speaker.stop();
        }));
        System.out.println("Stand-in speaker (model \"" + model + "\") API at " + speaker.getBaseUrl()
                + ", description at " + devices.getBaseUrl());
        System.out.println("Search setting: upnp.search.hosts=" + devices.getSearchHost() + "   (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
