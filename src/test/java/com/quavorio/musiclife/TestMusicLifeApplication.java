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
 * The app as tests run it: Robolectric binds services without a binder, so the services the app
 * binds are created and their binders handed over, as Android would.
 */
public class TestMusicLifeApplication extends MusicLifeApplication {
    /**
     * The screens bind WireUpnpService (BIND_AUTO_CREATE): as Android does, the service is created
     * on the first bind and its binder handed over later on the main thread.
     */
    @Override
    public boolean bindService(final Intent service, final ServiceConnection conn, int flags) {
        if (service.getComponent() != null
                && MediaPlayerService.class.getName().equals(service.getComponent().getClassName())) {
            // the player service is created on bind too (its onCreate makes the MediaPlayer)
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                    Robolectric.setupService(MediaPlayerService.class).onBind(service));
            return super.bindService(service, conn, flags);
        }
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
