/*
 * Pairs a view and a presenter for a login step. The presenter takes a URL and credentials in
 * login, and the view receives either the resulting service with its request type, or an error
 * code and message, and controls its own progress indicator.
 */
package com.quavorio.musiclife.presenter;

import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;

public interface AirableBrowseContract {

    interface AirableBrowseView extends BaseView<AirableBrowsePresenter> {

        void onLoginSuccess(AirableServiceManager.RequestType requestType, AirableMusicService service);

        void onLoginFailed(AirableServiceManager.RequestType requestType, int errorCode, String msg);

        void dismissProgress();

        void showProgress();

        /**
         * Lets callers ask whether a progress indicator is currently showing.
         */
        boolean isLoading();

        void showNotice(String str);
    }

    interface AirableBrowsePresenter extends BasePresenter{

        void login(String url, String userName, String password);
    }
}
