/*
 * Presenter for a detail view. It registers itself with the view and, when given a device, sets it
 * on the shared AirableServiceManager singleton. Request callbacks become view calls: start shows
 * loading only once a device is set, and both onSuccess and onError always hide it. Only a
 * MusicServices reply reaches showDetail.
 */
package com.quavorio.musiclife.presenter;

import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableDevice;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;

public class AirableDeviceLoader implements AirableDetailContract.AirableDetailPresenter, ResponseListener {

    private AirableDetailContract.AirableDetailView view;

    /**
     * A null device leaves the singleton's current device in place, so start may still show
     * loading if another caller set one earlier.
     */
    public AirableDeviceLoader(AirableDevice airableDevice, AirableDetailContract.AirableDetailView deviceListView) {
        view = deviceListView;

        if (airableDevice != null) {
            AirableServiceManager.getInstance().setDevice(airableDevice);
        }

        view.setPresenter(this);
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType requestType, Object object) {
        view.hideLoading();
        switch (requestType) {
            case MusicServices:
                view.showDetail(requestType, (AirableMusicService) object);

                break;

            default:
                break;
        }
    }

    @Override
    public void start() {
        if (AirableServiceManager.getInstance().hasDevice()) {
            view.showLoading();
        }
    }

    @Override
    public void onError(
            AirableServiceManager.RequestType requestType, int errorCode, String errorMessage) {
        view.hideLoading();
        view.showDetailError(requestType, errorCode, errorMessage);
    }
}
