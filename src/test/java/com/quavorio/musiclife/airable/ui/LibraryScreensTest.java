package com.quavorio.musiclife.airable.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.adapter.ContentListAdapter3;
import com.quavorio.musiclife.airable.RendererRule;
import com.quavorio.musiclife.airable.StandinRule;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;
import com.wireme.activity.WireUpnpService;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.media.StandinMediaStore;
import standin.upnp.StandinDevices;

/**
 * The library screens, from a server's root (ContentFragment) down to an album's tracks,
 * on the phone's own media server and on the stand-in UPnP server, tapping rows as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class LibraryScreensTest {
    private MusicLifeApplication app;
    private FragmentActivity activity;
    private StandinDevices devices;

    @Before
    public void setUp() throws Exception {
        devices = StandinDevices.start(InetAddress.getLoopbackAddress(), 0, 0, "Standin Model");
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());
        app = MusicLifeApplication.getInstance();
        // The tests and helpers below read both of these; await returns at once when they already
        // exist.
        StandinRule.await(() -> app.getPlaylistManager() != null && app.getMediaServer() != null);
        // The service is built and created through Robolectric, and its binder, cast to
        // AndroidUpnpService, is given to the application. The tests' registry listener and
        // control point come from it.
        app.setUpnpService((AndroidUpnpService) Robolectric.buildService(WireUpnpService.class).create().get().onBind(new Intent()));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout library = new FrameLayout(activity);
        // This is the id that the navigator's openFragment calls target.
        library.setId(R.id.library);
        activity.setContentView(library);
        FragmentNavigator.getInstance().attach(activity);
    }

    @After
    public void tearDown() {
        devices.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }

    /** Lays the screen out: the shown fragment's view, if one shows. */
    private View screen() {
        View root = activity.findViewById(R.id.library);
        // Lays out at exactly 1080 by 5000 px so that list views create row views for the text
        // searches.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        Fragment shown = null;
        // When several fragments are visible, the last one in the manager's list wins; the result
        // is null when none is visible.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown = fragment;
            }
        }
        return shown == null ? null : shown.getView();
    }

    /** Lets the browses answer until the screen lists this text; the texts it shows then. */
    private List<String> shownWhen(String text) throws Exception {
        // screen() is called anew on each poll, because a tap swaps the visible fragment.
        StandinRule.await(() -> screen() != null && find(screen(), text, false) != null);
        List<String> shown = new ArrayList<>();
        // Collects every visible text of the screen, not only the texts inside lists.
        texts(screen(), shown);
        return shown;
    }

    private static void texts(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view showing this text inside a list. */
    private static TextView find(View view, String text, boolean inList) {
        // inList turns true at the first AbsListView or RecyclerView on the path and stays true
        // below it. So a title or header TextView with the same text outside any list is never
        // matched.
        inList |= view instanceof android.widget.AbsListView || view instanceof androidx.recyclerview.widget.RecyclerView;
        // The match is exact and case-sensitive, over the whole text.
        if (inList && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, inList);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row that shows this text. */
    private void tap(String text) throws Exception {
        // Waits for the row first, so a screen that is still browsing is given up to 20 s.
        shownWhen(text);
        View view = find(screen(), text, false);
        // A text view inside a row may have no click listener of its own, so the loop climbs to
        // the first ancestor that has one.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void walk(Object server, String... rows) throws Exception {
        // The server goes into ClingConfig.sharedLock before ContentFragment opens. Each row name
        // is then tapped in order, one screen per tap.
        ClingConfig.sharedLock = server;
        FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library, "ContentFragment", true);
        for (String row : rows) {
            tap(row);
        }
    }

    @Test
    public void ownServerRootToAnAlbumsTracks() throws Exception {
        Robolectric.setupContentProvider(StandinMediaStore.class, "media");
        app.getMediaServer().prepareMediaServer();
        // walk() needs the device, which exists once getDevice() returns non-null after
        // prepareMediaServer.
        StandinRule.await(() -> app.getMediaServer().getDevice() != null);
        walk(app.getMediaServer().getDevice(), "Album", "Morning Tones");
        List<String> shown = shownWhen("Sunrise");
        // Daylight must be listed with Sunrise and Dusk must not be; the failure message lists
        // what was shown.
        assertTrue(shown.toString(), shown.contains("Sunrise") && shown.contains("Daylight") && !shown.contains("Dusk"));
    }

    @Test
    public void standinServerRootToAnAlbumsTracks() throws Exception {
        final Device[] server = new Device[1];
        final CountDownLatch found = new CountDownLatch(1);
        // The listener is added before the search so the server's arrival is not missed; only
        // devices whose type is MediaServer count down.
        app.getUpnpService().getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                if ("MediaServer".equals(device.getType().getType())) {
                    server[0] = device;
                    found.countDown();
                }
            }
        });
        app.getUpnpService().getControlPoint().search(1);
        // Fails if no media server has answered within 10 s.
        assertTrue(found.await(10, TimeUnit.SECONDS));
        // From the library's source list, where the found server is listed, as LibraryFragment lists it.
        ClingConfig.addRender(new RenderDevice(server[0]));
        FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class, null, R.id.library,
                AirableMusicServicesFragment.MUSIC_SERVICES_TAG, true);
        // Runs the main looper, including tasks posted up to 4 s ahead, so the source list shows
        // the added server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Opens the server by the name its row shows.
        tap(server[0].getDisplayString());
        // Removed right after the tap, so the entry added above is not left in ClingConfig's
        // static list.
        ClingConfig.removeRenderItem(new RenderDevice(server[0]));
        tap("Albums");
        tap("Loopback Sessions");
        List<String> shown = shownWhen("Opening Socket");
        // The three tracks must be listed together and Idle Timeout must be absent.
        assertTrue(shown.toString(), shown.contains("Opening Socket") && shown.contains("Handshake")
                && shown.contains("Keep Alive") && !shown.contains("Idle Timeout"));
    }

    /**
     * On the phone's songs, with nothing playing, the title bar's actions add to the queue what the search
     * leaves listed, none when it matches nothing.
     */
    @Test
    public void addToQueueTakesWhatTheSearchLists() throws Exception {
        Robolectric.setupContentProvider(StandinMediaStore.class, "media");
        app.getMediaServer().prepareMediaServer();
        StandinRule.await(() -> app.getMediaServer().getDevice() != null);
        // the player, as the dashboard makes it once the UPnP service is bound; it plays nothing yet
        app.setPlayerController(new MediaPlayerController(app.getUpnpService(), app.getPlaylistManager(), RendererRule.quietScreen(), activity));
        // Opens the Songs list of the phone's own server and waits for a known song before
        // searching.
        walk(app.getMediaServer().getDevice(), "Songs");
        shownWhen("Daylight");
        // "zzz" matches no song, so the queue must stay empty. "sun" leaves one song listed, and
        // Sunrise must then be all that is queued.
        addToQueueAfterSearching("zzz", 0);
        assertTrue(queued().toString(), queued().isEmpty());
        addToQueueAfterSearching("sun", 1);
        assertEquals(Arrays.asList("Sunrise"), queued());
    }

    /**
     * A folder of tracks and subfolders lists them all as music rows; a row recycled from a track to a
     * subfolder keeps none of the track's artist or action sheet, and one recycled back shows the three dots again.
     */
    @Test
    public void aRecycledMusicRowShowsOnlyItsOwnEntry() {
        ContentListAdapter3 adapter = new ContentListAdapter3(activity);
        // One track and one container with the same parent id, the way a folder's browse returns
        // them.
        adapter.setItems(Arrays.asList(
                new BrowseEntry(new MusicTrack("track-1", "folder", "Sunrise", "Standin Band", "Morning Tones", "Standin Band",
                        new Res(new ProtocolInfo("http-get:*:audio/wav:*"), null, "0:00:30", null, "http://127.0.0.1/1.wav")), (Service) null),
                new BrowseEntry(new Container("folder-2", "folder", "Live", null, new DIDLObject.Class("object.container"), 0),
                        (Service) null)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // View type 1 yields a MusicItemHolder, cast here so that its artist and dots views can be
        // read.
        ContentListAdapter3.MusicItemHolder row = (ContentListAdapter3.MusicItemHolder) adapter.onCreateViewHolder(list, 1);
        // Binds the track, then the container, then the track again into the same holder, as a
        // RecyclerView does when it recycles a row.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // After the container bind, the track's artist must be cleared and the dots must have no
        // click listener.
        assertEquals("", String.valueOf(row.artist.getText()));
        assertFalse(row.dotsImage.hasOnClickListeners());
        adapter.onBindViewHolder(row, 0);
        // Rebinding the track must set the three-dots image back, which is checked through the
        // resource the drawable came from.
        assertEquals(R.mipmap.threedots, shadowOf(row.dotsImage.getDrawable()).getCreatedFromResId());
    }

    /** Types the search and, once it lists this many songs, picks "add to queue" from the title bar's actions. */
    private void addToQueueAfterSearching(String query, int listed) throws Exception {
        ((TextView) screen().findViewById(R.id.edit_query_songs)).setText(query);
        ListView songs = screen().findViewById(R.id.contentList);
        // Waits for exactly this many rows; a search that leaves more or fewer rows times out
        // after 20 s.
        StandinRule.await(() -> songs.getAdapter().getCount() == listed);
        // the title bar's actions icon posts this event
        EventBus.getDefault().post(new ActionsDialogEvent(ActionsDialogEvent.EventType.ShowActionsDialogEvent));
        // Reads the actions list of the most recent dialog, the one the event opened.
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_list);
        // The first action must be add-to-queue before position 0 is clicked.
        assertEquals(activity.getString(R.string.add_tracks_to_queue), actions.getAdapter().getItem(0));
        actions.performItemClick(actions, 0, 0);
    }

    /**
     * Collects the titles of the queued entries through BrowseEntry.toString(), in queue order.
     */
    private List<String> queued() {
        List<String> titles = new ArrayList<>();
        for (BrowseEntry entry : app.getPlaylistManager().getItems()) {
            titles.add(entry.toString());
        }
        return titles;
    }
}
