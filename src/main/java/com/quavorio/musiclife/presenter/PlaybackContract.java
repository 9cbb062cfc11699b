/*
 * Pairs a playback view with its presenter through BaseView and BasePresenter. The view shows
 * loading, login, empty, error and service results, where isLoadMore marks a next-page reply. The
 * presenter navigates, calls dynamic services with a replacement string, loads more, and plays a
 * track list or a single track from a FragmentActivity, the latter carrying the current index, the
 * track's index and the track count.
 */
package com.quavorio.musiclife.presenter;

import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;

import java.util.List;

public interface PlaybackContract {

    interface PlaybackView extends BaseView<PlaybackPresenter> {

        boolean isLoggedIn();

        void showServices(AirableServiceManager.RequestType requestType, AirableMusicService airableMusicService, boolean isLoadMore);

        void showLoading();

        void hideLoading();

        void showLoginView(String loginUrl);

        void showEmpty();

        void showError(AirableServiceManager.RequestType requestType, int errorCode, String errorMessage);

        void setTitleAndSubtitle(String title, String subtitle);
    }

    interface PlaybackPresenter extends BasePresenter {
        void toNextMusicServicePage(AirableMusicService musicService);

        void callDynamicService(AirableMusicService service, String replace);

        void loadMore();

        void playTrackList(androidx.fragment.app.FragmentActivity container, List<AirableMusicService> wrapper, int currentIndex, AirableMusicService tidalMusicService);

        void playTrack(androidx.fragment.app.FragmentActivity container, AirableMusicService wrapper, AirableMusicService tidalMusicService, boolean addOrPlay, int currentIndex, int trackIndex, int trackCount);
    }
}
