/*
 * Asks a UPnP device's connection manager for its supported protocols via Cling's GetProtocolInfo
 * and signals only the outcome to a Handler: an empty message with what 1 on a reply, 2 on
 * failure. The sink and source protocol lists are not passed on, so the receiver learns only
 * whether the call worked.
 */
package com.quavorio.musiclife.mediaplayer.callback;

import android.os.Handler;

import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;

public class ProtocolInfoCallback extends GetProtocolInfo {
    private String TAG = "GetProtocolInfoCallback";
    private boolean flag = false;
    private String protocolSource = "";
    /**
     * Receives the outcome signal; it must be non-null, as both callbacks send to it without a
     * check.
     */
    private Handler handler;

    public ProtocolInfoCallback(Service service, ControlPoint controlPoint, Handler handler){
        super(service,controlPoint);
        this.handler = handler;
    }

    @Override
    public void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String defaultMsg) {
    	handler.sendEmptyMessage(2);
    	LogUtils.debug(TAG, "failed to getProtocolInfo.");
    }

    @Override
    public void received(ActionInvocation actionInvocation, ProtocolInfos sinkProtocolInfos, ProtocolInfos sourceProtocolInfos) {
		handler.sendEmptyMessage(1);
        LogUtils.debug(TAG, "success to getProtocolInfo.");
    }
}
