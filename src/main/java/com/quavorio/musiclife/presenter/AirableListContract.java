/*
 * Links a list view and its presenter for browsing music services. The presenter handles item
 * actions such as selection, playback, paging and removal, and decides a show type for each
 * service. The view renders an item with that show type, or else shows an empty state, a search
 * view, or a login screen through a web page or a login URL.
 */
package com.quavorio.musiclife.presenter;

import android.content.Context;

import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirablePagination;
import com.quavorio.musiclife.airable.request.AirableServiceManager;

import java.util.List;

public interface AirableListContract {

    interface AirableListView extends BaseView<AirableListPresenter> {

        /**
         * showAs carries the display style chosen for the item, of the kind getShowType returns.
         */
        void showItemAs(AirableServiceManager.RequestType requestType, AirableMusicService service, AirableConstant.MusicServiceShowType showAs);

        void onGetServiceFailed(AirableServiceManager.RequestType requestType, int errorCode, String msg);

        void dismissProgress();

        void showProgress();

        boolean isEmpty();

        void showSearchView(AirableMusicService airableMusicService);

        void showEmptyView();

        void showLoginWebView(String oAuthUrl);

        void showLoginView(String loginUrl);
    }

    interface AirableListPresenter extends BasePresenter{

        void select(AirableMusicService service);

        void playTrack(Context context, AirableMusicService service);

        /**
         * group and position give the whole list together with the index of the item to start
         * from.
         */
        void playAll(Context context, AirableMusicService service, List<AirableMusicService> group, int position);

        void toNextMusicServicePage(AirableMusicService service);

        void remove(AirableMusicService service);

        void callDynamicService(AirableMusicService service);

        void loadMore();

        /**
         * The pagination is handed over separately, because loadMore itself takes no argument.
         */
        void setPagination(AirablePagination pagination);

        AirableConstant.MusicServiceShowType getShowType(AirableMusicService service);
    }
}
