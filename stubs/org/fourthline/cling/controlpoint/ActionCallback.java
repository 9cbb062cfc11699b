// Stand-in for Cling's ActionCallback: runs one action invocation, on the local service's Java
// object or as SOAP to the remote service's control URL, then calls success or failure.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.transport.SoapClient;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
        this.actionInvocation = actionInvocation;
        this.controlPoint = controlPoint;
    }

    protected ActionCallback(ActionInvocation actionInvocation) {
        this(actionInvocation, null);
    }

    public ActionInvocation getActionInvocation() { return actionInvocation; }

    public synchronized ControlPoint getControlPoint() { return controlPoint; }

    public synchronized ActionCallback setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        Service service = actionInvocation.getAction().getService();
        if (service instanceof LocalService) {
            ((LocalService) service).execute(actionInvocation);
            if (actionInvocation.getFailure() != null) {
                failure(actionInvocation, null);
            } else {
                success(actionInvocation);
            }
        } else if (service instanceof RemoteService) {
            UpnpResponse response;
            // This stub ignores the control point for a remote action and calls the static
            // SoapClient directly. Cling instead throws IllegalStateException when no control
            // point is set, and sends the action through the control point's protocol factory.
            try {
                response = SoapClient.invoke(actionInvocation);
            } catch (Exception ex) {
                actionInvocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                        "Connection error or no response received: " + ex, ex));
                failure(actionInvocation, null);
                return;
            }
            if (response.isFailed() || actionInvocation.getFailure() != null) {
                failure(actionInvocation, response);
            } else {
                success(actionInvocation);
            }
        }
    }

    protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse operation) {
        String message = "Error: ";
        ActionException exception = invocation.getFailure();
        if (exception != null) message = message + exception.getMessage();
        if (operation != null) message = message + " (HTTP response was: " + operation.getResponseDetails() + ")";
        return message;
    }

    protected void failure(ActionInvocation invocation, UpnpResponse operation) {
        failure(invocation, operation, createDefaultFailureMessage(invocation, operation));
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override public String toString() { return "(ActionCallback) " + actionInvocation; }
}
