/*
 * Requests the renderer's playback position through Cling's GetPositionInfo action and reports the
 * outcome to a Handler supplied by the caller. Both success and failure arrive as a Message whose
 * Bundle carries a "result" key of "success" or "failed". The receiver must therefore check that
 * key, not only what, to tell them apart. Successes also carry TrackDuration and a reformatted
 * RelTime.
 */
package com.quavorio.musiclife.mediaplayer.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

public class PositionInfoCallback extends GetPositionInfo {
    private String TAG = "GetPositionInfoCallback";
    private Handler handler;
    /**
     * Selects the message code for successful replies: 51 when true, 5 otherwise; failures always
     * use 5.
     */
    private boolean altResult = false;

    public PositionInfoCallback(Service service, Handler handler){
        super(service);
        this.handler = handler;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse operation, String defaultMsg) {
        LogUtils.error(TAG, "failed " + defaultMsg);
        if (operation != null) {
            int status = operation.getStatusCode();
            // Only status codes above 200 get the extra log line.
            if (status > 200) {
                LogUtils.error(TAG, "failed status code: " + status);
            }
        }
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("result", "failed");
        message.setData(bundle);
        message.what = 5;
        handler.sendMessage(message);
    }

    @Override
    public void received(ActionInvocation actionInvocation, PositionInfo positionInfo) {
        String trackDuration = positionInfo.getTrackDuration();
        String realTime = positionInfo.getRelTime();

        Bundle bundle = new Bundle();
        bundle.putString("result", "success");
        bundle.putString("TrackDuration", trackDuration);

        // RelTime is converted to seconds and reformatted by AppUtils before sending, while
        // TrackDuration is passed on exactly as the renderer returned it.
        realTime = (AppUtils.formatSecondsShort(AppUtils.parseTimeToSeconds(realTime)));
        bundle.putString("RelTime", realTime);

        Message message = new Message();

        AppUtils.parseTimeToSeconds(trackDuration);
        AppUtils.parseTimeToSeconds(realTime);

        if(altResult) {
            message.what = 51;
        } else {
            message.what = 5;
        }

        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void success(ActionInvocation invocation) {
        super.success(invocation);
        LogUtils.error(TAG, "success");
    }
}
