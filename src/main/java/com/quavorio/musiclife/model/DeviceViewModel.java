/*
 * Holds the current DeviceDetails2 in LiveData so that observers receive each value passed to
 * setState.
 */
package com.quavorio.musiclife.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DeviceViewModel extends ViewModel {

   private final MutableLiveData<DeviceDetails2> state = new MutableLiveData<>();

   public void setState(DeviceDetails2 details) {
      // Under LiveData rules, setValue must run on the main thread.
      this.state.setValue(details);
   }


   /**
    * Returning the LiveData type lets callers observe the value without calling setValue directly.
    */
   public LiveData<DeviceDetails2> getState() {
      return this.state;
   }
}
