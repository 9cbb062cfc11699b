/*
 * Fetches a renderer's transport state through Cling's GetTransportInfo and forwards it to a
 * Handler; the mode given at construction decides which message codes are sent. A failure sends an
 * empty message 4. A reply in MODE_STATE first sends an empty message 3. Then, whenever a state is
 * present, its string value goes out as msg.obj, tagged 48 in MODE_PLAY, 50 in MODE_PAUSE, and
 * left at Message's default what of 0 in the other modes.
 */
package com.quavorio.musiclife.mediaplayer.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.model.TransportInfo;

public class TransportInfoCallback extends GetTransportInfo {
    private static final String TAG = "GetTransportInfoCallback";
    private Handler handler;
    private boolean isOnlyGetState;
    /**
     * One of the MODE_ constants below; values outside them are treated the same as MODE_IDLE.
     */
    private int mode;
    
    public static final int MODE_IDLE = 0;
    public static final int MODE_STATE = 1;
    public static final int MODE_PLAY = 2;
    public static final int MODE_PAUSE = 3;

    public TransportInfoCallback(Service service, int mode, Handler handler){
        super(service);
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        handler.sendEmptyMessage(4);
        LogUtils.debug(TAG, "failed to getTransportInfo.");
    }

    @Override
    public void received(ActionInvocation invocation, TransportInfo transportInfo) {
        Log.e("isOnlyGetState", Boolean.toString(isOnlyGetState));
        if(mode == MODE_STATE) {
            handler.sendEmptyMessage(3);
        }
        // Without a current state, nothing beyond the MODE_STATE signal is sent.
        if (transportInfo != null && transportInfo != null && transportInfo.getCurrentTransportState() !=null) {
            LogUtils.debug(TAG, "success to getTransportInfo. " + transportInfo.getCurrentTransportState().getValue());
            String state = transportInfo.getCurrentTransportState().getValue();
            Message message = new Message();
            if(mode == MODE_PLAY) {
                message.what = 48;
            } else if(mode == MODE_PAUSE) {
                message.what = 50;
            }
            message.obj = state;
            handler.sendMessage(message);
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
    }
}
