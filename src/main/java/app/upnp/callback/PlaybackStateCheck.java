/*
 * Asks an AVTransport service which transport actions it currently allows. When the first reported
 * action is Play, it posts a message with what = 39 to the given handler and sets the player
 * controller's play state. success reads the "Actions" output itself and routes it through
 * received; failures are ignored.
 */
package app.upnp.callback;

import android.os.Handler;
import android.os.Message;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.fourthline.cling.support.model.TransportAction;

public class PlaybackStateCheck extends GetCurrentTransportActions {

    private Handler handler;

    public PlaybackStateCheck(Service service, Handler handler) {
        super(service);
        this.handler = handler;
    }

    @Override
    public void received(ActionInvocation invocation, TransportAction[] actions) {
        LogUtils.debug("recived: " + actions.length);
        // Only the first action is checked, by comparing its toString text with "Play".
        if ((actions != null) && (actions.length > 0) && (actions[0].toString().equals("Play"))) {
            LogUtils.debug("recived is playing ");

            Message msg = new Message();
            msg.what = 39;

            handler.sendMessage(msg);
            MusicLifeApplication.getInstance().getPlayerController().setPlayState(true, true);

        }


    }

    @Override
    public void success(ActionInvocation invocation) {
        // Parses the comma-separated "Actions" output value into TransportAction values before
        // passing them to received.
        received(invocation, TransportAction.valueOfCommaSeparatedList((String) invocation.getOutput("Actions").getValue()));
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {

    }
}
