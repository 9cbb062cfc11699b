package com.quavorio.musiclife.airable;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;


import com.quavorio.musiclife.airable.api.AirableApiClient;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirableDevice;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.ui.activity.DashboardActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.airable.AirableStandin;

/** Starts the Airable stand-in on loopback, points the client at it and stops it after the test. */
public class StandinRule extends ExternalResource {
    public AirableStandin standin;
    /**
     * Static so that the static host() can store it; whichever rule's after() runs next destroys
     * it.
     */
    private static ActivityController<DashboardActivity> hosted;

    @Override
    protected void before() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        standin = AirableStandin.start("127.0.0.1", port, "stubs/standin/airable/catalogue.json");
        System.setProperty("airable.base_url", standin.getBaseUrl());
        AirableApiClient.instance = null;
        AirableDevice device = new AirableDevice();
        device.setDevice("127.0.0.1");
        device.setLocal("en-US");
        device.setName("Standin Model");
        device.setVersion("1");
        AirableServiceManager.getInstance().setDevice(device);
    }

    @Override
    protected void after() {
        if (hosted != null) {
            // Follows the lifecycle order for a resumed activity: pause, then stop, then destroy.
            hosted.pause().stop().destroy();
            hosted = null;
        }
        standin.stop();
        System.clearProperty("airable.base_url");
        AirableApiClient.instance = null;
    }

    /** The dashboard, whose container (R.id.library) holds the screens, attached to the navigator. */
    public static FragmentActivity host() {
        hosted = Robolectric.buildActivity(DashboardActivity.class).setup();
        FragmentNavigator.getInstance().attach(hosted.get());
        return hosted.get();
    }

    /** Logs in to the stand-in's music service, as its login form does. */
    public static AirableMusicService login(StandinRule server) throws InterruptedException {
        // Holds the callback's result so that the polling lambda below can read it.
        AtomicReference<AirableMusicService> index = new AtomicReference<>();
        AirableServiceManager.getInstance().login(server.standin.getBaseUrl() + "melodia/login", "demo", "secret",
                new ResponseListener<AirableMusicService>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, AirableMusicService response) {
                        index.set(response);
                    }

                    // Failures are ignored, so a failed login shows up as await() throwing after
                    // 20 s.
                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int errorCode, String errorMes) {
                    }
                });
        await(() -> index.get() != null);
        return index.get();
    }

    /** Runs the main looper (where answers are delivered) until done, at most 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Sets a deadline 20000 ms from now. The condition is checked before any idling, so one
        // that is already true returns at once. Each pass runs what is queued on the main looper,
        // then sleeps 20 ms so background threads can answer.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
