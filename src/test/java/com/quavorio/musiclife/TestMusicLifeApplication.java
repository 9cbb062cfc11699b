package com.quavorio.musiclife;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import com.quavorio.musiclife.mediaplayer.MediaPlayerService;
import com.wireme.activity.WireUpnpService;

import org.robolectric.Robolectric;

/**
 * The app as tests run it: Robolectric binds services without a binder, so the player service's
 * binder is handed over for the binding the app makes in onCreate, as Android would.
 */
public class TestMusicLifeApplication extends MusicLifeApplication {
    @Override
    public void onCreate() {
        Intent player = new Intent(this, MediaPlayerService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(player, player.getComponent(),
                Robolectric.buildService(MediaPlayerService.class).get().onBind(player));
        super.onCreate();
    }

    /**
     * The screens bind WireUpnpService (BIND_AUTO_CREATE): as Android does, the service is created
     * on the first bind and its binder handed over later on the main thread.
     */
    @Override
    public boolean bindService(final Intent service, final ServiceConnection conn, int flags) {
        if (service.getComponent() == null
                || !WireUpnpService.class.getName().equals(service.getComponent().getClassName())) {
            return super.bindService(service, conn, flags);
        }
        final WireUpnpService upnp = Robolectric.setupService(WireUpnpService.class);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                conn.onServiceConnected(service.getComponent(), upnp.onBind(service));
            }
        });
        return true;
    }
}
