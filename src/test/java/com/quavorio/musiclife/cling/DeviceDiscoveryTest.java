/*
 * Starts StandinDevices on the loopback address and points Cling at them through system
 * properties: multicast off and a search host set. It then binds AndroidUpnpServiceImpl, sends one
 * search, and waits until the registry reports two added remote devices. setUp sets the properties
 * before the test creates the service. tearDown destroys the service, stops the devices and clears
 * both properties.
 */
package com.quavorio.musiclife.cling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.upnp.StandinDevices;

/** The app's UPnP service, bound as the screens bind it, finds both stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {
    private StandinDevices devices;
    private ServiceController<AndroidUpnpServiceImpl> controller;

    @Before
    public void setUp() throws Exception {
        devices = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Model");
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
    }

    @After
    public void tearDown() {
        // controller stays null if the test failed before building the service.
        if (controller != null) controller.destroy();
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }

    @Test
    public void searchFindsTheStandinRendererAndServer() throws Exception {
        controller = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        AndroidUpnpService upnp = (AndroidUpnpService) controller.get().onBind(new Intent());
        final Map<String, Device> found = new ConcurrentHashMap<>();
        // Counts down once per added remote device. Two additions of any kind release it.
        final CountDownLatch both = new CountDownLatch(2);
        upnp.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                // Keyed by the device type's short name, such as "MediaRenderer". A second device
                // of the same type would overwrite the first, while the latch still counts it.
                found.put(device.getType().getType(), device);
                both.countDown();
            }
        });

        // Sends one search whose answers are allowed to take up to 1 second.
        upnp.getControlPoint().search(1);

        // await returns false after 10 seconds without two additions, which fails with this
        // message.
        assertTrue("both devices found", both.await(10, TimeUnit.SECONDS));
        Device renderer = found.get("MediaRenderer");
        assertEquals("Standin Model", renderer.getDetails().getModelDetails().getModelName());
        assertTrue(renderer.findService(new org.fourthline.cling.model.types.UDAServiceType("AVTransport")) != null);
        assertTrue(found.get("MediaServer").findService(new org.fourthline.cling.model.types.UDAServiceType("ContentDirectory")) != null);
        // Exactly two devices in the registry, so neither was registered twice.
        assertEquals(2, upnp.getRegistry().getRemoteDevices().size());
    }
}
