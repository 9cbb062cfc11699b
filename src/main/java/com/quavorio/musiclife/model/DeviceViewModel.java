package com.quavorio.musiclife.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.r;
import androidx.lifecycle.z;

public class DeviceViewModel extends z {

   /**
    * Callers reach this holder only through setState and getState, which returns it typed as
    * LiveData.
    */
   private final r<DeviceDetails2> state = new r<>();

   public void setState(DeviceDetails2 details) {
      this.state.b(details);
   }


   public LiveData<DeviceDetails2> getState() {
      return this.state;
   }
}
