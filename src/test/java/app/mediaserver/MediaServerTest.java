/*
 * Checks the app's media server under Robolectric. StandinMediaStore is registered as the media
 * content provider, the server is prepared, and scanned entries are read from ArtCache by id. The
 * HTTP tests open the first resource URL of audio-item-1 and compare status, headers and bytes
 * with sunrise.wav on disk. The browse tests call the ContentDirectory implementation directly.
 * One test builds HttpServerService alone to check that destroying it with keepAlive off leaves no
 * pending handler message.
 */
package app.mediaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.item.Item;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.mediaplayer.HttpServerService;

import standin.media.StandinMediaStore;

/** The phone's media server scans the stand-in MediaStore and serves each track at its URL. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    /**
     * The scanned entry for audio-item-1, set before each test.
     */
    private MediaEntry track;

    @Before
    public void scanAndServe() throws Exception {
        // Registered under authority "media" before the server scans, so the scan's queries reach
        // this provider.
        Robolectric.setupContentProvider(StandinMediaStore.class, "media");
        // as the app starts it: its MediaServer starts HttpServerService, which listens on its port
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        // Polls up to 100 times at 50 ms, about five seconds, for the application to create its
        // media server; if it never does, the next line fails on null.
        for (int i = 0; i < 100 && app.getMediaServer() == null; i++) {
            Thread.sleep(50);
        }
        app.getMediaServer().prepareMediaServer();
        // Idling runs the prepare work posted to the main looper; the scan result then shows up in
        // ArtCache, polled for at most five more seconds.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && ArtCache.get("audio-item-1") == null; i++) {
            Thread.sleep(50);
        }
        track = ArtCache.get("audio-item-1");
        assertNotNull("scanned", track);
    }

    /** The track's URL as the app builds it, on the device's Wi-Fi address. */
    private HttpURLConnection open(String trackUrl) throws Exception {
        return (HttpURLConnection) new URL(trackUrl).openConnection();
    }

    /** Browses the server's ContentDirectory, as a control point's Browse action reaches it. */
    private static BrowseResult browse(String id, BrowseFlag flag) throws Exception {
        // Reaches the implementation through the server's UPnP service manager and calls browse
        // with filter "*", start 0 and count 0, which in ContentDirectory asks for all matches,
        // with no sort criteria.
        MediaServerService directory = (MediaServerService) MusicLifeApplication.getInstance().getMediaServer()
                .getService().getManager().getImplementation();
        return directory.browse(id, flag, "*", 0, 0, null);
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        // try-with-resources closes the stream, and transferTo reads to its end, so the array is
        // the whole body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void aScannedTrackIsServedAtItsUrl() throws Exception {
        // The URL is the item's first resource value; the body must match the file byte for byte
        // and be typed audio/x-wav.
        HttpURLConnection connection = open(track.getItem().getFirstResource().getValue());
        assertEquals(200, connection.getResponseCode());
        assertEquals("audio/x-wav", connection.getContentType());
        byte[] file = Files.readAllBytes(new File(StandinMediaStore.mediaDir(), "sunrise.wav").toPath());
        assertArrayEquals(file, body(connection));
    }

    @Test
    public void aRangeGetsPartialContent() throws Exception {
        HttpURLConnection connection = open(track.getItem().getFirstResource().getValue());
        // For a file of N bytes, bytes=100- must give 206, Content-Range bytes 100-(N-1)/N and
        // N-100 body bytes; a 1000-byte file gives 100-999/1000 and 900 bytes.
        connection.setRequestProperty("Range", "bytes=100-");
        assertEquals(206, connection.getResponseCode());
        byte[] file = Files.readAllBytes(new File(StandinMediaStore.mediaDir(), "sunrise.wav").toPath());
        assertEquals("bytes 100-" + (file.length - 1) + "/" + file.length, connection.getHeaderField("Content-Range"));
        assertEquals(file.length - 100, body(connection).length);
    }

    @Test
    public void anUnknownIdIsNotFound() throws Exception {
        // The same URL with an id that was never scanned must give 404.
        assertEquals(404, open(track.getItem().getFirstResource().getValue().replace("audio-item-1", "audio-item-999")).getResponseCode());
    }

    @Test
    public void aStoppedServerServiceLeavesNoCheckBehind() {
        // stopped as DashboardActivity.stopHttpServer stops it, while the app is on screen
        Robolectric.buildActivity(Activity.class).setup();
        // Starting the command leaves a what-0 message pending on the service's private handler,
        // which is read through reflection.
        ServiceController<HttpServerService> service = Robolectric.buildService(HttpServerService.class).create()
                .startCommand(0, 1);
        Handler checks = ReflectionHelpers.getField(service.get(), "handler");
        assertTrue(checks.hasMessages(0));
        // keepAlive is static, so it is cleared only around destroy and restored in finally,
        // leaving true for other tests.
        HttpServerService.keepAlive = false;
        try {
            service.destroy();
        } finally {
            HttpServerService.keepAlive = true;
        }
        // After destroy the handler must hold no pending what-0 message.
        assertFalse(checks.hasMessages(0));
    }

    @Test
    public void anAlbumListsEachOfItsTracksOnce() throws Exception {
        // "Morning Tones": Sunrise and Daylight, one artist, composer and genre
        for (int i = 0; i < 400 && (ArtCache.get("alMorning Tones") == null
                || ArtCache.get("alMorning Tones").getContainer().getChildCount() < 2); i++) {
            // Up to 400 sleeps of 50 ms, about 20 seconds, until the album container is cached
            // with at least two children.
            Thread.sleep(50);
        }
        // METADATA returns the container itself, and its childCount must be exactly 2.
        DIDLContent album = new DIDLParser().parse(browse("alMorning Tones", BrowseFlag.METADATA).getResult());
        assertEquals(Integer.valueOf(2), album.getContainers().get(0).getChildCount());
        // DIRECT_CHILDREN returns the tracks; these two titles in order and a total of 2 show that
        // each track is listed once.
        BrowseResult children = browse("alMorning Tones", BrowseFlag.DIRECT_CHILDREN);
        List<String> titles = new ArrayList<>();
        for (Item item : new DIDLParser().parse(children.getResult()).getItems()) {
            titles.add(item.getTitle());
        }
        assertEquals(Arrays.asList("Sunrise", "Daylight"), titles);
        assertEquals(2, children.getTotalMatches());
    }
}
