package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: search a service; its form gives the query and terms keys, the results come as a list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableSearchTest {
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void searchFormLeadsToTheMatchingTracks() throws Exception {
        AirableMusicService index = StandinRule.login(server);

        ListViewRecorder view = new ListViewRecorder();
        AirableMusicServicesPresenter presenter = new AirableMusicServicesPresenter(view);
        presenter.share(index.getContent().getMusicServices().get(2));
        StandinRule.await(() -> view.detail != null);
        AirableMusicService form = view.detail;
        String url = Uri.parse(form.getButtons().get(0).getUrl()).buildUpon()
                .appendQueryParameter(form.getFields().get(0).getId().get(2), "du")
                .appendQueryParameter(form.getFields().get(1).getId().get(2), form.getFields().get(1).getOptions().get(2).getValue())
                .build().toString();
        AirableMusicService search = new AirableMusicService();
        search.setUrl(url);
        presenter.share(search);
        StandinRule.await(() -> !view.shown.isEmpty());

        assertEquals(Arrays.asList("Dusk"), view.titles(0));
        assertEquals(AirableConstant.MusicServiceShowType.TrackList, view.showTypes.get(0));
    }
}
