/*
 * Runs the AVTransport GetDeviceCapabilities action against the given service and only logs the
 * play-media string from the reply. success converts the raw action output into a
 * DeviceCapabilities object and routes it through received, which writes the debug line.
 */
package app.upnp.callback;

import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetDeviceCapabilities;
import org.fourthline.cling.support.model.DeviceCapabilities;

import com.quavorio.musiclife.util.LogUtils;

/**
 *  获取UPNP设备能力的回调
 * */
public class DeviceCapabilitiesCallback extends GetDeviceCapabilities {
    private static Logger logger = Logger.getLogger(DeviceCapabilitiesCallback.class.getName());

    /**
     * @param service 服务
     */
    public DeviceCapabilitiesCallback(Service service) {
        super(service);
    }

    @Override
    public void received(ActionInvocation actionInvocation,
                         DeviceCapabilities capabilities) {
        LogUtils.debug("GetDeviceCapabilitiesCallback Received " + capabilities.getPlayMediaString());
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Builds DeviceCapabilities from the invocation's output arguments so the same received
        // path runs for every successful reply.
        received(invocation, new DeviceCapabilities(invocation.getOutputMap()));
    }

    /**
     * A failed invocation produces no log entry and no notification.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String defaultMessage) {

    }

}
