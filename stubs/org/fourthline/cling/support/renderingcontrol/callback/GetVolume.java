// Stand-in for Cling's GetVolume callback: RenderingControl GetVolume of the Master channel, handed to received() as an int.
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.types.ErrorCode;

public abstract class GetVolume extends ActionCallback {

    @SuppressWarnings("unchecked")
    public GetVolume(Service service) {
        super(new ActionInvocation(service.getAction("GetVolume")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        Object value = invocation.getOutput("CurrentVolume") == null ? null : invocation.getOutput("CurrentVolume").getValue();
        int volume;
        try {
            volume = Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException ex) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, "Can't parse CurrentVolume: " + value, ex));
            failure(invocation, null);
            return;
        }
        received(invocation, volume);
    }

    public abstract void received(ActionInvocation actionInvocation, int currentVolume);
}
