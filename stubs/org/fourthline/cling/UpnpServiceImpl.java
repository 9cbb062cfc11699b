// Stand-in for Cling's UpnpServiceImpl: builds the registry and control point, listens for SSDP
// announcements (alive/byebye) where multicast works, and expires stale remote devices.
package org.fourthline.cling;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.ControlPointImpl;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryImpl;
import org.fourthline.cling.registry.RegistryListener;
import org.fourthline.cling.transport.SsdpDiscovery;

public class UpnpServiceImpl implements UpnpService {
    protected final UpnpServiceConfiguration configuration;
    protected final ExecutorService executor;
    protected final ScheduledExecutorService maintainer;
    protected final RegistryImpl registry;
    protected final ControlPointImpl controlPoint;
    protected final SsdpDiscovery discovery;

    public UpnpServiceImpl(RegistryListener... listeners) {
        this(new UpnpServiceConfiguration(), listeners);
    }

    public UpnpServiceImpl(UpnpServiceConfiguration configuration, RegistryListener... listeners) {
        this.configuration = configuration;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "upnp");
            t.setDaemon(true);
            return t;
        });
        this.registry = new RegistryImpl(executor);
        for (RegistryListener l : listeners) registry.addListener(l);
        this.discovery = new SsdpDiscovery(configuration, registry, executor);
        this.controlPoint = new ControlPointImpl(configuration, registry, executor, discovery);
        this.maintainer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "upnp-registry");
            t.setDaemon(true);
            return t;
        });
        int interval = configuration.getRegistryMaintenanceIntervalMillis();
        maintainer.scheduleWithFixedDelay(registry::maintain, interval, interval, TimeUnit.MILLISECONDS);
        if (configuration.isMulticastEnabled()) discovery.listenForAnnouncements();
    }

    public UpnpServiceConfiguration getConfiguration() { return configuration; }

    public ControlPoint getControlPoint() { return controlPoint; }

    public Registry getRegistry() { return registry; }

    public synchronized void shutdown() {
        registry.shutdown();
        discovery.shutdown();
        maintainer.shutdownNow();
        executor.shutdownNow();
    }
}
