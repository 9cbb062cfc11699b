/*
 * Runs ConnectionManager GetProtocolInfo on a service through the given control point. It reports
 * the outcome to a Handler as an empty message: what 1 once protocol infos arrive, what 2 on
 * failure, each followed by a log line under logTag.
 */
package app.upnp.callback;

import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.fourthline.cling.support.model.ProtocolInfos;

/**
 *  服务连接结果回调
 * */
public class ProtocolInfoCallback extends GetProtocolInfo {
	/**
	 * Receives the result codes. It must be non-null, because both callbacks call it without a
	 * check.
	 */
	private Handler handler;
	private String logTag = "GetProtocolInfoCallback";
	private boolean registered = false;
	private String emptyText = "";

	public ProtocolInfoCallback(Service service, ControlPoint controlPoint,
			Handler handler) {
		super(service, controlPoint);
		this.handler = handler;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMessage) {
        handler.sendEmptyMessage(2);
		Log.d(logTag,"Connect failed.");
    }

	@Override
	public void received(ActionInvocation invocation, final ProtocolInfos sinkProtocolInfos,
			final ProtocolInfos sourceProtocolInfos) {
		// Any reply counts as connected; the sink and source protocol lists are not inspected.
		handler.sendEmptyMessage(1);
		Log.d(logTag,"Connect successfully.");
	}
}
