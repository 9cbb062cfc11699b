package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job: play one track of a list; the list is queued and the tapped track plays on the renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirablePlayTrackTest {
    @Rule
    public StandinRule server = new StandinRule();
    @Rule
    public RendererRule output = new RendererRule();

    @Test
    public void tappedTrackOfAListPlays() throws Exception {
        FragmentActivity activity = StandinRule.host();
        output.pick(activity);
        StandinRule.login(server);
        AirableMusicService results = new AirableMusicService();
        results.setUrl(server.standin.getBaseUrl() + "melodia/search/results?q=o&t=tracks");
        ListViewRecorder view = new ListViewRecorder();
        AirableMusicServicesPresenter presenter = new AirableMusicServicesPresenter(view);
        presenter.callDynamicService(results);
        // The first showItemAs call carries the service whose content holds the result tracks, and
        // get(0) below reads that one.
        StandinRule.await(() -> !view.shown.isEmpty());
        List<AirableMusicService> tracks = view.shown.get(0).getContent().getMusicServices();

        presenter.playAll(activity, tracks.get(2), tracks, 2);
        // Polls until the renderer's current URI ends with /stream/, the third entry of the
        // track's id list and .wav, that is, until the tapped track rather than the first one has
        // reached the renderer.
        StandinRule.await(() -> output.devices.getRenderer().getCurrentUri().endsWith("/stream/" + tracks.get(2).getId().get(2) + ".wav"));

        // Every listed track must be queued, not only the tapped one.
        assertEquals(tracks.size(), MusicLifeApplication.getInstance().getPlaylistManager().getItemCount());
        assertEquals(tracks.get(2).getTitle(), MusicLifeApplication.getInstance().getPlayerController().getCurrentTitle());
    }
}
