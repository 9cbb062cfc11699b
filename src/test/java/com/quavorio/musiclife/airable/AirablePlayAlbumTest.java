package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.presenter.AirableAlbumPagePresenter;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: open an album (or a radio station) and play it on the picked output (a UPnP renderer). */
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
        AirableAlbumPagePresenter presenter = new AirableAlbumPagePresenter(page);
        presenter.showAlbum(album, "album");
        StandinRule.await(() -> page.service != null);
        presenter.playTrackList(activity, page.service.getContent().getMusicServices(), 0, page.service);
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/bh1.wav"));

        assertEquals(3, MusicLifeApplication.getInstance().getPlaylistManager().getItemCount());
        assertEquals("Opening", MusicLifeApplication.getInstance().getPlayerController().getCurrentTitle());
    }

    @Test
    public void radioStationPlaysAlone() throws Exception {
        FragmentActivity activity = StandinRule.host();
        output.pick(activity);
        AirableMusicService station = new AirableMusicService();
        station.setId(Arrays.asList("radio", "radio", "meadow"));
        station.setTitle("Meadow Radio");
        station.setUrl(server.standin.getBaseUrl() + "radio/meadow");

        PlaybackRecorder page = new PlaybackRecorder();
        AirableAlbumPagePresenter presenter = new AirableAlbumPagePresenter(page);
        presenter.showAlbum(station, "radio");
        StandinRule.await(() -> page.service != null);
        presenter.playTrack(activity, page.service, page.service, false, 0, 0, -1);
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/meadow.wav"));

        assertEquals(1, MusicLifeApplication.getInstance().getPlaylistManager().getItemCount());
        assertEquals("Folk and acoustic", page.service.getSlogan());
    }
}
