// Stand-in for a supported speaker's HTTP API (output type 3), for runs and tests on this machine.
// It answers api/getData, api/setData and api/getRows as the app calls them and keeps a play
// queue ("playlists:pl" / "playlists:pq"), the current item, the play state, the play time (which
// runs on while playing; each item lasts trackSeconds) and the play mode, and hands out an Airable
// token. The app finds it through the stand-in renderer's description (a supported model name) on
// the same address: it calls http://<descriptor host>/, so this listens on port 80 of that address.
// Run:  java -cp target/classes:$(cat /work/tools/cp.txt) standin.speaker.SpeakerStandin [address] [port]
//       (defaults 127.0.0.1 80), together with standin.upnp.StandinDevices --bind <address>
//       --renderer-model "NORVALE AVR10".
package standin.speaker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class SpeakerStandin extends NanoHTTPD {

    /** One queue entry: what the app sent, reduced to title and URI. */
    public static class Track {
        public final String title;
        public final String uri;

        Track(String title, String uri) {
            this.title = title;
            this.uri = uri;
        }
    }

    private final List<Track> queue = new ArrayList<>();
    private final long trackMillis;
    private String token = "standin-airable-token";
    private int current = -1;
    private String state = "stopped";
    private long positionMillis;
    private long resumedAt;
    private String playMode = "normal";

    public SpeakerStandin(String address, int port, int trackSeconds) {
        super(address, port);
        this.trackMillis = trackSeconds * 1000L;
    }

    public static SpeakerStandin start(InetAddress address, int port, int trackSeconds) throws IOException {
        SpeakerStandin speaker = new SpeakerStandin(address.getHostAddress(), port, trackSeconds);
        speaker.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return speaker;
    }

    public static void main(String[] args) throws Exception {
        InetAddress address = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(address, port, 180);
        System.out.println("Speaker stand-in on http://" + address.getHostAddress() + ":" + port + "/");
        Thread.currentThread().join();
    }

    // ---- state, for tests and logs ----

    public synchronized List<String> getQueueUris() {
        List<String> uris = new ArrayList<>();
        for (Track track : queue) {
            uris.add(track.uri);
        }
        return uris;
    }

    public synchronized int getCurrentIndex() {
        return current;
    }

    public synchronized String getState() {
        advance();
        return state;
    }

    public synchronized long getPlayTimeMillis() {
        advance();
        return positionMillis;
    }

    public synchronized String getPlayMode() {
        return playMode;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    // ---- HTTP ----

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, List<String>> params = session.getParameters();
        String path = first(params, "path");
        try {
            JsonElement answer;
            synchronized (this) {
                advance();
                if (session.getUri().endsWith("/api/getData")) {
                    answer = getData(path);
                } else if (session.getUri().endsWith("/api/setData")) {
                    answer = setData(path, rawValue(session.getQueryParameterString()));
                } else if (session.getUri().endsWith("/api/getRows")) {
                    answer = getRows(path);
                } else {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such API");
                }
            }
            if (answer == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "unknown path " + path);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JsonElement getData(String path) {
        JsonObject data = new JsonObject();
        if ("/player/data".equals(path)) {
            data.addProperty("state", state);
            JsonObject status = new JsonObject();
            status.addProperty("duration", current >= 0 ? trackMillis : 0);
            data.add("status", status);
            if (current >= 0) {
                JsonObject trackRoles = new JsonObject();
                trackRoles.addProperty("title", queue.get(current).title);
                JsonObject value = new JsonObject();
                value.addProperty("i32_", current);
                trackRoles.add("value", value);
                data.add("trackRoles", trackRoles);
            }
        } else if ("/player/data/playTime".equals(path)) {
            data.addProperty("i64_", positionMillis);
        } else if ("airable:accessToken".equals(path)) {
            JsonObject session = new JsonObject();
            session.addProperty("accessToken", token);
            session.addProperty("uniqueId", "standin-speaker");
            data.add("airableAccessToken", session);
        } else if ("settings:/mediaPlayer/playMode".equals(path)) {
            data.addProperty("type", "playerPlayMode");
            data.addProperty("playerPlayMode", playMode);
        } else {
            return null;
        }
        JsonArray list = new JsonArray();
        list.add(data);
        return list;
    }

    private JsonElement setData(String path, JsonObject value) {
        if ("/player/control".equals(path)) {
            control(value);
        } else if (path != null && path.startsWith("playlists:pl/")) {
            String action = path.substring("playlists:pl/".length());
            if (action.equals("additems") || action.equals("addexternalitems")) {
                addItems(value);
            } else if (action.equals("removeitems")) {
                JsonArray items = value.getAsJsonArray("items");
                for (int i = items.size() - 1; i >= 0; i--) {
                    remove(items.get(i).getAsInt());
                }
            } else if (action.equals("clear")) {
                queue.clear();
                current = -1;
                halt();
            } else if (action.isEmpty()) {
                // A single stream (radio, podcast) sent as play roles: it replaces the queue.
                queue.clear();
                queue.add(trackOf(value.getAsJsonObject("mediaRoles")));
                play(0);
            } else {
                return null;
            }
        } else if ("settings:/mediaPlayer/playMode".equals(path)) {
            playMode = value.get("playerPlayMode").getAsString();
        } else {
            return null;
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("xclass", "ok");
        wrapper.add("result", new JsonObject());
        return wrapper;
    }

    private JsonElement getRows(String path) {
        if (!"playlists:pq/getitems".equals(path)) {
            return null;
        }
        JsonObject rows = new JsonObject();
        rows.addProperty("rowsCount", queue.size());
        JsonArray list = new JsonArray();
        for (int i = 0; i < queue.size(); i++) {
            JsonArray row = new JsonArray();
            row.add(queue.get(i).title);
            row.add(JsonNull.INSTANCE);
            row.add("playlists:item/" + i);
            row.add(queue.get(i).uri);
            row.add("playlists:pq/getitems/" + i);
            list.add(row);
        }
        rows.add("rows", list);
        return rows;
    }

    private void control(JsonObject value) {
        String control = value.get("control").getAsString();
        switch (control) {
            case "play":
                if (value.has("index")) {
                    play(value.get("index").getAsInt());
                } else if (value.has("mediaRoles")) {
                    queue.clear();
                    queue.add(trackOf(value.getAsJsonObject("mediaRoles")));
                    play(0);
                } else if (current >= 0) {
                    resume();
                }
                break;
            case "pause":
                if ("playing".equals(state)) {
                    state = "paused";
                } else if (current >= 0) {
                    resume();
                }
                break;
            case "stop":
                halt();
                break;
            case "next":
                if (current + 1 < queue.size()) {
                    play(current + 1);
                } else if ("repeatAll".equals(playMode) && !queue.isEmpty()) {
                    play(0);
                }
                break;
            case "previous":
                if (current > 0) {
                    play(current - 1);
                }
                break;
            case "seekTime":
                positionMillis = Math.min(value.get("time").getAsLong(), trackMillis);
                resumedAt = System.currentTimeMillis();
                break;
            default:
                throw new IllegalArgumentException("unknown control " + control);
        }
    }

    private void addItems(JsonObject value) {
        JsonArray items = value.getAsJsonArray("items");
        int mode = value.has("mode") ? value.get("mode").getAsInt() : 0;
        // Mode 1 puts the items after the current one ("play next"); any other mode appends.
        int at = mode == 1 && current >= 0 ? current + 1 : queue.size();
        for (JsonElement element : items) {
            JsonObject roles = element.isJsonObject() && element.getAsJsonObject().has("nsdkRoles")
                    ? JsonParser.parseString(element.getAsJsonObject().get("nsdkRoles").getAsString()).getAsJsonObject()
                    : element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            if (element.isJsonPrimitive()) {
                roles.addProperty("path", element.getAsString());
            }
            queue.add(at++, trackOf(roles));
        }
    }

    private static Track trackOf(JsonObject roles) {
        String title = roles.has("title") && !roles.get("title").isJsonNull() ? roles.get("title").getAsString() : "";
        String uri = roles.has("path") ? roles.get("path").getAsString() : null;
        if (roles.has("mediaData") && roles.getAsJsonObject("mediaData").has("resources")) {
            JsonArray resources = roles.getAsJsonObject("mediaData").getAsJsonArray("resources");
            if (resources.size() > 0) {
                uri = resources.get(0).getAsJsonObject().get("uri").getAsString();
            }
        }
        return new Track(title, uri);
    }

    private void remove(int index) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        queue.remove(index);
        if (index == current) {
            halt();
            current = queue.isEmpty() ? -1 : Math.min(index, queue.size() - 1);
        } else if (index < current) {
            current--;
        }
    }

    private void play(int index) {
        if (index < 0 || index >= queue.size()) {
            throw new IllegalArgumentException("no item " + index);
        }
        current = index;
        positionMillis = 0;
        resume();
    }

    private void resume() {
        state = "playing";
        resumedAt = System.currentTimeMillis();
    }

    private void halt() {
        state = "stopped";
        positionMillis = 0;
    }

    /** Moves the play time on by the time passed; at a track's end goes on as the play mode says. */
    private void advance() {
        if (!"playing".equals(state)) {
            return;
        }
        long now = System.currentTimeMillis();
        positionMillis += now - resumedAt;
        resumedAt = now;
        while ("playing".equals(state) && positionMillis >= trackMillis) {
            positionMillis -= trackMillis;
            if (current + 1 < queue.size()) {
                current++;
            } else if ("repeatAll".equals(playMode)) {
                current = 0;
            } else {
                halt();
            }
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The value parameter, which the app sends as URL-encoded JSON. */
    private static JsonObject rawValue(String query) {
        if (query == null) {
            return new JsonObject();
        }
        for (String part : query.split("&")) {
            if (part.startsWith("value=")) {
                try {
                    return JsonParser.parseString(URLDecoder.decode(part.substring(6), "UTF-8")).getAsJsonObject();
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new JsonObject();
    }
}
