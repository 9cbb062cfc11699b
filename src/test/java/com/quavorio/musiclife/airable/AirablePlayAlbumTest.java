/*
 * Playback tests on a picked UPnP renderer, each waiting for the renderer's current URI to end
 * with an expected stream name. The first test plays a whole album through
 * AirableAlbumPagePresenter, with PlaybackRecorder standing in for the page, and checks the queue.
 * The radio and podcast tests open their pages through the navigator and tap a row. The last two
 * use a local NanoHTTPD server that serves a four-track album two tracks per page, to check how
 * later pages reach the list and how notes that begin with a line break are shown. open and jump
 * open pages the way a row tap does, and albumOn and pagedAlbum set up the local album.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.ui.AirableAlbumFragment;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.presenter.AirableAlbumPagePresenter;
import com.quavorio.musiclife.util.AirableNavigator;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;

import fi.iki.elonen.NanoHTTPD;

/** Job: open an album, a radio station's page or a podcast feed's page and play it on the picked output (a UPnP renderer). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirablePlayAlbumTest {
    @Rule
    public StandinRule server = new StandinRule();
    @Rule
    public RendererRule output = new RendererRule();

    @Test
    public void albumTracksGoToTheQueueAndTheFirstPlaysOnTheRenderer() throws Exception {
        FragmentActivity activity = StandinRule.host();
        output.pick(activity);
        StandinRule.login(server);
        AirableMusicService album = new AirableMusicService();
        album.setId(Arrays.asList("melodia", "album", "bluehours"));
        album.setTitle("Blue Hours");
        album.setUrl(server.standin.getBaseUrl() + "melodia/album/bluehours");

        PlaybackRecorder page = new PlaybackRecorder();
        // The presenter reports the loaded album to the recorder, whose service field the next
        // line waits for.
        AirableAlbumPagePresenter presenter = new AirableAlbumPagePresenter(page);
        presenter.callDynamicService(album, "album");
        StandinRule.await(() -> page.service != null);
        // Starting at index 0 with the album's full track list queues all of it and plays the
        // first track.
        presenter.playTrackList(activity, page.service.getContent().getMusicServices(), 0, page.service);
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/bh1.wav"));

        // All three album tracks are queued and the first, "Opening", is the current title.
        assertEquals(3, MusicLifeApplication.getInstance().getPlaylistManager().getItemCount());
        assertEquals("Opening", MusicLifeApplication.getInstance().getPlayerController().getCurrentTitle());
    }

    @Test
    public void radioStationPlaysAloneFromItsPage() throws Exception {
        output.pick(StandinRule.host());
        RecyclerView rows = open("radio", "radio", "radio/meadow", 1);
        rows.getChildAt(0).findViewById(R.id.airable_album_page_play_now_tv).performClick();
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/meadow.wav"));

        // A station is queued on its own, so the queue holds exactly one item.
        assertEquals(1, MusicLifeApplication.getInstance().getPlaylistManager().getItemCount());
        assertEquals("Galway, Ireland", ((TextView) rows.getChildAt(0).findViewById(R.id.airable_album_page_place_value)).getText().toString());
    }

    @Test
    public void podcastEpisodePlaysFromItsFeedPage() throws Exception {
        output.pick(StandinRule.host());
        RecyclerView rows = open("podcasts", "feed", "podcasts/nightwalks", 4);
        rows.getChildAt(3).findViewById(R.id.airable_feed_normal_item_name_tv).performClick();
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/nw2.wav"));
    }

    @Test
    public void furtherPagesOfAnAlbumAreReportedAsInsertedRows() throws Exception {
        StandinRule.host();
        NanoHTTPD album = pagedAlbum();
        try {
            RecyclerView rows = jump(albumOn(album));
            // the rows the list was told of: all on a reload, plus those reported inserted
            int[] told = {0};
            rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A full reload sets the count to the adapter's current size.
                    told[0] = rows.getAdapter().getItemCount();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    // An insertion adds only the inserted rows, so a page appended without any
                    // notice would leave the count below the adapter's size.
                    told[0] += itemCount;
                }
            });
            // the page asks for page 2 itself (4 tracks, 2 shown): the cover and 2 tracks, then 2 more
            StandinRule.await(() -> rows.getAdapter().getItemCount() >= 5);
            // For example, if page 2 arrived unannounced the count would stay at 3 while the
            // adapter holds 5.
            assertEquals(rows.getAdapter().getItemCount(), told[0]);
        } finally {
            album.stop();
        }
    }

    @Test
    public void albumNotesStartingWithALineBreakShowFromTheirFirstLetter() throws Exception {
        StandinRule.host();
        NanoHTTPD album = pagedAlbum();
        try {
            RecyclerView rows = jump(albumOn(album));
            // Five items means both pages are in, so the first row is bound with the album's
            // notes.
            StandinRule.await(() -> rows.getAdapter().getItemCount() >= 5);
            AirableServicesTest.shownTexts(rows);
            // Row 0 is the album's header row, which holds the description view.
            TextView notes = rows.getChildAt(0).findViewById(R.id.airable_album_page_description_tv);
            // The served description is a line break followed by "Side A"; the check passes only
            // if the text starts with "Side A".
            assertTrue(notes.getText().toString(), notes.getText().toString().startsWith("Side A"));
        } finally {
            album.stop();
        }
    }

    /** Opens a radio or feed page as a tap on its row does, and lays out its rows once they came. */
    private RecyclerView open(String service, String kind, String path, int rows) throws Exception {
        AirableMusicService item = new AirableMusicService();
        // The id's last element is the path after its first slash, for example "radio/meadow"
        // gives "meadow".
        item.setId(Arrays.asList(service, kind, path.substring(path.indexOf('/') + 1)));
        item.setTitle(path);
        item.setUrl(server.standin.getBaseUrl() + path);
        RecyclerView list = jump(item);
        // Waits for at least the given number of rows, then lays them out so callers can use
        // getChildAt.
        StandinRule.await(() -> list.getAdapter().getItemCount() >= rows);
        AirableServicesTest.shownTexts(list);
        return list;
    }

    /** Taps the item's row: its page opens at once, its rows come later. */
    private static RecyclerView jump(AirableMusicService item) {
        // The page fragment is added under AirableAlbumFragment.TAG, an underscore and the item
        // URL, and its view exists right after the jump, before its rows load.
        AirableNavigator.jumpToNextPage(item);
        return FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableAlbumFragment.TAG + "_" + item.getUrl()).getView().findViewById(R.id.album_music_list_rv);
    }

    private static AirableMusicService albumOn(NanoHTTPD server) {
        AirableMusicService item = new AirableMusicService();
        item.setId(Arrays.asList("melodia", "album", "fourtracks"));
        item.setTitle("Four Tracks");
        // The URL uses the port the server actually got, since it was started on port 0.
        item.setUrl("http://127.0.0.1:" + server.getListeningPort() + "/album/fourtracks");
        return item;
    }

    /** A music service's album of 4 tracks, given 2 a page, whose notes begin with a line break. */
    private static NanoHTTPD pagedAlbum() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        NanoHTTPD album = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                String url = "http://127.0.0.1:" + getListeningPort() + "/album/fourtracks";
                // Only a query string of exactly "page=2" selects page 2; no query or any other
                // query serves page 1.
                int page = "page=2".equals(session.getQueryParameterString()) ? 2 : 1;
                String entries = "";
                // Tracks 2p-1 to 2p go on page p: page 1 carries ft1 and ft2, page 2 carries ft3
                // and ft4.
                for (int t = 2 * page - 1; t <= 2 * page; t++) {
                    entries += (entries.isEmpty() ? "" : ",") + "{\"id\":[\"melodia\",\"track\",\"ft" + t + "\"],\"title\":\"Track " + t + "\"}";
                }
                // The album states four tracks in total, and only page 1 includes a next link, so
                // paging stops after page 2.
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"id\":[\"melodia\",\"album\",\"fourtracks\"],"
                        + "\"title\":\"Four Tracks\",\"description\":\"\\nSide A\",\"tracks\":4,\"content\":{\"entries\":[" + entries + "],"
                        + "\"pagination\":{\"pages\":{\"current\":" + page + "}" + (page == 1 ? ",\"next\":\"" + url + "?page=2\"" : "") + "}}}");
            }
        };
        // The server threads run as daemons, and stop is called in each test's finally block.
        album.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return album;
    }
}
