/*
 * Sends login credentials through AirableServiceManager and turns the response into view
 * callbacks. A progress indicator is shown when the request starts and is dismissed on every
 * result. A null response or one typed "error" counts as a failed login with code -1.
 */
package com.quavorio.musiclife.presenter;

import android.util.Log;

import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;

public class AirableLoginPresenter implements AirableBrowseContract.AirableBrowsePresenter, ResponseListener {

    private AirableBrowseContract.AirableBrowseView view;

    public AirableLoginPresenter(AirableBrowseContract.AirableBrowseView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    /**
     * The presenter passes itself as listener, so the outcome of this call arrives in onSuccess or
     * onError.
     */
    @Override
    public void login(String authenticationToken, String userName, String password) {
        view.showProgress();
        AirableServiceManager.getInstance().login(authenticationToken, userName, password, this);

    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType requestType, Object data) {
        // The progress view is dismissed before every outcome, including failures.
        view.dismissProgress();
        // Only Login responses are handled. Any other request type only dismisses the progress view.
        switch (requestType) {
            case Login:
                AirableMusicService musicService = (AirableMusicService) data;
                if(musicService==null) {
                    Log.d("nolan","login::AirableLoginPresenter::onSuccess::before onLoginFailedonSuccess data is null ");
                    // A missing response body is reported as a failed login with a generic
                    // message.
                    view.onLoginFailed(AirableServiceManager.RequestType.Login, -1, "Unknown error");
                    return;
                }
                // The type is compared ignoring case, and the response description becomes the
                // failure message.
                if (musicService.getType() != null && musicService.getType().equalsIgnoreCase("error")) {
                    Log.d("nolan","login::AirableLoginPresenter::onSuccess::before onLoginFailed data is error ");
                    view.onLoginFailed(AirableServiceManager.RequestType.Login, -1, musicService.getDescription());
                    return;
                }
                view.onLoginSuccess(requestType, musicService);
                break;
        }
    }

    /**
     * Request failures reach the view with their code and message unchanged.
     */
    @Override
    public void onError(AirableServiceManager.RequestType requestType, int code, String errorMsg) {
        Log.d("nolan","login::AirableLoginPresenter::onFailure errorMsg before calling onLoginFailed= "+errorMsg);
        view.dismissProgress();
        view.onLoginFailed(requestType, code, errorMsg);
    }
}
