/*
 * Holds one Boolean flag in a ViewModel that screens can share and observe. The value is null
 * until the first setFlag call, and setFlag uses setValue, so it must be called on the main
 * thread.
 */
package com.quavorio.musiclife.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FlagViewModel extends ViewModel {

    private final MutableLiveData<Boolean
            > flag = new MutableLiveData<>();

    public void setFlag(boolean flagBoolean) {
        flag.setValue(flagBoolean);
    }

    public LiveData<Boolean> getFlag() {
        return flag;
    }

}
