// Stand-in UPnP MediaRenderer (for runs and tests on this machine): AVTransport, RenderingControl
// and ConnectionManager. It plays nothing aloud; it keeps the URI and metadata it is sent, the
// transport state, the position (by the clock while playing, up to the duration given in the
// metadata, then STOPPED) and the volume/mute, and sends LastChange events to subscribers. On Play
// it reads the stream at the URI in the background, as a renderer buffers it, and prints each stream
// it fetched; a stream it cannot read stops it with the transport status ERROR_OCCURRED. A URI whose
// metadata names a format outside its sink list is refused (714 Illegal MIME-type).
package standin.upnp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes AVTransport and RenderingControl calls into the synchronized transport and rendering
 * methods, so SOAP calls, the clock-driven stop and the fetch thread share one lock over the
 * transport state, position and volume.
 */
public class MediaRendererStandin {
    private static final Pattern DURATION = Pattern.compile("duration=\"(\\d+):(\\d{1,2}):(\\d{1,2})");
    private static final Pattern MIME = Pattern.compile("protocolInfo=\"[^:\"]*:[^:\"]*:([^:\"]+)");
    private static final String SINK = "http-get:*:audio/wav:*,http-get:*:audio/x-wav:*,http-get:*:audio/mpeg:*,"
            + "http-get:*:audio/flac:*,http-get:*:audio/mp4:*,http-get:*:audio/L16:*";

    private final StandinDevice device;
    private final StandinService avTransport;
    private final StandinService renderingControl;
    private String uri = "";
    private String metadata = "";
    private String state = "NO_MEDIA_PRESENT";
    private String status = "OK";
    /** Counts fetches, new URIs and stops; a fetch reads on while the count is still its own. */
    private volatile int fetches;
    /** Counts the URIs it was sent, refused ones too. */
    private int uriRequests;
    private long positionMs;
    private long playStartedAt;
    private long durationMs;
    private int volume = 30;
    private boolean mute;

    /** modelName is what the control point reads as the model (e.g. to be a supported model). */
    public MediaRendererStandin(String friendlyName, String manufacturer, String modelName) {
        avTransport = new StandinService("AVTransport", "AVTransport", "avt",
                "SetAVTransportURI:in InstanceID,in CurrentURI,in CurrentURIMetaData",
                "Play:in InstanceID,in Speed", "Pause:in InstanceID", "Stop:in InstanceID",
                "Seek:in InstanceID,in Unit,in Target", "Next:in InstanceID", "Previous:in InstanceID",
                "GetTransportInfo:in InstanceID,out CurrentTransportState,out CurrentTransportStatus,out CurrentSpeed",
                "GetPositionInfo:in InstanceID,out Track,out TrackDuration,out TrackMetaData,out TrackURI,out RelTime,out AbsTime,out RelCount,out AbsCount",
                "GetMediaInfo:in InstanceID,out NrTracks,out MediaDuration,out CurrentURI,out CurrentURIMetaData,out NextURI,out NextURIMetaData,out PlayMedium,out RecordMedium,out WriteStatus",
                "GetCurrentTransportActions:in InstanceID,out Actions",
                "GetDeviceCapabilities:in InstanceID,out PlayMedia,out RecMedia,out RecQualityModes",
                "GetTransportSettings:in InstanceID,out PlayMode,out RecQualityMode") {
            @Override
            protected Map<String, String> invoke(String action, Map<String, String> in) throws Fault {
                return transport(action, in);
            }

            @Override
            protected String lastChange() {
                synchronized (MediaRendererStandin.this) {
                    return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
                            + state + "\"/><TransportStatus val=\"" + status + "\"/><AVTransportURI val=\"" + xml(uri) + "\"/><CurrentTrackURI val=\"" + xml(uri)
                            + "\"/><CurrentTrackDuration val=\"" + time(durationMs) + "\"/></InstanceID></Event>";
                }
            }
        };
        renderingControl = new StandinService("RenderingControl", "RenderingControl", "rc",
                "GetVolume:in InstanceID,in Channel,out CurrentVolume",
                "SetVolume:in InstanceID,in Channel,in DesiredVolume",
                "GetMute:in InstanceID,in Channel,out CurrentMute",
                "SetMute:in InstanceID,in Channel,in DesiredMute") {
            @Override
            protected Map<String, String> invoke(String action, Map<String, String> in) throws Fault {
                return rendering(action, in);
            }

            @Override
            protected String lastChange() {
                synchronized (MediaRendererStandin.this) {
                    return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
                            + volume + "\"/><Mute channel=\"Master\" val=\"" + (mute ? 1 : 0) + "\"/></InstanceID></Event>";
                }
            }
        };
        StandinService connectionManager = new StandinService("ConnectionManager", "ConnectionManager", "cm",
                "GetProtocolInfo:out Source,out Sink", "GetCurrentConnectionIDs:out ConnectionIDs",
                "GetCurrentConnectionInfo:in ConnectionID,out RcsID,out AVTransportID,out ProtocolInfo,out PeerConnectionManager,out PeerConnectionID,out Direction,out Status") {
            @Override
            protected Map<String, String> invoke(String action, Map<String, String> in) throws Fault {
                switch (action) {
                    case "GetProtocolInfo":
                        return out("Source", "", "Sink", SINK);
                    case "GetCurrentConnectionIDs":
                        return out("ConnectionIDs", "0");
                    default:
                        if (!"0".equals(in.get("ConnectionID"))) throw new Fault(706, "Invalid connection reference");
                        return out("RcsID", "0", "AVTransportID", "0", "ProtocolInfo", "", "PeerConnectionManager", "",
                                "PeerConnectionID", "-1", "Direction", "Input", "Status", "OK");
                }
            }
        };
        device = new StandinDevice("renderer", "MediaRenderer", friendlyName, manufacturer, modelName, "1.0",
                avTransport, renderingControl, connectionManager);
    }

