package com.quavorio.musiclife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.quavorio.musiclife.mediaplayer.MediaPlayerService;
import com.quavorio.musiclife.mediaplayer.MusicPlaybackService;
import com.wireme.activity.WireUpnpService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as tests run it, on a device that Robolectric alone does not give: the services the app
 * binds or starts are created and started as Android does (one instance each), the Wi-Fi has the
 * address of "mediaserver.host" (127.0.0.1 when unset), the app's task runs while one of its
 * activities lives, the MediaPlayer opens its source as a phone does, and a media session's
 * controllers reach it through the system.
 */
public class TestMusicLifeApplication extends MusicLifeApplication {
    private final Map<String, Service> services = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName(System.getProperty("mediaserver.host", "127.0.0.1")));
            shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setConnectionInfo(wifi);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaPlayer.setMediaInfoProvider(TestMusicLifeApplication::open);
        // the system's media session service, where Robolectric's answers nothing
        ReflectionHelpers.setField(getSystemService(MEDIA_SESSION_SERVICE), "mService",
                ReflectionHelpers.createDelegatingProxy(ISessionManager.class, new MediaSessions()));
        registerActivityLifecycleCallbacks(new Tasks());
        super.onCreate();
    }

    /**
     * The screens bind WireUpnpService and MediaPlayerService (BIND_AUTO_CREATE), another app's
     * MediaBrowserCompat binds MusicPlaybackService: as Android does, the service is created on the
     * first bind and its binder handed over later on the main thread.
     */
    @Override
    public boolean bindService(final Intent service, final ServiceConnection conn, int flags) {
        if (service.getComponent() != null
                && (MediaPlayerService.class.getName().equals(service.getComponent().getClassName())
                || MusicPlaybackService.class.getName().equals(service.getComponent().getClassName()))) {
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                    service(service).onBind(service));
            return super.bindService(service, conn, flags);
        }
        if (service.getComponent() == null
                || !WireUpnpService.class.getName().equals(service.getComponent().getClassName())) {
            return super.bindService(service, conn, flags);
        }
        final Service upnp = service(service);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                conn.onServiceConnected(service.getComponent(), upnp.onBind(service));
            }
        });
        return true;
    }

    /** A started service of the app is created if it is not yet, then started on the main thread. */
    @Override
    public ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        if (intent.getComponent() != null && getPackageManager().resolveService(intent, 0) != null) {
            new Handler(Looper.getMainLooper()).post(() -> service(intent).onStartCommand(intent, 0, 1));
        }
        return name;
    }

    @Override
    public ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    private Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            try {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return services.get(name);
    }

    /** As a phone's MediaPlayer: reads the file or fetches the URL; the WAV header gives the duration. */
    private static ShadowMediaPlayer.MediaInfo open(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = uri.contains("://") ? new URL(uri).openStream() : new FileInputStream(uri)) {
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            if (header.limit() < 44 || header.getInt(0) != 0x46464952) { // "RIFF"
                throw new IOException("not a WAV file");
            }
            // the data's size over the byte rate
            return new ShadowMediaPlayer.MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
        } catch (IOException e) {
            // as a phone's setDataSource, which throws the IOException
            throw TestMusicLifeApplication.<RuntimeException>unchecked(e);
        }
    }

    /** Throws a checked exception where the caller's interface declares none. */
    @SuppressWarnings("unchecked")
    private static <T extends Exception> T unchecked(Exception e) throws T {
        throw (T) e;
    }

    /** The app's task, with its activities, as getRunningTasks reports it to the app. */
    private class Tasks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
            report();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            report();
        }

        private void report() {
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            if (!activities.isEmpty()) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.baseActivity = activities.get(0).getComponentName();
                task.topActivity = activities.get(activities.size() - 1).getComponentName();
                task.numActivities = activities.size();
                tasks.add(task);
            }
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(tasks);
        }

        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }

    /** The system's media session service: it keeps each session that an app creates. */
    public static class MediaSessions {
        public ISession createSession(String packageName, ISessionCallback callback, String tag, Bundle info, int userId) {
            return new Session(callback).session;
        }
    }

    /**
     * A session as the system keeps it: the controller that its token holds hands an app's commands
     * to the session's callback and answers with what the session last set.
     */
    public static class Session {
        private final ISession session = ReflectionHelpers.createDelegatingProxy(ISession.class, this);
        private final ISessionController controller = ReflectionHelpers.createDelegatingProxy(ISessionController.class, this);
        private final IBinder binder = new Binder();
        private final ISessionCallback callback;
        private MediaMetadata metadata;
        private PlaybackState state;

        Session(ISessionCallback callback) {
            this.callback = callback;
        }

        public IBinder asBinder() {
            return binder;
        }

        public ISessionController getController() {
            return controller;
        }

        public void setMetadata(MediaMetadata metadata, long duration, String description) {
            this.metadata = metadata;
        }

        public void setPlaybackState(PlaybackState state) {
            this.state = state;
        }

        public MediaMetadata getMetadata() {
            return metadata;
        }

        public PlaybackState getPlaybackState() {
            return state;
        }

        public void playFromUri(String packageName, Uri uri, Bundle extras) throws RemoteException {
            callback.onPlayFromUri(packageName, Process.myPid(), Process.myUid(), uri, extras);
        }

        public void play(String packageName) throws RemoteException {
            callback.onPlay(packageName, Process.myPid(), Process.myUid());
        }

        public void pause(String packageName) throws RemoteException {
            callback.onPause(packageName, Process.myPid(), Process.myUid());
        }
    }

    /**
     * The framework's own MediaController, which asks the controller that its token holds, in place
     * of Robolectric's, which answers what a test sets (robolectric.properties names it).
     */
    @Implements(MediaController.class)
    public static class SessionController {
    }
}
