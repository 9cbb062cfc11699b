package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;

import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: browse radio and a music service, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableBrowseTest {
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void radioAndAlbumsComePageByPage() throws Exception {
        ListViewRecorder radio = new ListViewRecorder();
        AirableMusicServicesPresenter radioPresenter = new AirableMusicServicesPresenter(radio);
        radioPresenter.share(entry("radio"));
        StandinRule.await(() -> radio.shown.size() == 1);
        radioPresenter.refresh();
        StandinRule.await(() -> radio.shown.size() == 2);

        assertEquals(Arrays.asList("Harbour FM", "Meadow Radio"), radio.titles(0));
        assertEquals(Arrays.asList("Tramline Jazz", "Lantern Classic"), radio.titles(1));
        assertEquals(AirableConstant.MusicServiceShowType.NormalListLoadMore, radio.showTypes.get(1));

        AirableMusicService loggedIn = StandinRule.login(server);
        ListViewRecorder albums = new ListViewRecorder();
        AirableMusicServicesPresenter albumPresenter = new AirableMusicServicesPresenter(albums);
        albumPresenter.share(loggedIn.getContent().getMusicServices().get(0));
        StandinRule.await(() -> albums.shown.size() == 1);
        albumPresenter.refresh();
        StandinRule.await(() -> albums.shown.size() == 2);

        assertEquals(AirableConstant.MusicServiceShowType.AlbumList, albums.showTypes.get(0));
        assertEquals(Arrays.asList("Stone Garden", "Late Train"), albums.titles(1));
        assertEquals(AirableConstant.MusicServiceShowType.AlbumListLoadMore, albums.showTypes.get(1));
    }

    private AirableMusicService entry(String path) {
        AirableMusicService service = new AirableMusicService();
        service.setId(Arrays.asList(path, "directory", "index"));
        service.setTitle(path);
        service.setUrl(server.standin.getBaseUrl() + path);
        return service;
    }
}
