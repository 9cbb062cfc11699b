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

/** Job: open an album of a service and play it on the picked output (a UPnP renderer). */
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
}
