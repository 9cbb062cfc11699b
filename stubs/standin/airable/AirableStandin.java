// Stand-in for the Airable web API (radio, podcasts and one music service), for runs and tests on
// this machine. It answers the requests AirableServiceManager makes (root list, pages by full URL,
// radio descriptions, login with a user/password check, logout, item actions, the add-to-playlist
// form and insert, search) in the JSON the airable beans read, from the catalogue in
// catalogue.json beside this file. Stream URLs point back at this server, which makes each one a
// short generated WAV tone a UPnP renderer can play. It prints one line per request received
// (method, path and query, and the address and client it came from) on stdout.
// Run:  java [-Dairable.page.size=N] -cp target/classes:$(cat target/cp.txt) standin.airable.AirableStandin [address] [port] [catalogue]
//       (defaults 127.0.0.1 8095 stubs/standin/airable/catalogue.json), then start the app with
//       -Dairable.base_url=http://127.0.0.1:8095/
package standin.airable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The constructor indexes the catalogue into id maps. The playlists are deep copies, so inserts
 * change only this server's copies, and playlistTracks reports those changes. serve answers stream
 * and image paths with generated bytes and routes everything else through the synchronized page
 * method. On the music service, every page except login is gated by the single loggedIn flag,
 * which is shared by all clients until a logout request. Pages are built from node, list and
 * titled; paged slices entries by pageSize using a 1-based "page" query value.
 */
public class AirableStandin extends NanoHTTPD {

    private final JsonObject catalogue;
    private final String base;
    private final String service;
    private final int pageSize;
    /** Tracks, radio stations and episodes by id: what a stream URL plays. */
    private final Map<String, JsonObject> playables = new HashMap<>();
    private final Map<String, JsonObject> albums = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private boolean loggedIn;
    /** The device the root list was last asked for (query "device"). */
    public volatile String lastDevice;

