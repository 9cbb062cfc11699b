// Stand-in for Cling's TransportInfo: the outputs of AVTransport GetTransportInfo.
package org.fourthline.cling.support.model;

import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;

public class TransportInfo {
    private final TransportState currentTransportState;
    private final TransportStatus currentTransportStatus;
    private final String currentSpeed;

    public TransportInfo() {
        this(TransportState.NO_MEDIA_PRESENT, TransportStatus.OK, "1");
    }

    public TransportInfo(TransportState state, TransportStatus status, String speed) {
        this.currentTransportState = state;
        this.currentTransportStatus = status;
        this.currentSpeed = speed;
    }

    public TransportInfo(Map<String, ActionArgumentValue> args) {
        this(TransportState.valueOrCustomOf(str(args, "CurrentTransportState")),
                new TransportStatus(str(args, "CurrentTransportStatus")), str(args, "CurrentSpeed"));
    }

    static String str(Map<String, ActionArgumentValue> args, String name) {
        ActionArgumentValue v = args.get(name);
        return v == null || v.getValue() == null ? null : v.getValue().toString();
    }

    public TransportState getCurrentTransportState() { return currentTransportState; }
    public TransportStatus getCurrentTransportStatus() { return currentTransportStatus; }
    public String getCurrentSpeed() { return currentSpeed; }
}
