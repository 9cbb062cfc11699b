// Stand-in for Cling's ControlPointImpl: searches with SSDP and runs callbacks on the UPnP executor.
package org.fourthline.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.SsdpDiscovery;

public class ControlPointImpl implements ControlPoint {
    private final UpnpServiceConfiguration configuration;
    private final Registry registry;
    private final ExecutorService executor;
    private final SsdpDiscovery discovery;

    public ControlPointImpl(UpnpServiceConfiguration configuration, Registry registry, ExecutorService executor,
                            SsdpDiscovery discovery) {
        this.configuration = configuration;
        this.registry = registry;
        this.executor = executor;
        this.discovery = discovery;
    }

    public UpnpServiceConfiguration getConfiguration() { return configuration; }

    public Registry getRegistry() { return registry; }

    public void search() { search(configuration.getSearchMx()); }

    public void search(final int mxSeconds) {
        executor.execute(() -> discovery.search(mxSeconds));
    }

    public Future execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return executor.submit(callback);
    }

    public void execute(SubscriptionCallback callback) {
        callback.setControlPoint(this);
        executor.execute(callback);
    }
}
