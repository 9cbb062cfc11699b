/*
 * Shares the current TitleInfo with observers through LiveData. setTitleInfo uses setValue, so it
 * must be called on the main thread. Changing the stored object later does not notify observers.
 */
package com.quavorio.musiclife.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TitleInfoViewModel extends ViewModel {

    private final MutableLiveData<TitleInfo> titleInfo = new MutableLiveData<>();

    public void setTitleInfo(TitleInfo title) {
        titleInfo.setValue(title);
    }

    public LiveData<TitleInfo> getTitleInfo() {
        return titleInfo;
    }

}
