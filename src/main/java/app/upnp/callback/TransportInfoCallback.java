/*
 * Asks a renderer for its transport state via AVTransport GetTransportInfo. It signals the Handler
 * with empty message 3 when a reply arrives and 4 when the call fails.
 */
package app.upnp.callback;

import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.model.TransportInfo;

/**
 *  获取播放状态的回调
 * */
public class TransportInfoCallback extends GetTransportInfo {
    private Handler handler;
    /**
     * Only written to the log in received; it does not change which message is sent.
     */
    private boolean onlyGetState;
    private int pendingCount;

    public TransportInfoCallback(Service service,
                                 Handler handler,
                                 boolean onlyGetState) {
        super(service);
        this.handler = handler;
        this.onlyGetState = onlyGetState;
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
        // Failure is always reported as what 4, whatever the response or message.
        handler.sendEmptyMessage(4);
    }

    @Override
    public void received(ActionInvocation actionInvocation,
                         TransportInfo transportInfo) {
        Log.e("isOnlyGetState", Boolean.toString(onlyGetState));
        // The TransportInfo itself is not forwarded, so the handler learns only that a reply came.
        handler.sendEmptyMessage(3);
    }

}
