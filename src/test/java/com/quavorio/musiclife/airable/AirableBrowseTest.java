/*
 * Covers paging of service lists at two levels. At presenter level, ListViewRecorder takes the
 * place of the view: each list the presenter shows and its show type are recorded by index, and
 * loadMore is only called once the first page is in, so index 0 is the first page and index 1 the
 * second. At fragment level, the tests navigate, lay out and scroll the real album list and tap
 * its rows. Both fragment tests start from openAlbums, which logs in, opens the first service of
 * the logged-in account and waits for its first page.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.ui.AirableAlbumFragment;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import com.quavorio.musiclife.TestMusicLifeApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job: browse radio and a music service, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableBrowseTest {
    @Rule
    public StandinRule server = new StandinRule();
    @Rule
    public RendererRule output = new RendererRule();

    @Test
    public void radioAndAlbumsComePageByPage() throws Exception {
        // A separate recorder per presenter keeps the radio and album pages apart.
        ListViewRecorder radio = new ListViewRecorder();
        AirableMusicServicesPresenter radioPresenter = new AirableMusicServicesPresenter(radio);
        radioPresenter.callDynamicService(entry("radio"));
        StandinRule.await(() -> radio.shown.size() == 1);
        // Called only after the first page was recorded, so the second recorded list can only come
        // from this call.
        radioPresenter.loadMore();
        StandinRule.await(() -> radio.shown.size() == 2);

        assertEquals(Arrays.asList("Harbour FM", "Meadow Radio"), radio.titles(0));
        assertEquals(Arrays.asList("Tramline Jazz", "Lantern Classic"), radio.titles(1));
        // The first recorded list is a plain list and the appended page comes with the load-more
        // variant of the show type.
        assertEquals(AirableConstant.MusicServiceShowType.NormalListLoadMore, radio.showTypes.get(1));

        // The returned service's content lists the account's services; its first entry is the
        // album list used below.
        AirableMusicService loggedIn = StandinRule.login(server);
        ListViewRecorder albums = new ListViewRecorder();
        AirableMusicServicesPresenter albumPresenter = new AirableMusicServicesPresenter(albums);
        albumPresenter.callDynamicService(loggedIn.getContent().getMusicServices().get(0));
        StandinRule.await(() -> albums.shown.size() == 1);
        albumPresenter.loadMore();
        StandinRule.await(() -> albums.shown.size() == 2);

        // The album pages use their own pair of show types: AlbumList for the first page and
        // AlbumListLoadMore for the next.
        assertEquals(AirableConstant.MusicServiceShowType.AlbumList, albums.showTypes.get(0));
        assertEquals(Arrays.asList("Stone Garden", "Late Train"), albums.titles(1));
        assertEquals(AirableConstant.MusicServiceShowType.AlbumListLoadMore, albums.showTypes.get(1));
    }

    /** The album list pages on as its scroll view is scrolled. */
    @Test
    public void albumListLoadsTheNextPageOnScrolling() throws Exception {
        StandinRule.host();
        AirableMusicServicesFragment list = openAlbums();
        View page = list.getView();
        // Measuring exactly 1080 by 100 pixels gives a viewport shorter than the rows, so the
        // scroll below has room to move.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 100);
        // The 50 pixel scroll is what makes the fragment ask for the next page; "Late Train"
        // appears only there, as the first test shows.
        page.findViewById(R.id.scroll_layout).scrollBy(0, 50);
        RecyclerView rows = page.findViewById(R.id.music_services_rv);
        // The wait ends once the second page's rows are bound into the list.
        StandinRule.await(() -> AirableServicesTest.shownTexts(rows).contains("Late Train"));
    }

    /** An album row of the list opens the album, whose "..." menu lists its actions. */
    @Test
    public void albumRowOpensTheAlbumAndItsMenu() throws Exception {
        // An output is picked on the hosting activity before the album list opens.
        output.pick(StandinRule.host());
        RecyclerView rows = openAlbums().getView().findViewById(R.id.music_services_rv);
        View row = rows.getChildAt(0);
        // A width above zero shows the dots handle is laid out on album rows, not hidden.
        assertTrue(row.findViewById(R.id.airable_music_service_album_item_handle_dots).getWidth() > 0);
        row.performClick();
        // The album fragment's tag is AirableAlbumFragment.TAG, an underscore and the album URL.
        AirableAlbumFragment album = (AirableAlbumFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableAlbumFragment.TAG + "_" + server.standin.getBaseUrl() + "melodia/album/bluehours");
        // More than one item means the album's rows beyond the first have arrived, not just the
        // page itself.
        StandinRule.await(() -> album.getView() != null && ((RecyclerView) album.getView().findViewById(R.id.album_music_list_rv)).getAdapter().getItemCount() > 1);
        // the title bar's "..." posts this event
        EventBus.getDefault().post(new ActionsDialogEvent(ActionsDialogEvent.EventType.ShowActionsDialogEvent));
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_list);
        // The album menu's first action is "Add to favourites".
        assertEquals("Add to favourites", actions.getAdapter().getItem(0));
    }

    /**
     * Waits until the first page shows exactly "Blue Hours" and "Paper Boats", so callers start
     * with page one bound and page two not yet loaded.
     */
    private AirableMusicServicesFragment openAlbums() throws Exception {
        AirableMusicService albums = StandinRule.login(server).getContent().getMusicServices().get(0);
        AirableNavigator.jumpToNextPage(albums);
        AirableMusicServicesFragment list = (AirableMusicServicesFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableMusicServicesFragment.TAG + "_" + albums.getUrl());
        StandinRule.await(() -> list.getView() != null);
        RecyclerView rows = list.getView().findViewById(R.id.music_services_rv);
        StandinRule.await(() -> AirableServicesTest.shownTexts(rows).equals(Arrays.asList("Blue Hours", "Paper Boats")));
        return list;
    }

    /**
     * Builds a top-level entry as the home lists it: for "radio" the id is radio, directory, index
     * and the URL is the server base followed by "radio".
     */
    private AirableMusicService entry(String path) {
        AirableMusicService service = new AirableMusicService();
        service.setId(Arrays.asList(path, "directory", "index"));
        service.setTitle(path);
        service.setUrl(server.standin.getBaseUrl() + path);
        return service;
    }
}
