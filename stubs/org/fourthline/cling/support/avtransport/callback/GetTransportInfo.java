// Stand-in for Cling's GetTransportInfo callback: AVTransport GetTransportInfo, the reply handed to received() as TransportInfo.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.model.TransportInfo;

public abstract class GetTransportInfo extends ActionCallback {

    @SuppressWarnings("unchecked")
    public GetTransportInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetTransportInfo")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, new TransportInfo(invocation.getOutputMap()));
    }

    public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
