/*
 * Queries a rendering-control service's master volume through Cling's GetVolume action and only
 * logs the value it gets back. A failed query is dropped without any log or message, and nothing
 * in the class hands the volume to another component.
 */
package com.quavorio.musiclife.mediaplayer.callback;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

public class VolumeGetCallback extends GetVolume{
    private int volumeOffset = 0;
    private Activity activity;
    private Handler handler;
	private int currentVolume;

    public VolumeGetCallback(Service service) {
        super(service);
    }

    @Override
    public void received(ActionInvocation invocation,
                         int masterVolume) {
		Log.e("getcurrentvolume",""+masterVolume);
    }

    @Override
    public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String defaultMsg) {
    }

}
