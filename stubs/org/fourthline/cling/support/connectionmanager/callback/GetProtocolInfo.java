// Stand-in for Cling's GetProtocolInfo callback: ConnectionManager GetProtocolInfo, the Sink and
// Source lists handed to received().
package org.fourthline.cling.support.connectionmanager.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionArgumentValue;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ProtocolInfos;

public abstract class GetProtocolInfo extends ActionCallback {

    public GetProtocolInfo(Service service) {
        this(service, null);
    }

    @SuppressWarnings("unchecked")
    public GetProtocolInfo(Service service, ControlPoint controlPoint) {
        super(new ActionInvocation(service.getAction("GetProtocolInfo")), controlPoint);
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, infos(invocation.getOutput("Sink")), infos(invocation.getOutput("Source")));
    }

    private static ProtocolInfos infos(ActionArgumentValue value) {
        // A missing Sink or Source output gives a ProtocolInfos built from null in this stub,
        // where Cling passes null to received().
        return new ProtocolInfos(value == null || value.getValue() == null ? null : value.getValue().toString());
    }

    public abstract void received(ActionInvocation actionInvocation, ProtocolInfos sinkProtocolInfos,
                                  ProtocolInfos sourceProtocolInfos);
}
