// Stand-in UPnP MediaServer (for runs and tests on this machine): ContentDirectory Browse over a
// small fixed tree (Albums with two albums, Singles) of tracks as DIDL-Lite, and ConnectionManager.
// Each track's URL serves a short WAV tone this class generates (GET /media/<id>.wav).
package standin.upnp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Keeps the content tree in a map keyed by id for Browse and the media handler, while the parent
 * links in each Node give the child lists that Browse pages and sorts.
 */
public class MediaServerStandin {
    static final int TRACK_SECONDS = 30;
    private static final int RATE = 8000;

    /** A container or track of the content tree. */
    static final class Node {
        final String id;
        final String parentId;
        final String title;
        final String upnpClass;
        final String artist;
        final String album;
        final int trackNumber;
        final double toneHz;
        final List<Node> children = new ArrayList<>();

        Node(String id, Node parent, String title, String upnpClass, String artist, String album, int trackNumber, double toneHz) {
            this.id = id;
            this.parentId = parent == null ? "-1" : parent.id;
            this.title = title;
            this.upnpClass = upnpClass;
            this.artist = artist;
            this.album = album;
            this.trackNumber = trackNumber;
            this.toneHz = toneHz;
            if (parent != null) parent.children.add(this);
        }

        boolean isContainer() { return upnpClass.startsWith("object.container"); }
    }

    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Supplier<String> baseUrl;
    private final StandinDevice device;

    public MediaServerStandin(String friendlyName, Supplier<String> baseUrl) {
        this.baseUrl = baseUrl;
        Node root = add(new Node("0", null, "Root", "object.container", null, null, 0, 0));
        Node albums = add(new Node("albums", root, "Albums", "object.container", null, null, 0, 0));
        Node singles = add(new Node("singles", root, "Singles", "object.container", null, null, 0, 0));
        Node a1 = add(new Node("album-1", albums, "Loopback Sessions", "object.container.album.musicAlbum", "Standin Band", "Loopback Sessions", 0, 0));
        Node a2 = add(new Node("album-2", albums, "Quiet Ports", "object.container.album.musicAlbum", "Test Ensemble", "Quiet Ports", 0, 0));
        String track = "object.item.audioItem.musicTrack";
        add(new Node("track-1", a1, "Opening Socket", track, "Standin Band", "Loopback Sessions", 1, 440));
        add(new Node("track-2", a1, "Handshake", track, "Standin Band", "Loopback Sessions", 2, 494));
        add(new Node("track-3", a1, "Keep Alive", track, "Standin Band", "Loopback Sessions", 3, 523));
        add(new Node("track-4", a2, "Idle Timeout", track, "Test Ensemble", "Quiet Ports", 1, 587));
        add(new Node("track-5", a2, "Graceful Close", track, "Test Ensemble", "Quiet Ports", 2, 659));
        add(new Node("track-6", singles, "Single One", track, "Solo Tester", "Singles", 1, 698));
        add(new Node("track-7", singles, "Single Two", track, "Solo Tester", "Singles", 2, 784));

        StandinService contentDirectory = new StandinService("ContentDirectory", "ContentDirectory", "cds",
                "Browse:in ObjectID,in BrowseFlag,in Filter,in StartingIndex,in RequestedCount,in SortCriteria,out Result,out NumberReturned,out TotalMatches,out UpdateID",
                "GetSearchCapabilities:out SearchCaps", "GetSortCapabilities:out SortCaps", "GetSystemUpdateID:out Id") {
            @Override
            protected Map<String, String> invoke(String action, Map<String, String> in) throws Fault {
                switch (action) {
                    case "Browse":
                        return browse(in);
                    case "GetSearchCapabilities":
                        return out("SearchCaps", "");
                    case "GetSortCapabilities":
                        return out("SortCaps", "dc:title,upnp:originalTrackNumber");
                    default:
                        return out("Id", "1");
                }
            }
        };
        // This ConnectionManager answers only GetProtocolInfo and GetCurrentConnectionIDs, unlike
        // the UPnP ConnectionManager, which also has GetCurrentConnectionInfo. Any action other
        // than GetProtocolInfo gets the ConnectionIDs answer.
        StandinService connectionManager = new StandinService("ConnectionManager", "ConnectionManager", "cm",
                "GetProtocolInfo:out Source,out Sink", "GetCurrentConnectionIDs:out ConnectionIDs") {
            @Override
            protected Map<String, String> invoke(String action, Map<String, String> in) {
                return action.equals("GetProtocolInfo") ? out("Source", "http-get:*:audio/wav:*", "Sink", "")
                        : out("ConnectionIDs", "0");
            }
        };
        device = new StandinDevice("server", "MediaServer", friendlyName, "Standin", "Standin Media Server", "1.0",
                contentDirectory, connectionManager);
    }

    private Node add(Node n) {
        nodes.put(n.id, n);
        return n;
    }

    public StandinDevice getDevice() { return device; }

    /** The URL a track is served at. */
    public String trackUrl(String trackId) { return baseUrl.get() + "/media/" + trackId + ".wav"; }

