// Stand-in for Cling's GetCurrentTransportActions callback: AVTransport GetCurrentTransportActions, the "Actions" list handed to received().
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.model.TransportAction;

public abstract class GetCurrentTransportActions extends ActionCallback {

    @SuppressWarnings("unchecked")
    public GetCurrentTransportActions(Service service) {
        super(new ActionInvocation(service.getAction("GetCurrentTransportActions")));
        // InstanceID is always 0, and unlike Cling the stub has no constructor taking another
        // instance ID.
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
    }

    @Override
    public void success(ActionInvocation invocation) {
        Object actions = invocation.getOutput("Actions") == null ? null : invocation.getOutput("Actions").getValue();
        received(invocation, TransportAction.valueOfCommaSeparatedList(actions == null ? null : actions.toString()));
    }

    public abstract void received(ActionInvocation invocation, TransportAction[] actions);
}
