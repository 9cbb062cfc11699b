// Stand-in UPnP devices for runs and tests on this machine: one stand-in MediaRenderer and one
// stand-in MediaServer served together on one address (loopback by default).
//
// Run:  java -cp target/classes:$(cat target/cp.txt) standin.upnp.StandinDevices \
//           [--bind 127.0.0.1] [--http-port 0] [--ssdp-port 1901] [--renderer-model NAME] [--renderer-name NAME]
//           [--renderer-manufacturer NAME]
// Then point the app's control point at it with the setting upnp.search.hosts=<bind>:<ssdp-port>
// (system property or the app's default shared preference), unless SSDP multicast reaches it.
// In tests: StandinDevices d = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "model");
//           ... d.getSearchHost() ... d.getRenderer().getCurrentUri() ... d.stop();
package standin.upnp;

import java.io.IOException;
import java.net.InetAddress;

public class StandinDevices {
    private final StandinHost host;
    private final MediaRendererStandin renderer;
    private final MediaServerStandin server;

    private StandinDevices(InetAddress address, String rendererName, String rendererManufacturer, String rendererModel) {
        host = new StandinHost(address);
        renderer = new MediaRendererStandin(rendererName, rendererManufacturer, rendererModel);
        server = new MediaServerStandin("Standin Media Server", () -> host.getBaseUrl());
        host.add(renderer.getDevice());
        host.add(server.getDevice());
        host.addHandler("/media/", server.mediaHandler());
    }

    /** Starts both devices; ports 0 pick free ports. */
    public static StandinDevices start(InetAddress address, int httpPort, int ssdpPort, String rendererModel) throws IOException {
        return start(address, httpPort, ssdpPort, "Standin Renderer", rendererModel);
    }

    public static StandinDevices start(InetAddress address, int httpPort, int ssdpPort, String rendererName,
                                       String rendererModel) throws IOException {
        return start(address, httpPort, ssdpPort, rendererName, "Standin", rendererModel);
    }

    /** The renderer says it is made by rendererManufacturer (the app knows its maker's devices by that). */
    public static StandinDevices start(InetAddress address, int httpPort, int ssdpPort, String rendererName,
                                       String rendererManufacturer, String rendererModel) throws IOException {
        StandinDevices d = new StandinDevices(address, rendererName, rendererManufacturer, rendererModel);
        d.host.start(httpPort, ssdpPort);
        return d;
    }

    public MediaRendererStandin getRenderer() { return renderer; }

    public MediaServerStandin getServer() { return server; }

    /** "host:port" for the "upnp.search.hosts" setting. */
    public String getSearchHost() { return host.getSearchHost(); }

    public String getBaseUrl() { return host.getBaseUrl(); }

    public void stop() { host.stop(); }

    public static void main(String[] args) throws Exception {
        String bind = "127.0.0.1";
        int httpPort = 0;
        int ssdpPort = 1901;
        String model = "Standin Renderer";
        String name = "Standin Renderer";
        String manufacturer = "Standin";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--bind": bind = args[i + 1]; break;
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--ssdp-port": ssdpPort = Integer.parseInt(args[i + 1]); break;
                case "--renderer-model": model = args[i + 1]; break;
                case "--renderer-name": name = args[i + 1]; break;
                case "--renderer-manufacturer": manufacturer = args[i + 1]; break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        final StandinDevices d = start(InetAddress.getByName(bind), httpPort, ssdpPort, name, manufacturer, model);
        Runtime.getRuntime().addShutdownHook(new Thread(d::stop));
        System.out.println("Stand-in MediaRenderer \"" + name + "\" (model \"" + model + "\" by \"" + manufacturer + "\") and MediaServer at " + d.getBaseUrl());
        System.out.println("Search setting: upnp.search.hosts=" + d.getSearchHost() + "   (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