    public StandinDevice getDevice() { return device; }

    public synchronized String getCurrentUri() { return uri; }

    public synchronized String getCurrentMetaData() { return metadata; }

    public synchronized int getUriRequests() { return uriRequests; }

    public synchronized String getTransportState() {
        position();
        return state;
    }

    public synchronized long getPositionSeconds() { return position() / 1000; }

    public synchronized int getVolume() { return volume; }

    public synchronized boolean isMute() { return mute; }

    public synchronized String getTransportStatus() { return status; }

    private static void checkInstance(Map<String, String> in) throws StandinService.Fault {
        if (!"0".equals(in.get("InstanceID").trim())) throw new StandinService.Fault(718, "Invalid InstanceID");
    }

    /** The position now; a track that has run its length stops. */
    private long position() {
        if (state.equals("PLAYING")) {
            long pos = positionMs + System.currentTimeMillis() - playStartedAt;
            if (durationMs > 0 && pos >= durationMs) {
                state = "STOPPED";
                positionMs = 0;
                avTransport.changed();
                return 0;
            }
            return pos;
        }
        return positionMs;
    }

    private synchronized Map<String, String> transport(String action, Map<String, String> in) throws StandinService.Fault {
        checkInstance(in);
        long pos = position();
        switch (action) {
            case "SetAVTransportURI":
                uriRequests++;
                Matcher type = MIME.matcher(in.get("CurrentURIMetaData") == null ? "" : in.get("CurrentURIMetaData"));
                if (type.find() && !SINK.contains(":" + type.group(1) + ":")) {
                    throw new StandinService.Fault(714, "Illegal MIME-type");
                }
                uri = in.get("CurrentURI").trim();
                metadata = in.get("CurrentURIMetaData");
                Matcher m = DURATION.matcher(metadata == null ? "" : metadata);
                durationMs = m.find() ? 1000L * (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                        + Long.parseLong(m.group(3))) : 0;
                positionMs = 0;
                state = uri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                status = "OK";
                fetches++;
                avTransport.changed();
                return out();
            // Play ignores the Speed argument, which in a UPnP AVTransport service sets the play
            // speed, and always plays at normal speed.
            case "Play":
                if (uri.isEmpty()) throw new StandinService.Fault(701, "Transition not available");
                if (!state.equals("PLAYING")) {
                    if (!state.equals("PAUSED_PLAYBACK")) fetch(uri);
                    positionMs = pos;
                    playStartedAt = System.currentTimeMillis();
                    state = "PLAYING";
                    avTransport.changed();
                }
                return out();
            case "Pause":
                if (!state.equals("PLAYING")) throw new StandinService.Fault(701, "Transition not available");
                positionMs = pos;
                state = "PAUSED_PLAYBACK";
                avTransport.changed();
                return out();
            case "Stop":
                if (uri.isEmpty()) throw new StandinService.Fault(701, "Transition not available");
                positionMs = 0;
                state = "STOPPED";
                fetches++;
                avTransport.changed();
                return out();
            // Seek accepts only the REL_TIME and ABS_TIME units, and any other unit faults 710,
            // whereas the UPnP AVTransport service also defines units such as TRACK_NR. Seek also
            // sends no LastChange event.
            case "Seek": {
                if (!"REL_TIME".equals(in.get("Unit")) && !"ABS_TIME".equals(in.get("Unit"))) {
                    throw new StandinService.Fault(710, "Seek mode not supported");
                }
                long target = parseTime(in.get("Target"));
                if (target < 0 || (durationMs > 0 && target > durationMs)) throw new StandinService.Fault(711, "Illegal seek target");
                positionMs = target;
                playStartedAt = System.currentTimeMillis();
                return out();
            }
            case "Next":
            case "Previous":
                throw new StandinService.Fault(701, "Transition not available");
            case "GetTransportInfo":
                // CurrentSpeed is fixed at 1 because Play ignores Speed.
                return out("CurrentTransportState", state, "CurrentTransportStatus", status, "CurrentSpeed", "1");
            case "GetPositionInfo":
                return out("Track", uri.isEmpty() ? "0" : "1", "TrackDuration", time(durationMs), "TrackMetaData", metadata == null ? "" : metadata,
                        "TrackURI", uri, "RelTime", time(pos), "AbsTime", time(pos), "RelCount", Long.toString(pos / 1000),
                        "AbsCount", Long.toString(pos / 1000));
            case "GetMediaInfo":
                return out("NrTracks", uri.isEmpty() ? "0" : "1", "MediaDuration", time(durationMs), "CurrentURI", uri,
                        "CurrentURIMetaData", metadata == null ? "" : metadata, "NextURI", "", "NextURIMetaData", "",
                        "PlayMedium", "NETWORK", "RecordMedium", "NOT_IMPLEMENTED", "WriteStatus", "NOT_IMPLEMENTED");
            case "GetCurrentTransportActions":
                return out("Actions", state.equals("PLAYING") ? "Play,Pause,Stop,Seek"
                        : state.equals("NO_MEDIA_PRESENT") ? "" : "Play,Stop,Seek");
            case "GetDeviceCapabilities":
                return out("PlayMedia", "NETWORK", "RecMedia", "NOT_IMPLEMENTED", "RecQualityModes", "NOT_IMPLEMENTED");
            // The default branch answers GetTransportSettings with fixed values.
            default:
                return out("PlayMode", "NORMAL", "RecQualityMode", "NOT_IMPLEMENTED");
        }
    }

