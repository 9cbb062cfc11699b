/*
 * Defines the callbacks a detail view receives: a loaded service or an error tied to a group
 * position, plus loading control. Its presenter adds nothing beyond start.
 */
package com.quavorio.musiclife.presenter;

import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;

public interface AirableDetailContract {

    interface AirableDetailView extends BaseView<AirableDetailPresenter> {

        void showDetail(AirableServiceManager.RequestType requestType, AirableMusicService service);

        /**
         * groupPosition lets the view attach the error to one group of its list rather than to the
         * whole screen.
         */
        void showDetailError(AirableServiceManager.RequestType requestType, int groupPosition, String msg);

        void hideLoading();

        void showLoading();

        boolean isLoading();
    }

    interface AirableDetailPresenter extends BasePresenter {

    }
}
