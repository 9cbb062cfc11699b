package com.quavorio.musiclife.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.r;
import androidx.lifecycle.z;

/**
 * Holds the current TitleInfo; it is handed out typed as LiveData for observers.
 */
public class TitleInfoViewModel extends z {

    private final r<TitleInfo> titleInfo = new r<>();

    public void setTitleInfo(TitleInfo title) {
        titleInfo.b(title);
    }

    public LiveData<TitleInfo> getTitleInfo() {
        return titleInfo;
    }

}
