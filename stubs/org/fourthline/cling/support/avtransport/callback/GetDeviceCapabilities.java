// Stand-in for Cling's GetDeviceCapabilities callback: AVTransport GetDeviceCapabilities, the reply handed to received().
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.model.DeviceCapabilities;

public abstract class GetDeviceCapabilities extends ActionCallback {

    @SuppressWarnings("unchecked")
    public GetDeviceCapabilities(Service service) {
        super(new ActionInvocation(service.getAction("GetDeviceCapabilities")));
        // InstanceID is always 0, and unlike Cling the stub has no constructor taking another
        // instance ID.
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new DeviceCapabilities(invocation.getOutputMap()));
    }

    public abstract void received(ActionInvocation invocation, DeviceCapabilities capabilities);
}