    public AirableStandin(String address, int port, JsonObject catalogue) {
        super(address, port);
        this.catalogue = catalogue;
        this.base = "http://" + address + ":" + port + "/";
        JsonObject svc = catalogue.getAsJsonObject("service");
        this.service = svc.get("key").getAsString();
        // the catalogue's page size, or the setting airable.page.size (a page that fills a screen)
        this.pageSize = Integer.getInteger("airable.page.size", catalogue.get("pageSize").getAsInt());
        for (JsonElement r : catalogue.getAsJsonArray("radio")) {
            playables.put(r.getAsJsonObject().get("id").getAsString(), r.getAsJsonObject());
        }
        for (JsonElement f : catalogue.getAsJsonArray("podcasts")) {
            for (JsonElement e : f.getAsJsonObject().getAsJsonArray("episodes")) {
                playables.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
        for (JsonElement a : svc.getAsJsonArray("albums")) {
            JsonObject album = a.getAsJsonObject();
            albums.put(album.get("id").getAsString(), album);
            for (JsonElement t : album.getAsJsonArray("tracks")) {
                t.getAsJsonObject().addProperty("album", album.get("title").getAsString());
                t.getAsJsonObject().addProperty("artist", album.get("artist").getAsString());
                playables.put(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject());
            }
        }
        for (JsonElement p : svc.getAsJsonArray("playlists")) {
            playlists.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject().deepCopy());
        }
    }

    public static AirableStandin start(String address, int port, String cataloguePath) throws IOException {
        JsonObject catalogue = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8)).getAsJsonObject();
        AirableStandin standin = new AirableStandin(address, port, catalogue);
        standin.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return standin;
    }

    public String getBaseUrl() {
        return base;
    }

    /** The track ids of a playlist, as the service now keeps it. */
    public synchronized List<String> playlistTracks(String id) {
        List<String> tracks = new java.util.ArrayList<>();
        for (JsonElement t : playlists.get(id).getAsJsonArray("tracks")) {
            tracks.add(t.getAsString());
        }
        return tracks;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8095;
        String path = args.length > 2 ? args[2] : "stubs/standin/airable/catalogue.json";
        AirableStandin standin = start(address, port, path);
        System.out.println("Airable stand-in at " + standin.getBaseUrl());
        Thread.currentThread().join();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("^/+", "");
        String queryString = session.getQueryParameterString();
        System.out.println("airable: " + session.getMethod() + " " + session.getUri()
                + (queryString == null ? "" : "?" + URLDecoder.decode(queryString, StandardCharsets.UTF_8))
                + " from " + session.getRemoteIpAddress() + " (" + session.getHeaders().get("user-agent") + ")");
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            query.put(e.getKey(), e.getValue().get(0));
        }
        try {
            if (path.startsWith("stream/") && path.endsWith(".wav")) {
                JsonObject item = playables.get(path.substring(7, path.length() - 4));
                if (item == null) {
                    return notFound();
                }
                byte[] wav = wav(item.get("tone").getAsInt(), item.get("seconds").getAsInt());
                return newFixedLengthResponse(Response.Status.OK, "audio/wav", new ByteArrayInputStream(wav), wav.length);
            }
            if (path.startsWith("image/") && path.endsWith(".png")) {
                byte[] png = png(path.hashCode());
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
            }
            JsonObject page = page(session.getMethod(), path, query, session);
            if (page == null) {
                return notFound();
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", page.toString());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    private synchronized JsonObject page(Method method, String path, Map<String, String> query, IHTTPSession session)
            throws IOException, ResponseException {
        String[] parts = path.split("/");
        if (path.isEmpty()) {
            lastDevice = query.get("device");
            JsonArray entries = new JsonArray();
            entries.add(node(new String[]{"radio", "directory", "index"}, "Radio", base + "radio"));
            entries.add(node(new String[]{"podcasts", "directory", "index"}, "Podcasts", base + "podcasts"));
            entries.add(node(new String[]{service, "directory", "index"}, catalogue.getAsJsonObject("service").get("title").getAsString(), base + service));
            return list(new String[]{"airable", "root", "services"}, "Welcome", base, entries, null);
        }
        if (parts[0].equals("radio")) {
            if (parts.length == 1) {
                JsonArray stations = new JsonArray();
                for (JsonElement r : catalogue.getAsJsonArray("radio")) {
                    String id = r.getAsJsonObject().get("id").getAsString();
                    stations.add(node(new String[]{"radio", "radio", id}, r.getAsJsonObject().get("title").getAsString(), base + "radio/" + id));
                }
                return paged(new String[]{"radio", "directory", "stations"}, "Radio", base + "radio", stations, query);
            }
            JsonObject station = playables.get(parts[1]);
            if (station == null || !catalogue.getAsJsonArray("radio").contains(station)) {
                return null;
            }
            JsonObject radio = node(new String[]{"radio", "radio", parts[1]}, station.get("title").getAsString(), base + path);
            radio.addProperty("slogan", station.get("slogan").getAsString());
            radio.addProperty("description", station.get("description").getAsString());
            radio.add("streams", streams(parts[1]));
            radio.add("images", images(parts[1]));
            radio.add("actions", new JsonArray());
            radio.add("language", titled(station.get("language").getAsString()));
            radio.add("place", titled(station.get("place").getAsString()));
            return radio;
        }
        if (parts[0].equals("podcasts")) {
            if (parts.length == 1) {
                JsonArray feeds = new JsonArray();
                for (JsonElement f : catalogue.getAsJsonArray("podcasts")) {
                    String id = f.getAsJsonObject().get("id").getAsString();
                    feeds.add(node(new String[]{"podcasts", "feed", id}, f.getAsJsonObject().get("title").getAsString(), base + "podcasts/" + id));
                }
                return list(new String[]{"podcasts", "directory", "feeds"}, "Podcasts", base + path, feeds, null);
            }
            for (JsonElement f : catalogue.getAsJsonArray("podcasts")) {
                JsonObject feed = f.getAsJsonObject();
                if (feed.get("id").getAsString().equals(parts[1])) {
                    JsonArray episodes = new JsonArray();
                    for (JsonElement e : feed.getAsJsonArray("episodes")) {
                        String id = e.getAsJsonObject().get("id").getAsString();
                        JsonObject episode = node(new String[]{"podcasts", "episode", id}, e.getAsJsonObject().get("title").getAsString(), base + path);
                        episode.addProperty("duration", e.getAsJsonObject().get("seconds").getAsInt());
                        episode.add("streams", streams(id));
                        episodes.add(episode);
                    }
                    // A feed page lists sections, each with its episodes.
                    JsonArray sections = new JsonArray();
                    sections.add(list(new String[]{"podcasts", "directory", "episodes"}, "Episodes", base + path, episodes, null));
                    JsonObject page = list(new String[]{"podcasts", "feed", parts[1]}, feed.get("title").getAsString(), base + path, sections, null);
                    page.addProperty("description", feed.get("description").getAsString());
                    page.add("images", images(parts[1]));
                    page.add("language", titled(feed.get("language").getAsString()));
                    page.add("place", titled(feed.get("place").getAsString()));
                    return page;
                }
            }
            return null;
        }
        if (!parts[0].equals(service)) {
            return null;
        }
        String sub = parts.length > 1 ? parts[1] : "";
        if (sub.equals("login") && method == Method.POST) {
            Map<String, String> body = new HashMap<>();
            session.parseBody(body);
            JsonObject credentials = JsonParser.parseString(body.get("postData")).getAsJsonObject();
            if (catalogue.get("user").getAsString().equals(credentials.get("username").getAsString())
                    && catalogue.get("password").getAsString().equals(credentials.get("password").getAsString())) {
                loggedIn = true;
                return serviceIndex();
            }
            return message("error", "login", "Login", "Wrong user name or password");
        }
        if (!loggedIn) {
            JsonObject form = node(new String[]{service, "form", "login"}, "Login", base + service);
            JsonArray buttons = new JsonArray();
            buttons.add(node(new String[]{service, "action", "login"}, "Log in", base + service + "/login"));
            form.add("buttons", buttons);
            return form;
        }
        switch (sub) {
            case "":
                return serviceIndex();
            case "logout":
                loggedIn = false;
                return message("notice", "logout", "Logout", "Logged out");
            case "albums": {
                JsonArray entries = new JsonArray();
                for (JsonObject album : albums.values()) {
                    entries.add(album(album));
                }
                return paged(new String[]{service, "directory", "albums"}, "Albums", base + path, entries, query);
            }
            case "album": {
                JsonObject album = parts.length > 2 ? albums.get(parts[2]) : null;
                if (album == null) {
                    return null;
                }
                JsonArray tracks = new JsonArray();
                for (JsonElement t : album.getAsJsonArray("tracks")) {
                    tracks.add(track(t.getAsJsonObject().get("id").getAsString(), base + path));
                }
                JsonObject page = list(new String[]{service, "album", parts[2]}, album.get("title").getAsString(), base + path, tracks, null);
                page.add("artist", titled(album.get("artist").getAsString()));
                page.addProperty("tracks", album.getAsJsonArray("tracks").size());
                page.add("images", images(parts[2]));
                page.add("actions", favourite(parts[2], base + path));
                return page;
            }
            case "track":
                return parts.length > 2 && playables.containsKey(parts[2]) ? track(parts[2], base + path) : null;
            case "playlists": {
                JsonArray entries = new JsonArray();
                for (JsonObject playlist : playlists.values()) {
                    String id = playlist.get("id").getAsString();
                    JsonObject entry = node(new String[]{service, "playlist", id}, playlist.get("title").getAsString(), base + service + "/playlist/" + id);
                    entry.addProperty("tracks", playlist.getAsJsonArray("tracks").size());
                    entry.add("images", images(id));
                    entries.add(entry);
                }
                return list(new String[]{service, "directory", "playlists"}, "Playlists", base + path, entries, null);
            }
            case "playlist": {
                if (parts.length > 2 && parts[2].equals("insert")) {
                    return insert(query.get("item"), query.get("playlist"));
                }
                JsonObject playlist = parts.length > 2 ? playlists.get(parts[2]) : null;
                if (playlist == null) {
                    return null;
                }
                JsonArray tracks = new JsonArray();
                for (JsonElement t : playlist.getAsJsonArray("tracks")) {
                    tracks.add(track(t.getAsString(), base + path));
                }
                JsonObject page = list(new String[]{service, "playlist", parts[2]}, playlist.get("title").getAsString(), base + path, tracks, null);
                page.addProperty("tracks", playlist.getAsJsonArray("tracks").size());
                page.add("images", images(parts[2]));
                page.add("actions", favourite(parts[2], base + path));
                return page;
            }
            case "search": {
                if (parts.length > 2 && parts[2].equals("results")) {
                    // the type: the path's last part (results/tracks, as SearchFragment asks on a supported speaker) or "t"
                    return searchResults(path, query.get("q"), parts.length > 3 ? parts[3] : query.get("t"));
                }
                JsonObject form = node(new String[]{service, "form", "search"}, "Search", base + path);
                JsonArray fields = new JsonArray();
                fields.add(field("q", "Search", "Artist, album or track", null));
                fields.add(field("t", "Search in", "What to look for", new String[][]{{"All", "all"}, {"Albums", "albums"}, {"Tracks", "tracks"}}));
                form.add("fields", fields);
                JsonArray buttons = new JsonArray();
                buttons.add(node(new String[]{service, "action", "search"}, "Search", base + service + "/search/results"));
                form.add("buttons", buttons);
                return form;
            }
            case "action": {
                String action = parts.length > 2 ? parts[2] : "";
                String item = query.get("item");
                if (item == null || !playables.containsKey(item) && !albums.containsKey(item) && !playlists.containsKey(item)) {
                    return null;
                }
                if (action.equals("favorite.insert")) {
                    JsonObject notice = message("notice", "favorite.insert", "Favourites",
                            (albums.containsKey(item) ? albums : playlists.containsKey(item) ? playlists : playables).get(item).get("title").getAsString() + " added to favourites");
                    JsonArray buttons = new JsonArray();
                    buttons.add(node(new String[]{service, "action", "back"}, "Back", query.get("back")));
                    notice.add("buttons", buttons);
                    return notice;
                }
                if (action.equals("playlist.insert") && playables.containsKey(item)) {
                    String[][] options = new String[playlists.size()][];
                    int i = 0;
                    for (JsonObject playlist : playlists.values()) {
                        options[i++] = new String[]{playlist.get("title").getAsString(), playlist.get("id").getAsString()};
                    }
                    JsonObject form = node(new String[]{service, "form", "playlist.insert"}, "Add to playlist", base + path);
                    form.addProperty("description", "Pick a playlist for " + playables.get(item).get("title").getAsString());
                    JsonArray fields = new JsonArray();
                    fields.add(field("playlist", "Playlist", "New playlist name", options));
                    form.add("fields", fields);
                    JsonArray buttons = new JsonArray();
                    buttons.add(node(new String[]{service, "action", "insert"}, "Add", base + service + "/playlist/insert?item=" + item));
                    form.add("buttons", buttons);
                    return form;
                }
                return null;
            }
            default:
                return null;
        }
    }

    private JsonObject serviceIndex() {
        JsonArray entries = new JsonArray();
        entries.add(node(new String[]{service, "directory", "albums"}, "Albums", base + service + "/albums"));
        entries.add(node(new String[]{service, "directory", "playlists"}, "Playlists", base + service + "/playlists"));
        entries.add(node(new String[]{service, "form", "search"}, "Search", base + service + "/search"));
        entries.add(node(new String[]{service, "action", "logout"}, "Logout", base + service + "/logout"));
        return list(new String[]{service, "directory", "index"}, catalogue.getAsJsonObject("service").get("title").getAsString(), base + service, entries, null);
    }

    /** Adds the track to the playlist with that id, or to a new playlist of that name. */
    private JsonObject insert(String item, String playlistKey) {
        if (item == null || !playables.containsKey(item) || playlistKey == null || playlistKey.isEmpty()) {
            return message("error", "playlist.insert", "Add to playlist", "Nothing to add");
        }
        JsonObject playlist = playlists.get(playlistKey);
        if (playlist == null) {
            playlist = new JsonObject();
            String id = "pl" + (playlists.size() + 1);
            playlist.addProperty("id", id);
            playlist.addProperty("title", playlistKey);
            playlist.add("tracks", new JsonArray());
            playlists.put(id, playlist);
        }
        playlist.getAsJsonArray("tracks").add(item);
        return message("notice", "playlist.insert", "Add to playlist",
                playables.get(item).get("title").getAsString() + " added to " + playlist.get("title").getAsString());
    }

    private JsonObject searchResults(String path, String q, String terms) throws UnsupportedEncodingException {
        String needle = q == null ? "" : q.toLowerCase(Locale.ROOT);
        JsonArray entries = new JsonArray();
        for (JsonObject album : albums.values()) {
            boolean albumHit = album.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                    || album.get("artist").getAsString().toLowerCase(Locale.ROOT).contains(needle);
            if (albumHit && !"tracks".equals(terms)) {
                entries.add(album(album));
            }
        }
        if (!"albums".equals(terms)) {
            for (JsonObject album : albums.values()) {
                for (JsonElement t : album.getAsJsonArray("tracks")) {
                    String id = t.getAsJsonObject().get("id").getAsString();
                    if (t.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                        entries.add(track(id, base + path + "?q=" + URLEncoder.encode(q, "UTF-8")));
                    }
                }
            }
        }
        return list(new String[]{service, "listing", "search"}, "Results for " + q, base + path, entries, null);
    }

    private JsonObject album(JsonObject album) {
        String id = album.get("id").getAsString();
        JsonObject entry = node(new String[]{service, "album", id}, album.get("title").getAsString(), base + service + "/album/" + id);
        entry.add("artist", titled(album.get("artist").getAsString()));
        entry.addProperty("tracks", album.getAsJsonArray("tracks").size());
        entry.add("images", images(id));
        entry.add("actions", favourite(id, base + service + "/album/" + id));
        return entry;
    }

    /** A playable track row with its stream and its two actions; back is the page it is listed on. */
    private JsonObject track(String id, String back) {
        JsonObject t = playables.get(id);
        JsonObject track = node(new String[]{service, "track", id}, t.get("title").getAsString(), base + service + "/track/" + id);
        track.addProperty("duration", t.get("seconds").getAsInt());
        track.add("artist", titled(t.get("artist").getAsString()));
        track.add("album", titled(t.get("album").getAsString()));
        track.add("streams", streams(id));
        JsonArray actions = favourite(id, back);
        actions.add(node(new String[]{service, "action", "playlist.insert"}, "Add to playlist",
                base + service + "/action/playlist.insert?item=" + id));
        track.add("actions", actions);
        return track;
    }

    /** The item's "Add to favourites" action, which leads back to the page given. */
    private JsonArray favourite(String item, String back) {
        JsonArray actions = new JsonArray();
        actions.add(node(new String[]{service, "action", "favorite.insert"}, "Add to favourites", base + service
                + "/action/favorite.insert?item=" + item + "&back=" + URLEncoder.encode(back, StandardCharsets.UTF_8)));
        return actions;
    }

    /** A small and a large cover, both served by this stand-in. */
    private JsonArray images(String id) {
        JsonArray images = new JsonArray();
        for (int height : new int[]{100, 600}) {
            JsonObject image = new JsonObject();
            image.addProperty("url", base + "image/" + id + "_" + height + ".png");
            image.addProperty("height", height);
            image.addProperty("width", height);
            images.add(image);
        }
        return images;
    }

    private JsonArray streams(String id) {
        JsonObject codec = new JsonObject();
        codec.addProperty("name", "wav");
        codec.addProperty("bitrate", 128);
        JsonObject stream = new JsonObject();
        stream.addProperty("url", base + "stream/" + id + ".wav");
        stream.add("codec", codec);
        JsonArray streams = new JsonArray();
        streams.add(stream);
        return streams;
    }

    private JsonObject field(String key, String title, String description, String[][] options) {
        JsonObject field = node(new String[]{service, "field", key}, title, null);
        field.addProperty("description", description);
        field.addProperty("type", options == null ? "text" : "select");
        field.addProperty("required", true);
        if (options != null) {
            JsonArray list = new JsonArray();
            for (String[] option : options) {
                JsonObject o = new JsonObject();
                o.addProperty("label", option[0]);
                o.addProperty("value", option[1]);
                list.add(o);
            }
            field.add("options", list);
        }
        return field;
    }

    private JsonObject message(String type, String name, String title, String description) {
        JsonObject message = node(new String[]{service, "message", name}, title, null);
        message.addProperty("type", type);
        message.addProperty("description", description);
        return message;
    }

    private JsonObject paged(String[] id, String title, String url, JsonArray all, Map<String, String> query) {
        int pages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        int current = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonArray entries = new JsonArray();
        for (int i = (current - 1) * pageSize; i < Math.min(all.size(), current * pageSize); i++) {
            entries.add(all.get(i));
        }
        JsonObject pagination = new JsonObject();
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("current", current);
        JsonArray values = new JsonArray();
        for (int i = 1; i <= pages; i++) {
            values.add(i);
        }
        pageInfo.add("values", values);
        pageInfo.addProperty("url", url + "?page={page}");
        pageInfo.addProperty("replace", "{page}");
        pagination.add("pages", pageInfo);
        if (current < pages) {
            pagination.addProperty("next", url + "?page=" + (current + 1));
        }
        return list(id, title, url, entries, pagination);
    }

    private JsonObject list(String[] id, String title, String url, JsonArray entries, JsonObject pagination) {
        JsonObject page = node(id, title, url);
        JsonObject content = new JsonObject();
        content.add("entries", entries);
        if (pagination != null) {
            content.add("pagination", pagination);
        }
        page.add("content", content);
        return page;
    }

    private static JsonObject titled(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        return o;
    }

    private static JsonObject node(String[] id, String title, String url) {
        JsonObject node = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String part : id) {
            ids.add(part);
        }
        node.add("id", ids);
        node.addProperty("title", title);
        if (url != null) {
            node.addProperty("url", url);
        }
        return node;
    }

    /** A 16x16 PNG of one colour (taken from seed). */
    static byte[] png(int seed) throws IOException {
        int w = 16;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int y = 0; y < w; y++) {
            raw[y * (1 + w * 3)] = 0;
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (seed >> 16);
                raw[o + 1] = (byte) (seed >> 8);
                raw[o + 2] = (byte) seed;
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A mono 16-bit 8 kHz WAV of a sine tone. */
    static byte[] wav(int hz, int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return b.array();
    }
}
