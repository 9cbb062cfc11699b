/*
 * Sends a SetVolume request to a rendering-control service with the volume given at construction,
 * and only logs whether it succeeded; no result reaches the caller beyond the log.
 */
package com.quavorio.musiclife.mediaplayer.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public class SetVolumeCallback extends SetVolume {

    public SetVolumeCallback(Service service, long desiredVolume) {
        super(service, desiredVolume);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e("set volume failed","set volume failed");
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The Cling base class's success handling still runs before the log line.
        super.success(invocation);
        Log.e("set volume success", "set volume success");
    }

}
