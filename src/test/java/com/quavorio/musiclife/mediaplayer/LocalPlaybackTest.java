/*
 * Runs the app from SplashActivity into DashboardActivity against a StandinMediaStore provider,
 * picks the phone as output, and browses its own media server in the library. Playback then goes
 * through MediaPlayerService. pickThePhone does the launch and the output choice, and each test
 * calls it first. tap and row idle the main looper and lay out the library until a matching list
 * row exists. Playback is checked on the service's MediaPlayer, read by reflection, and on its
 * foreground notification, whose RemoteViews are inflated to read the title and click buttons.
 */
package com.quavorio.musiclife.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.quavorio.musiclife.ui.activity.DashboardActivityTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.ContentFragment;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.mediaserver.ArtCache;
import standin.media.StandinMediaStore;

/**
 * "Play on this phone": with the phone picked as output on the dashboard, a track of the
 * phone's own media server (the stand-in MediaStore), tapped in its album, plays through
 * MediaPlayerService's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {
    private ActivityController<DashboardActivity> dashboardController;
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        // Registered under the authority "media", so the app's media queries reach this provider.
        Robolectric.setupContentProvider(StandinMediaStore.class, "media");
        // what Android 13 and later grant the app: the music permission; the shared-storage ones are always denied
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.WAKE_LOCK);
        // The renderer list and cast flag live in static ClingConfig fields, so they are reset
        // before each launch.
        ClingConfig.clearRenders();
        ClingConfig.castItemSelected = false;
        AppPrefs.putBoolean("LEGAL_PERSIST", true);
    }

    @After
    public void tearDown() {
        if (dashboardController != null) {
            // Set only once pickThePhone has run; this takes the dashboard through the rest of its
            // lifecycle.
            dashboardController.pause().stop().destroy();
        }
    }

    @Test
    public void ownServerTrackPlaysOnThePhone() throws Exception {
        MusicLifeApplication app = pickThePhone();
        // the library: the phone's own server, as its row in the library list opens it
        String url = ArtCache.get("audio-item-1").getItem().getFirstResource().getValue();
        // Read before browsing, so the later data-source check compares against the resource the
        // server published for its first scanned audio item.
        ClingConfig.sharedLock = app.getMediaServer().getDevice();
        FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library, "ContentFragment", true);
        // Album list, then the album, then the track. Each tap waits until its browse has answered
        // and the row shows.
        tap("Album");
        tap("Morning Tones");
        tap("Sunrise");
        // first tap: the default-action sheet; "Play all now"
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_list);
        actions.performItemClick(null, 0, 0);

        MediaPlayer player = playerOf(app.getMediaPlayerService());
        assertTrue("the phone plays", idleUntil(player::isPlaying));
        // The shadow keeps the data source it was given, so equality shows the player was handed
        // exactly the server's URL.
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        // the player fetched the track from the phone's own HTTP server: 150 s of 8-bit 1000 Hz
        assertEquals(150000, player.getDuration());
        assertTrue(app.getPlayerController().isPlaying());

        // the notification shows from this first play; its buttons pause, resume and go back
        assertEquals("Sunrise", notificationTitle(app.getMediaPlayerService()));
        tapNotification(app.getMediaPlayerService(), R.id.btn_custom_play);
        assertTrue("paused", idleUntil(() -> !player.isPlaying()));
        tapNotification(app.getMediaPlayerService(), R.id.btn_custom_play);
        assertTrue("resumed", idleUntil(player::isPlaying));
        tapNotification(app.getMediaPlayerService(), R.id.btn_custom_next);
        assertTrue(idleUntil(() -> "Daylight".equals(notificationTitle(app.getMediaPlayerService()))));
        tapNotification(app.getMediaPlayerService(), R.id.btn_custom_prev);
        assertTrue(idleUntil(() -> "Sunrise".equals(notificationTitle(app.getMediaPlayerService()))));

        // the queue plays to its end (both tracks, 300 s) and stops; Play on the dashboard starts it again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertTrue("the queue has ended", idleUntil(() -> !player.isPlaying()));
        // The id is "paly" as the layout names it.
        dashboard.findViewById(R.id.paly).performClick();
        assertTrue("Play starts the first track", idleUntil(() -> player.isPlaying()
                && "Sunrise".equals(app.getPlayerController().getCurrentTitle())));
    }

    /** Songs lists the phone's tracks beside its A-Z index; a row's menu plays, queues and replaces. */
    @Test
    public void songsListsTheTracksAndTheRowMenuPlaysQueuesAndReplaces() throws Exception {
        MusicLifeApplication app = pickThePhone();
        ClingConfig.sharedLock = app.getMediaServer().getDevice();
        FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library, "ContentFragment", true);
        tap("Songs");
        // Waits until the song rows, Dusk among them, are shown before the list is read.
        row("Dusk");
        View songs = dashboard.getSupportFragmentManager().findFragmentById(R.id.library).getView();
        ListView list = songs.findViewById(R.id.contentList);
        View index = songs.findViewById(R.id.index_scroll_bar);
        // Three songs in the MediaStore, and the adapter holds one row per song.
        assertEquals(3, list.getAdapter().getCount());
        // The row helper laid the library out, so the positions are real. The index has height and
        // starts at or right of the list's right edge.
        assertTrue("the index stands beside the list", index.getHeight() > 0 && index.getLeft() >= list.getRight());

        // Menu positions as the asserts show them: 0 plays Sunrise, 2 appends Daylight at the end
        // of the queue, and 3 replaces the queue so that it holds only Dusk.
        rowMenu(list, "Sunrise", 0);
        MediaPlayer player = playerOf(app.getMediaPlayerService());
        assertTrue("the phone plays", idleUntil(() -> player.isPlaying() && "Sunrise".equals(app.getPlayerController().getCurrentTitle())));
        rowMenu(list, "Daylight", 2);
        assertEquals("Daylight", app.getPlaylistManager().getItems().get(app.getPlaylistManager().getItemCount() - 1).toString());
        rowMenu(list, "Dusk", 3);
        assertEquals("[Dusk]", app.getPlaylistManager().getItems().toString());
    }

    /** Picks an action of the row's menu, the row being the one showing this title. */
    private static void rowMenu(ListView list, String title, int action) {
        // Clicks the dots of every row whose item text matches. getView with a null convert view
        // builds a fresh view for that position, so this works whether or not the row is laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.music_item_handle_dots).performClick();
            }
        }
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_list);
        // Position and id are both the action index.
        actions.performItemClick(null, action, action);
        // Lets the work posted by the chosen action run before the caller checks the queue or the
        // player.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the splash and picks this phone in the output list. */
    private MusicLifeApplication pickThePhone() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time let the splash post its start of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The dashboard is started with the splash's own intent, extras included.
        dashboardController = Robolectric.buildActivity(DashboardActivity.class, next).setup();
        dashboard = dashboardController.get();
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        // The app lists its own device first; its type's short name is "MediaDevice".
        assertTrue("the phone is the first output", idleUntil(() -> !ClingConfig.renderItems.isEmpty()
                && "MediaDevice".equals(ClingConfig.renderItems.get(0).getDevice().getType().getType())));
        assertTrue("the own server has scanned the phone's music", idleUntil(() -> ArtCache.get("audio-item-1") != null
                && app.getMediaServer().getDevice() != null));

        // the output list: "this phone"
        dashboard.findViewById(R.id.select_render_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The output list opens as a popup window, so it is found through the shadow application
        // rather than the view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView phone = popup.getContentView().findViewById(R.id.render_list);
        // Row 0 is the phone, as the assert above shows for renderItems.
        phone.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Choosing the phone switches the output type to DEVICE_TYPE_MEDIA.
        assertEquals(ClingConfig.DEVICE_TYPE_MEDIA, ClingConfig.getDeviceType());
        return app;
    }

    private static String notificationTitle(MediaPlayerService service) {
        // Null until the service has gone foreground. Otherwise the RemoteViews are inflated
        // against the service and the song-name text is read.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        return shown == null ? null : String.valueOf(((TextView) shown.contentView.apply(service, null)
                .findViewById(R.id.tv_custom_song_name)).getText());
    }

    private static void tapNotification(MediaPlayerService service, int button) {
        // Inflates a fresh copy of the notification's views and clicks the button there, which
        // fires the button's pending intent.
        shadowOf(service).getLastForegroundNotification().contentView.apply(service, null).findViewById(button).performClick();
    }

    private static MediaPlayer playerOf(MediaPlayerService service) throws Exception {
        // Reads the private field "mediaPlayer", so renaming that field breaks these tests.
        java.lang.reflect.Field field = MediaPlayerService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    /** Lets the browses answer, lays the library out, and taps the list row showing this text. */
    private void tap(String text) throws Exception {
        View view = row(text);
        // Climbs from the matching text up to the first ancestor with a click listener, which is
        // the row the list made clickable.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Lets the browses answer, lays the library out, and finds the list row showing this text. */
    private TextView row(String text) throws Exception {
        TextView[] row = new TextView[1];
        // Each poll lays the library out at 1080 by 5000, tall enough for long lists to create all
        // their rows. It takes the visible fragment whose view is a direct child of the container
        // and searches that view.
        idleUntil(() -> {
            View root = dashboard.findViewById(R.id.library);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 5000);
            Fragment shown = null;
            // If several fragments qualify, the last one in the manager's list wins.
            for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && fragment.getView() != null
                        && fragment.getView().getParent() == root) {
                    shown = fragment;
                }
            }
            row[0] = shown == null ? null : find(shown.getView(), text, false);
            return row[0] != null;
        });
        assertNotNull("a row shows " + text, row[0]);
        return row[0];
    }

    private static TextView find(View view, String text, boolean inList) {
        // inList turns true once an AbsListView or RecyclerView has been passed on the way down.
        // Text outside a list, such as a heading with the same words, is therefore never matched.
        inList |= view instanceof android.widget.AbsListView || view instanceof androidx.recyclerview.widget.RecyclerView;
        if (inList && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first: the first match in child order is returned.
                TextView found = find(((ViewGroup) view).getChildAt(i), text, inList);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
