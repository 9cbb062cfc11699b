package com.quavorio.musiclife;

import static com.quavorio.musiclife.ui.activity.DashboardActivityTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.media.StandinMediaStore;

/**
 * The start of the media browser service: Robolectric hosts it as the device does for another app
 * (the MediaPlayer and the service's binding are TestMusicLifeApplication's). The client finds the
 * manifest's media browser service, connects a MediaBrowserCompat, prints the root and its children,
 * then through the session's MediaControllerCompat plays -Duri (a stand-in tone by default) with
 * -Dtitle in the extras, pauses, plays, lets the track end, plays -Dnext.uri with -Dnext.title and
 * then a file that cannot be read; after each it prints the playback state and title the session reports.
 * Run: mvn -q test -Dtest=BrowserServiceStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BrowserServiceStart {

    @Test
    public void start() throws Exception {
        host();
    }

    /** The client's steps; returns the lines it printed. */
    public static List<String> host() throws Exception {
        List<String> lines = new ArrayList<>();
        Context client = RuntimeEnvironment.getApplication();
        ServiceInfo found = client.getPackageManager()
                .queryIntentServices(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        MediaBrowserCompat browser = new MediaBrowserCompat(client, new ComponentName(found.packageName, found.name),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idleUntil(browser::isConnected);
        print(lines, "root: " + browser.getRoot());
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                for (MediaBrowserCompat.MediaItem item : children) {
                    print(lines, "child: \"" + item.getMediaId() + "\" " + item.getDescription().getTitle()
                            + (item.isPlayable() ? ", playable" : ""));
                }
            }
        });
        idleUntil(() -> lines.size() > 1);

        MediaControllerCompat controller = new MediaControllerCompat(client, browser.getSessionToken());
        play(controller, System.getProperty("uri", tone("sunrise.wav")), System.getProperty("title", "Sunrise"), lines);
        controller.getTransportControls().pause();
        report(controller, "pause", lines);
        controller.getTransportControls().play();
        report(controller, "play", lines);
        for (int i = 0; i < 100 && controller.getPlaybackState().getState() != PlaybackStateCompat.STATE_NONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        report(controller, "the track ends", lines);
        play(controller, System.getProperty("next.uri", tone("dusk.wav")), System.getProperty("next.title", "Dusk"), lines);
        play(controller, tone("missing.wav"), "Missing", lines);
        browser.disconnect();
        return lines;
    }

    private static String tone(String file) {
        return Uri.fromFile(new File(StandinMediaStore.mediaDir(), file)).toString();
    }

    private static void play(MediaControllerCompat controller, String uri, String title, List<String> lines) {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        controller.getTransportControls().playFromUri(Uri.parse(uri), extras);
        report(controller, "play " + uri, lines);
    }

    /** Lets the device run a second, then prints the state and title that the session reports. */
    private static void report(MediaControllerCompat controller, String step, List<String> lines) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaMetadataCompat metadata = controller.getMetadata();
        print(lines, step + ": " + name(controller.getPlaybackState().getState()) + ", title "
                + (metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
    }

    /** The name of a PlaybackStateCompat.STATE_ constant. */
    private static String name(int state) {
        for (Field field : PlaybackStateCompat.class.getFields()) {
            try {
                if (field.getName().startsWith("STATE_") && field.getInt(null) == state) {
                    return field.getName().substring(6);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.valueOf(state);
    }

    private static void print(List<String> lines, String line) {
        System.out.println(line);
        lines.add(line);
    }
}
