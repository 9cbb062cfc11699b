/*
 * Connects the app's MediaPlayerController to a StandinSpeaker through real UPnP discovery. It
 * checks that queue and transport actions reach the speaker's HTTP API and that the speaker's
 * state flows back into the app. Before each test, pickSpeaker binds Cling, installs a NotifyView
 * whose handler records every posted message, takes the application's playlist manager, picks the
 * found renderer in ClingConfig and fetches the access token. Tests then drive the controller and
 * poll with await. tearDown releases everything and resets static config.
 */
package com.quavorio.musiclife.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.PlaybackRecorder;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirableStream;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.network.ApiConstants;
import com.quavorio.musiclife.network.ServiceClient;
import com.quavorio.musiclife.presenter.AirableAlbumPagePresenter;
import com.quavorio.musiclife.presenter.NotifyView;
import com.quavorio.musiclife.util.AppUtils;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.speaker.StandinSpeaker;
import standin.upnp.StandinDevices;

/**
 * A supported speaker (output type 3) picked as output and driven through its HTTP API,
 * on the stand-in speaker (its API on port 80 of a loopback address of its own, as the app calls
 * http://<descriptor host>/) and the stand-in UPnP devices describing it on the same address.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerPlaybackTest {

    private StandinSpeaker speaker;
    private StandinDevices devices;
    private ServiceController<AndroidUpnpServiceImpl> upnp;
    private MediaPlayerController player;
    private PlaylistManager queue;
    /**
     * Copies of every message posted to the NotifyView handler, in order. shownWhat and relTimes
     * search this list.
     */
    private final List<Message> shown = new ArrayList<>();

    @Before
    public void pickSpeaker() throws Exception {
        Random r = new Random();
        // The first octet after 127 is at least 1, so the address is never in 127.0.0.x. Each run
        // gets its own address, which makes a clash on the fixed port 80 with an earlier server
        // unlikely.
        InetAddress address = InetAddress.getByName("127." + (1 + r.nextInt(250)) + "." + (1 + r.nextInt(250)) + "." + (2 + r.nextInt(250)));
        // The random suffix means the later token check only passes if the app took the token from
        // this speaker.
        speaker = new StandinSpeaker(address, "speaker-token-" + r.nextInt(1000)).start(80);
        devices = StandinDevices.start(address, 0, 0, "Living Room", "NORVALE SA30");
        System.setProperty("upnp.multicast", "false");
        System.setProperty("upnp.search.hosts", devices.getSearchHost());

        // Wired as DashboardActivity wires the controller once the UPnP service is bound.
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        AndroidUpnpService upnpService = (AndroidUpnpService) upnp.get().onBind(new Intent());
        app.setUpnpService(upnpService);
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A dispatched Message is recycled by the looper, so its fields are copied into a
                // new one before it is kept.
                Message copy = new Message();
                copy.copyFrom(msg);
                shown.add(copy);
            }
        };
        NotifyView view = new NotifyView() {
            @Override public void showToast(String txt) { }
            @Override public void showDialog(String txt) { }
            @Override public Handler getHandler() { return ui; }
        };
        app.setDeviceRegistry(view);
        // the app builds its queue on a worker; the main looper (where a late answer of the last test
        // may wait) runs once it is there
        for (int i = 0; i < 500 && app.getPlaylistManager() == null; i++) {
            Thread.sleep(10);
        }
        queue = app.getPlaylistManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with the same queue and view as the app, then set on the app, so code that goes
        // through the application uses this controller.
        player = new MediaPlayerController(upnpService, queue, view, activity);
        app.setPlayerController(player);

        // The speaker is found by search and picked from the output list (LibraryFragment).
        BlockingQueue<RemoteDevice> found = new LinkedBlockingQueue<>();
        upnpService.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                // Only renderers are queued; the media server found by the same search is ignored.
                if (device.getType().getType().equals("MediaRenderer")) found.add(device);
            }
        });
        upnpService.getControlPoint().search(1);
        // poll returns null after 10 seconds, which the next line reports.
        Device device = found.poll(10, TimeUnit.SECONDS);
        assertNotNull("speaker found", device);
        RenderDevice render = new RenderDevice(device);
        ClingConfig.addRender(render);
        // The first test expects type 3 after this sequence, not the 1 set here.
        ClingConfig.setDeviceType(1);
        ClingConfig.selectRender(ClingConfig.renderItems.indexOf(render), device);
        player.fetchAirableToken();
        // The token arrives through a callback rather than from the call itself, so this polls
        // until it is non-empty.
        await(() -> !ApiConstants.INSTANCE.getAccessToken().equals(""));
    }

    @After
    public void tearDown() {
        // player is null if setup failed before it was built.
        if (player != null) player.release();
        ClingConfig.clearRenders();
        ClingConfig.setDeviceType(0);
        // Empties the stored token so a following setup starts without one.
        AppPrefs.putString("AirableToken", "");
        upnp.destroy();
        devices.stop();
        speaker.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("upnp.multicast");
    }

    @Test
    public void pickedSpeakerGivesItsTokenAndQueue() throws Exception {
        assertEquals(3, ClingConfig.getDeviceType());
        // The API's base URL follows the picked renderer's host, which is the speaker's.
        assertEquals(speaker.getBaseUrl(), ApiConstants.INSTANCE.getBaseUrl());
        assertEquals(speaker.getAccessToken(), ApiConstants.INSTANCE.getAccessToken());

        // The speaker plays the second of two tracks the app also holds: the app follows it.
        List<BrowseEntry> tracks = tracks("track-1", "track-2");
        queue.addContentItems(tracks, true);
        // The speaker holds the same two tracks with index 1 current. setCurrentItemForAvatar
        // reads that, and the app's queue must follow to index 1.
        speaker.load(Arrays.asList(StandinSpeaker.track("One", url("track-1"), "audio/wav"),
                StandinSpeaker.track("Two", url("track-2"), "audio/wav")), 1);
        player.setCurrentItemForAvatar();
        await(() -> queue.getCurrentIndex() == 1 && player.isPlaying() && !player.isPaused());

        // An empty speaker queue empties the app's queue and says so (message 65).
        speaker.load(new ArrayList<>(), -1);
        // An empty list with current index -1.
        player.checkAvatarQueue();
        await(() -> queue.getItems().isEmpty() && shownWhat(65));
    }

    @Test
    public void speakerRestoredAtStartIsFollowed() throws Exception {
        // A new start: no API client yet, the saved speaker is restored as DashboardActivity does.
        ServiceClient.setInstance(null);
        ClingConfig.initRender();
        assertEquals(3, ClingConfig.getDeviceType());
        queue.addContentItems(tracks("track-1", "track-2"), true);
        speaker.load(Arrays.asList(StandinSpeaker.track("One", url("track-1"), "audio/wav"),
                StandinSpeaker.track("Two", url("track-2"), "audio/wav")), 1);
        player.setCurrentItemForAvatar();
        await(() -> queue.getCurrentIndex() == 1 && player.isPlaying());
    }

    @Test
    public void airableAlbumPlayedFromItsSecondTrackStartsThere() throws Exception {
        List<AirableMusicService> album = new ArrayList<>();
        for (String id : new String[]{"7", "8", "9"}) {
            AirableMusicService track = new AirableMusicService();
            track.setId(Arrays.asList("tidal", "track", id));
            track.setTitle("Track " + id);
            AirableStream stream = new AirableStream();
            stream.setUrl("http://stream.invalid/" + id);
            AirableStream.AirableCodec codec = stream.new AirableCodec();
            codec.setName("mp3");
            stream.setCodec(codec);
            track.setStreams(Arrays.asList(stream));
            album.add(track);
        }
        // Starts at list index 1. The speaker gets all three tracks, with the one whose id is 8
        // current.
        new AirableAlbumPagePresenter(new PlaybackRecorder()).playTrackList(null, album, 1, null);
        await(() -> "playing".equals(speaker.getState()) && speaker.getQueue().size() == 3);
        // An album track's path is "airable:/" followed by its ids joined by "/".
        assertEquals("airable:/tidal/track/8", speaker.getCurrentEntry().path);
    }

    @Test
    public void playedTrackGoesToTheSpeakerQueueAndPlays() throws Exception {
        List<BrowseEntry> tracks = tracks("track-1", "track-2", "track-3");
        // "Play all now" from the second track, as DefaultActionManager does for type 3.
        queue.setCurrentIndex(1);
        queue.addContentItems(tracks, true);
        player.setCurrentConItem(tracks.get(1), false);
        player.playListOnAvatar(queue.getItems(), true);
        await(() -> "playing".equals(speaker.getState()) && speaker.getCurrentIndex() == 1);
        assertEquals(Arrays.asList("Opening Socket", "Handshake", "Keep Alive"), speaker.getQueueTitles());
        // 30000 ms comes from the "0:00:30" duration in each track's resource.
        assertEquals(30000, speaker.getCurrentEntry().durationMs);
    }

    @Test
    public void airableRadioPlaysOnTheSpeaker() throws Exception {
        Item radio = new MusicTrack("r1", "airable", "Night Radio", "Radio Service", null, (String) null);
        radio.setRadio(true);
        radio.addResource(new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 0L, "http://radio.invalid/stream"));
        BrowseEntry entry = new BrowseEntry(radio, (Device) null);
        entry.setIds(Arrays.asList("radio", "station", "42"));
        queue.addContentItems(new ArrayList<>(Arrays.asList(entry)), true);
        player.setCurrentConItemForRadio(entry, true, false);
        await(() -> "playing".equals(speaker.getState()) && speaker.getCurrentEntry() != null);
        // A radio entry gets "airable:id/" before its ids, unlike the "airable:/" paths of tracks.
        assertEquals("airable:id/radio/station/42", speaker.getCurrentEntry().path);
        assertEquals("Night Radio", speaker.getCurrentEntry().title);
    }

    @Test
    public void airableTracksAreQueuedByTheirAirablePaths() throws Exception {
        List<BrowseEntry> tracks = new ArrayList<>();
        for (String id : new String[]{"7", "8"}) {
            MusicTrack t = new MusicTrack(id, "airable", "Track " + id, "Music Service", null, (String) null);
            t.addResource(new Res(new ProtocolInfo("http-get:*:audio/mpeg:*"), 0L, "http://stream.invalid/" + id));
            BrowseEntry entry = new BrowseEntry(t, (Device) null);
            entry.setIds(Arrays.asList("tidal", "track", id));
            tracks.add(entry);
        }
        queue.setCurrentIndex(0);
        queue.addContentItems(tracks, true);
        player.setCurrentConItem(tracks.get(0), false);
        player.playListOnAvatar(queue.getItems(), true);
        await(() -> speaker.getQueue().size() == 2);
        // The queue order on the speaker matches the app's order.
        assertEquals("airable:/tidal/track/7", speaker.getQueue().get(0).path);
        assertEquals("airable:/tidal/track/8", speaker.getQueue().get(1).path);
    }

    @Test
    public void pauseResumeNextPreviousAndSeekReachTheSpeaker() throws Exception {
        playAll("track-1", "track-2", "track-3");

        player.pause();
        await(() -> "paused".equals(speaker.getState()) && player.isPaused());
        player.play();
        await(() -> "playing".equals(speaker.getState()) && !player.isPaused());

        player.playNext();
        // Both sides move: the speaker's index becomes 1 and so does the app queue's.
        await(() -> speaker.getCurrentIndex() == 1);
        assertEquals(1, queue.getCurrentIndex());
        player.playPrevious();
        await(() -> speaker.getCurrentIndex() == 0 && queue.getCurrentIndex() == 0);

        player.seekAvatarTo(20000);
        // At least, not equal, because playback keeps advancing after the seek.
        await(() -> speaker.getPlayTimeMs() >= 20000);
    }

    @Test
    public void shownPlayTimeFollowsTheSpeaker() throws Exception {
        playAll("track-1", "track-2");
        player.seekAvatarTo(12000);
        await(() -> speaker.getPlayTimeMs() >= 12000);
        player.pause();
        await(() -> "paused".equals(speaker.getState()) && player.isPaused());
        // Cleared so that only time reports sent after this refresh are searched.
        shown.clear();
        player.refreshAvatarPlayTime(false);
        // The speaker's paused position, formatted the way the app formats times, must appear as a
        // RelTime in the recorded messages.
        String time = AppUtils.formatMillis((int) speaker.getPlayTimeMs());
        await(() -> relTimes().contains(time));
        // The seek reached at least 12 s and playback paused soon after, so the time reads 0:1
        // followed by a second digit.
        assertTrue(time.startsWith("0:1"));
        // Whole seconds are shown, so 119.6 s reads 1:59, never 1:60
        assertEquals("1:59", AppUtils.formatMillis(119600));
    }

    @Test
    public void removedItemAndClearedQueueLeaveTheSpeaker() throws Exception {
        playAll("track-1", "track-2", "track-3");
        player.removeAvatarItem(1);
        await(() -> speaker.getQueueTitles().equals(Arrays.asList("Opening Socket", "Keep Alive")));
        player.clearAvatarPlaylist();
        await(() -> speaker.getQueueTitles().isEmpty());
    }

    @Test
    public void repeatAndShuffleAreSetOnTheSpeaker() throws Exception {
        playAll("track-1", "track-2", "track-3", "track-4", "track-5");
        // Repeat as DashboardActivity does for type 3.
        queue.toggleRepeatMode();
        // Passes true unless the queue's repeat mode is 32. The speaker's mode must then read
        // "repeatAll".
        player.setAvatarPlayMode(queue.getRepeatMode() != 32);
        await(() -> "repeatAll".equals(speaker.getPlayMode()));

        // Shuffle as DashboardActivity does for type 3: the speaker gets the new order and keeps
        // playing the same track.
        queue.toggleShuffle();
        player.setCurrentConItemAt(queue.getCurrentIndex(), false);
        player.pendingPlaylistMode = 3;
        player.playListOnAvatar(queue.getItems(), false);
        List<String> order = new ArrayList<>();
        for (BrowseEntry e : queue.getItems()) order.add(e.getItem().getTitle());
        // The app's shuffled order is the expected order on the speaker, and the speaker's current
        // index must equal the app's.
        await(() -> speaker.getQueueTitles().equals(order) && speaker.getCurrentIndex() == queue.getCurrentIndex());
        // Opening Socket is track-1, current since playAll, so the shuffle keeps the same track
        // playing.
        assertEquals("Opening Socket", speaker.getCurrentEntry().title);
    }

    // ---- helpers ----

    private void playAll(String... ids) throws Exception {
        List<BrowseEntry> tracks = tracks(ids);
        // Index 0 is set before adding, so playback starts at the first track.
        queue.setCurrentIndex(0);
        queue.addContentItems(tracks, true);
        player.setCurrentConItem(tracks.get(0), false);
        player.playListOnAvatar(queue.getItems(), true);
        await(() -> "playing".equals(speaker.getState()) && speaker.getQueueTitles().size() == ids.length
                && player.isPlaying());
    }

    private String url(String id) {
        return devices.getServer().trackUrl(id);
    }

    /** Tracks of the stand-in media server, as its browse result gives them. */
    private List<BrowseEntry> tracks(String... ids) {
        // A title is picked by the number after the dash: "track-3" gives n 3 and "Keep Alive".
        // Only numbers 1 to 5 have a title.
        String[] titles = {"Opening Socket", "Handshake", "Keep Alive", "Idle Timeout", "Graceful Close"};
        List<BrowseEntry> list = new ArrayList<>();
        for (String id : ids) {
            int n = Integer.parseInt(id.substring(id.indexOf('-') + 1));
            MusicTrack t = new MusicTrack(id, "album", titles[n - 1], "Standin Band", "Loopback Sessions", "Standin Band");
            // The "0:00:30" duration here is what the speaker reports as 30000 ms.
            t.addResource(new Res(new ProtocolInfo("http-get:*:audio/wav:*"), 240044L, "0:00:30", null, url(id)));
            list.add(new BrowseEntry(t, (Device) null));
        }
        return list;
    }

    private boolean shownWhat(int what) {
        for (Message m : shown) if (m.what == what) return true;
        return false;
    }

    private List<String> relTimes() {
        List<String> times = new ArrayList<>();
        for (Message m : shown) {
            Bundle b = m.getData();
            // Only messages with what 17 that carry a "RelTime" string count.
            if (m.what == 17 && b != null && b.getString("RelTime") != null) times.add(b.getString("RelTime"));
        }
        return times;
    }

    /** Runs the main looper (where the app's HTTP callbacks land) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second wall-clock deadline. Each round advances the looper by 50 ms and sleeps 20
        // ms of real time so background HTTP threads can make progress. One last check after the
        // deadline gives the failure message.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached in 20 s", condition.getAsBoolean());
    }
}
