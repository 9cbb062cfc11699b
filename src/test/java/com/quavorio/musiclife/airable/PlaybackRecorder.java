/*
 * Stands in for an album or radio screen and keeps only the last service handed to showServices,
 * replacing any earlier one; every other view call is ignored.
 */
package com.quavorio.musiclife.airable;

import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.presenter.PlaybackContract;

/** What an album/radio page was told to show. */
public class PlaybackRecorder implements PlaybackContract.PlaybackView {
    public AirableMusicService service;

    @Override
    public boolean isLoggedIn() {
        // Reports a logged-in user on every call, so a presenter that checks this sees no need for
        // a login.
        return true;
    }

    @Override
    public void showServices(AirableServiceManager.RequestType requestType, AirableMusicService airableMusicService, boolean b) {
        service = airableMusicService;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoginView(String loginUrl) {
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(AirableServiceManager.RequestType requestType, int errorCode, String errorMessage) {
    }

    @Override
    public void setTitleAndSubtitle(String title, String subtitle) {
    }

    @Override
    public void setPresenter(PlaybackContract.PlaybackPresenter presenter) {
    }

    @Override
    public void setTitle(String title) {
    }
}
