/*
 * Handles the first of two UPnP queries run for each found MediaRenderer, GetProtocolInfo on the
 * device's ConnectionManager service. On success it starts GetTransportInfo on the AVTransport
 * service through the fragment's mUpnpService and hands itself to TransportInfoCallback, which
 * reads the device, RenderDevice and fragment kept here. A failure is only logged.
 */
package com.quavorio.musiclife.airable.ui;

import android.util.Log;

import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.RenderDevice;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;

class ProtocolInfoCallback extends GetProtocolInfo {
    final Service avTransportService;
    final Device device;
    final RenderDevice renderDevice;
    final LibraryFragment libraryFragment;

    ProtocolInfoCallback(LibraryFragment libraryFragment, Service cmService, Service avTransportService, Device device, RenderDevice deviceItem) {
        super(cmService);
        this.libraryFragment = libraryFragment;
        this.avTransportService = avTransportService;
        this.device = device;
        renderDevice = deviceItem;
    }


    @Override
    public void received(ActionInvocation actionInvocation,
                         ProtocolInfos sinkProtocolInfos,
                         ProtocolInfos sourceProtocolInfos) {

        LogUtils.debug(LibraryFragment.FRAGMENT_TAG, "received GetProtocolInfo.");
        Log.d("devtrace","LibraryFragment::received GetProtocolInfo.");

        TransportInfoCallback transportInfoCallback = new TransportInfoCallback(this, avTransportService);
        libraryFragment.mUpnpService.getControlPoint().execute(transportInfoCallback);
    }

    /**
     * When this query fails, no transport query follows, so the renderer never reaches
     * ClingConfig's renders.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String defaultMsg) {
        LogUtils.debug(LibraryFragment.FRAGMENT_TAG,"failed to GetProtocolInfo.");
        Log.d("devtrace","LibraryFragment::failed to GetProtocolInfo.");
    }
}
