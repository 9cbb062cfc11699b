package com.quavorio.musiclife.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.r;
import androidx.lifecycle.z;

/**
 * Holds one boolean flag; it is handed out typed as LiveData, so callers only observe it.
 */
public class FlagViewModel extends z {

    private final r<Boolean
            > flag = new r<>();

    public void setFlag(boolean flagBoolean) {
        flag.b(flagBoolean);
    }

    public LiveData<Boolean> getFlag() {
        return flag;
    }

}
