/*
 * Stands in for a list screen. Every call the presenter makes is stored in a public field so tests
 * can read it afterwards, while calls about progress, titles, login pages and the presenter are
 * ignored. Each showItemAs appends to shown and showTypes together, so the same index in both
 * lists belongs to one call.
 */
package com.quavorio.musiclife.airable;

import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.presenter.AirableListContract;

import java.util.ArrayList;
import java.util.List;

/** What a list screen was told to show. */
public class ListViewRecorder implements AirableListContract.AirableListView {
    public final List<AirableMusicService> shown = new ArrayList<>();
    public final List<AirableConstant.MusicServiceShowType> showTypes = new ArrayList<>();
    public AirableMusicService detail;
    public String warning;
    public String error;
    public boolean cleared;

    @Override
    public void showItemAs(AirableServiceManager.RequestType requestType, AirableMusicService service, AirableConstant.MusicServiceShowType showAs) {
        shown.add(service);
        showTypes.add(showAs);
    }

    @Override
    public void onGetServiceFailed(AirableServiceManager.RequestType requestType, int resId, String msg) {
        // Only the latest failure message is kept; the request type and the resource id are
        // dropped.
        error = msg;
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public boolean isEmpty() {
        // True until the first showItemAs call.
        return shown.isEmpty();
    }

    @Override
    public void showSearchView(AirableMusicService airableMusicService) {
        detail = airableMusicService;
    }

    @Override
    public void showEmptyView() {
        cleared = true;
    }

    @Override
    public void showLoginWebView(String str) {
    }

    @Override
    public void showLoginView(String str) {
        warning = str;
    }

    @Override
    public void setPresenter(AirableListContract.AirableListPresenter presenter) {
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * page is the index of a showItemAs call, not a page number from the service, and asking for
     * one that never came throws IndexOutOfBoundsException. Returns the titles of that service's
     * content in order.
     */
    public List<String> titles(int page) {
        List<String> titles = new ArrayList<>();
        for (AirableMusicService s : shown.get(page).getContent().getMusicServices()) {
            titles.add(s.getTitle());
        }
        return titles;
    }
}