    /** Reads the stream at u on its own thread until its end, a new URI or Stop. */
    private void fetch(final String u) {
        final int fetch = ++fetches;
        Thread reader = new Thread(() -> {
            long bytes = 0;
            try {
                URLConnection c = new URL(u).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; fetch == fetches && (n = in.read(buf)) > 0; ) bytes += n;
                }
                System.out.println(device.friendlyName + ": " + (fetch == fetches ? "fetched " : "stopped fetching ") + u + " (" + bytes + " bytes)");
            } catch (IOException | RuntimeException e) {
                System.out.println(device.friendlyName + ": cannot fetch " + u + ": " + e);
                synchronized (MediaRendererStandin.this) {
                    if (fetch == fetches) {
                        positionMs = 0;
                        state = "STOPPED";
                        status = "ERROR_OCCURRED";
                        avTransport.changed();
                    }
                }
            }
        }, "standin-renderer-fetch");
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized Map<String, String> rendering(String action, Map<String, String> in) throws StandinService.Fault {
        checkInstance(in);
        // Only the Master channel is accepted, and any other RenderingControl channel, such as LF
        // or RF, faults 402.
        if (!"Master".equals(in.get("Channel"))) throw new StandinService.Fault(402, "Invalid Args: Channel");
        switch (action) {
            case "GetVolume":
                return out("CurrentVolume", Integer.toString(volume));
            case "SetVolume": {
                int v;
                try {
                    v = Integer.parseInt(in.get("DesiredVolume").trim());
                } catch (NumberFormatException ex) {
                    throw new StandinService.Fault(600, "Argument Value Invalid");
                }
                // The volume range is fixed at 0 to 100 here, whereas in RenderingControl the
                // device declares its own range.
                if (v < 0 || v > 100) throw new StandinService.Fault(601, "Argument Value Out of Range");
                volume = v;
                renderingControl.changed();
                return out();
            }
            case "GetMute":
                return out("CurrentMute", mute ? "1" : "0");
            default:
                // Only "1" or "true" mutes. Any other value unmutes with no fault, so "yes", which
                // counts as true in a UPnP boolean, unmutes here.
                String m = in.get("DesiredMute").trim();
                mute = m.equals("1") || m.equalsIgnoreCase("true");
                renderingControl.changed();
                return out();
        }
    }

    static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    static long parseTime(String t) throws StandinService.Fault {
        try {
            String[] p = t.trim().split(":");
            double seconds = 0;
            for (String part : p) seconds = seconds * 60 + Double.parseDouble(part);
            return (long) (seconds * 1000);
        } catch (RuntimeException ex) {
            throw new StandinService.Fault(711, "Illegal seek target");
        }
    }

    private static Map<String, String> out(String... nv) { return StandinService.out(nv); }

    private static String xml(String s) { return StandinService.xml(s); }
}
