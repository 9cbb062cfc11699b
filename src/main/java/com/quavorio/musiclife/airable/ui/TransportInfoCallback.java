/*
 * Handles the second query of the renderer check. Its success method does the work, while received
 * only logs. On success it puts the local renderer at the head of ClingConfig's renders if the
 * list is empty, adds the found renderer, and runs initRender once if that renderer is the
 * selected one. It then asks the fragment to rebuild its list, both through mMessageHandler and
 * directly.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Message;
import android.util.Log;

import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.LocalRenderer;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.RenderDevice;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.model.TransportInfo;

class TransportInfoCallback extends GetTransportInfo {
    final ProtocolInfoCallback protocolInfoCallback;

    TransportInfoCallback(ProtocolInfoCallback protocolInfoCallback,Service avTransportService) {
        super(avTransportService);
        this.protocolInfoCallback = protocolInfoCallback;
    }

    @Override
    public void received(ActionInvocation invocation, TransportInfo transportInfo) {
        LogUtils.debug(LibraryFragment.FRAGMENT_TAG,"received getTransportInfo.");
        Log.d("devtrace","LibraryFragment::received getTransportInfo.");
    }

    @Override
    public void success(ActionInvocation invocation) {
        LogUtils.debug(LibraryFragment.FRAGMENT_TAG,"received getTransportInfo success."+protocolInfoCallback.device.getDetails().getFriendlyName());
        Log.d("devtrace","LibraryFragment::received getTransportInfo success."+protocolInfoCallback.device.getDetails().getFriendlyName());


        // Applies only while the list is empty. The phone renderer goes in first, so it stays at
        // the head that buildDataTypeList and row selection count as the phone.
        if (ClingConfig.renderItems.size() == 0) {
            if (protocolInfoCallback.libraryFragment.mLocalRenderer == null) {
                try {
                    protocolInfoCallback.libraryFragment.mLocalRenderer = new LocalRenderer(protocolInfoCallback.libraryFragment.mAppContext);
                    ClingConfig.addRenderAtStart(new RenderDevice(protocolInfoCallback.libraryFragment.mLocalRenderer.getDevice()));
                } catch (ValidationException e) {
                    e.printStackTrace();
                }
            } else {
                ClingConfig.addRenderAtStart(new RenderDevice(protocolInfoCallback.libraryFragment.mLocalRenderer.getDevice()));
            }
        }

        ClingConfig.addRender(protocolInfoCallback.renderDevice);

        // The first success for the selected device calls initRender and clears the flag, so later
        // successes for that or other renderers do not call it again.
        if (protocolInfoCallback.libraryFragment.mRenderInitPending && AppUtils.isSelectedClingDevice(protocolInfoCallback.renderDevice)) {
            LogUtils.debug("Render ", "init render from protocol");
            Log.d("devtrace","LibraryFragment::init render from protocol");
            ClingConfig.initRender();
            protocolInfoCallback.libraryFragment.mRenderInitPending = false;
        }

        if (ClingConfig.getCurrentDevice() != null
                && ClingConfig.getCurrentDevice().getIdentity() != null
                && ClingConfig.getCurrentDevice().getIdentity().getUdn() != null) {
            Log.d("devtrace","LibraryFragment::cast::getProtocolInfo::getIdentifierString() ="+ ClingConfig.getCurrentDevice().getIdentity().getUdn().getIdentifierString());
        }
        if (ClingConfig.getCurrentDevice() != null
                && ClingConfig.getCurrentDevice().getIdentity() != null
                && ClingConfig.getCurrentDevice().getIdentity().getUdn() != null
                && ClingConfig.getCurrentDevice().getIdentity().getUdn().getIdentifierString() != null
                && ClingConfig.getCurrentDevice().getIdentity().getUdn().getIdentifierString().equalsIgnoreCase(protocolInfoCallback.renderDevice.getDevice().getIdentity().getUdn().getIdentifierString())) {
            protocolInfoCallback.renderDevice.getDevice().findService(new UDAServiceType("AVTransport"));
        }
        // Message 23 reaches LibraryFragment.mMessageHandler, which calls updateAirableStatus.
        // updateDeviceUI is then called directly from this Cling thread and posts its adapter
        // refresh to the UI thread.
        Message message = new Message();
        message.what = 23;
        protocolInfoCallback.libraryFragment.mMessageHandler.sendMessage(message);
        protocolInfoCallback.libraryFragment.updateDeviceUI();

    }

    /**
     * On failure the renderer is not added to ClingConfig and the list is not refreshed.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String defaultMsg) {
        LogUtils.debug("LibraryFragment","failed to getTransportInfo.");
        Log.d("devtrace","LibraryFragment::failed to getTransportInfo.");
    }
}