    /**
     * Browse ignores the Filter argument, which in ContentDirectory limits the properties
     * returned, and always returns every property didl writes.
     */
    private Map<String, String> browse(Map<String, String> in) throws StandinService.Fault {
        Node node = nodes.get(in.get("ObjectID"));
        if (node == null) throw new StandinService.Fault(701, "No such object");
        long start;
        long requested;
        try {
            start = Long.parseLong(in.get("StartingIndex").trim());
            requested = Long.parseLong(in.get("RequestedCount").trim());
        } catch (NumberFormatException ex) {
            throw new StandinService.Fault(402, "Invalid Args");
        }
        List<Node> result = new ArrayList<>();
        long total;
        if ("BrowseMetadata".equals(in.get("BrowseFlag"))) {
            result.add(node);
            total = 1;
        } else if ("BrowseDirectChildren".equals(in.get("BrowseFlag"))) {
            List<Node> children = new ArrayList<>(node.children);
            sort(children, in.get("SortCriteria"));
            total = children.size();
            long end = requested == 0 ? total : Math.min(total, start + requested);
            for (long i = start; i < end; i++) result.add(children.get((int) i));
        } else {
            throw new StandinService.Fault(402, "Invalid Args: BrowseFlag");
        }
        return StandinService.out("Result", didl(result), "NumberReturned", Integer.toString(result.size()),
                "TotalMatches", Long.toString(total), "UpdateID", "1");
    }

    /**
     * Sort properties other than dc:title and upnp:originalTrackNumber are skipped silently,
     * whereas ContentDirectory faults 709 for an unsupported sort criterion.
     */
    private static void sort(List<Node> list, String criteria) {
        if (criteria == null || criteria.trim().isEmpty()) return;
        Comparator<Node> cmp = null;
        for (String c : criteria.split(",")) {
            c = c.trim();
            boolean desc = c.startsWith("-");
            String prop = c.replaceFirst("^[+-]", "");
            Comparator<Node> next = prop.equals("dc:title") ? Comparator.comparing((Node n) -> n.title)
                    : prop.equals("upnp:originalTrackNumber") ? Comparator.comparingInt((Node n) -> n.trackNumber) : null;
            if (next == null) continue;
            if (desc) next = next.reversed();
            cmp = cmp == null ? next : cmp.thenComparing(next);
        }
        if (cmp != null) list.sort(cmp);
    }

    private String didl(List<Node> list) {
        StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Node n : list) {
            String tag = n.isContainer() ? "container" : "item";
            sb.append('<').append(tag).append(" id=\"").append(n.id).append("\" parentID=\"").append(n.parentId)
                    .append("\" restricted=\"1\"");
            if (n.isContainer()) sb.append(" childCount=\"").append(n.children.size()).append("\" searchable=\"0\"");
            sb.append("><dc:title>").append(StandinService.xml(n.title)).append("</dc:title>");
            if (n.artist != null) sb.append("<dc:creator>").append(StandinService.xml(n.artist)).append("</dc:creator>");
            sb.append("<upnp:class>").append(n.upnpClass).append("</upnp:class>");
            if (n.artist != null) sb.append("<upnp:artist role=\"Performer\">").append(StandinService.xml(n.artist)).append("</upnp:artist>");
            if (!n.isContainer()) {
                sb.append("<upnp:album>").append(StandinService.xml(n.album)).append("</upnp:album>")
                        .append("<upnp:albumArtist>").append(StandinService.xml(n.artist)).append("</upnp:albumArtist>")
                        .append("<upnp:originalTrackNumber>").append(n.trackNumber).append("</upnp:originalTrackNumber>")
                        .append("<res protocolInfo=\"http-get:*:audio/wav:*\" size=\"").append(44 + RATE * TRACK_SECONDS)
                        .append("\" duration=\"").append(MediaRendererStandin.time(TRACK_SECONDS * 1000L)).append(".000\">")
                        .append(StandinService.xml(trackUrl(n.id))).append("</res>");
            }
            sb.append("</").append(tag).append('>');
        }
        return sb.append("</DIDL-Lite>").toString();
    }

    /** Serves /media/<track-id>.wav: a tone, 8 kHz 8-bit mono, TRACK_SECONDS long. */
    public HttpHandler mediaHandler() {
        return (HttpExchange ex) -> {
            String name = ex.getRequestURI().getPath().substring("/media/".length());
            Node n = name.endsWith(".wav") ? nodes.get(name.substring(0, name.length() - 4)) : null;
            if (n == null || n.isContainer()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            byte[] wav = wav(n.toneHz);
            ex.getResponseHeaders().set("Content-Type", "audio/wav");
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : wav.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(wav);
                }
            }
            ex.close();
        };
    }

    static byte[] wav(double hz) throws IOException {
        int samples = RATE * TRACK_SECONDS;
        byte[] b = new byte[44 + samples];
        writeAscii(b, 0, "RIFF");
        writeInt(b, 4, 36 + samples);
        writeAscii(b, 8, "WAVEfmt ");
        writeInt(b, 16, 16);
        b[20] = 1;            // PCM
        b[22] = 1;            // mono
        writeInt(b, 24, RATE);
        writeInt(b, 28, RATE); // byte rate
        b[32] = 1;            // block align
        b[34] = 8;            // bits per sample
        writeAscii(b, 36, "data");
        writeInt(b, 40, samples);
        for (int i = 0; i < samples; i++) {
            b[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return b;
    }

    private static void writeAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
