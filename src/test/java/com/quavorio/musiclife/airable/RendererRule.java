package com.quavorio.musiclife.airable;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.presenter.NotifyView;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDADeviceType;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;

import standin.upnp.StandinDevices;

/** The stand-in UPnP renderer, found by the app's UPnP service and picked as the output of the player. */
public class RendererRule extends ExternalResource {
    public StandinDevices devices;
    private ServiceController<AndroidUpnpServiceImpl> upnpService;

    @Override
    protected void before() throws Exception {
        devices = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Model");
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
    }

    /** A screen for the player that shows nothing and hands it the main looper's handler. */
    public static NotifyView quietScreen() {
        return new NotifyView() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void showToast(String txt) {
            }

            @Override
            public void showDialog(String txt) {
            }

            @Override
            public Handler getHandler() {
                return handler;
            }
        };
    }

    /** Finds the renderer and makes a player on it, as the output list does when a renderer is picked. */
    public MediaPlayerController pick(FragmentActivity activity) throws Exception {
        upnpService = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        AndroidUpnpService upnp = (AndroidUpnpService) upnpService.get().onBind(new Intent());
        // Cling's search takes the MX value in seconds.
        upnp.getControlPoint().search(1);
        // Also waits for the playlist manager, since the controller below is built with it.
        StandinRule.await(() -> !upnp.getRegistry().getDevices(new UDADeviceType("MediaRenderer")).isEmpty()
                && MusicLifeApplication.getInstance().getPlaylistManager() != null);
        // Takes the first MediaRenderer in the registry.
        Device renderer = upnp.getRegistry().getDevices(new UDADeviceType("MediaRenderer")).iterator().next();
        NotifyView screen = quietScreen();
        MediaPlayerController player = new MediaPlayerController(upnp, MusicLifeApplication.getInstance().getPlaylistManager(),
                screen, activity);
        MusicLifeApplication.getInstance().setPlayerController(player);
        // The same quiet screen serves as the player's view and as the application's device
        // registry.
        MusicLifeApplication.getInstance().setDeviceRegistry(screen);
        ClingConfig.selectRenderDevice(renderer);
        return player;
    }

    @Override
    protected void after() {
        // ClingConfig is set through static calls, so the device type is reset here before the
        // next test.
        ClingConfig.setDeviceType(ClingConfig.DEVICE_TYPE_UNKNOWN);
        // pick() may not have run, in which case there is no service to destroy.
        if (upnpService != null) upnpService.destroy();
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }
}
