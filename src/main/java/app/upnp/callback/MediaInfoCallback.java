/*
 * Asks a renderer for its media info over AVTransport. When the renderer is playing the same URI
 * as the application's player controller, it tells that controller to check position info. success
 * turns the output map into a MediaInfo and passes it to received. Failures are only logged.
 */
package app.upnp.callback;

import android.os.Handler;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.util.LogUtils;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.model.MediaInfo;

/**
 *  获取流媒体详细数据回调
 * */
public class MediaInfoCallback extends GetMediaInfo {

    Handler handler;
    public MediaInfoCallback(Service service, Handler handler) {
        super(service);
        this.handler = handler;
    }
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse response,
                        String errorMessage) {
        LogUtils.debug("GetMediaInfoCallback Failed ");
    }

    @Override
    public void received(ActionInvocation actionInvocation, MediaInfo mediaInfo) {
        LogUtils.debug("GetMediaInfoCallback Received CurrentURI: "
                + mediaInfo.getCurrentURI());
        // 渲染端当前的URI与本地播放控制器的URI一致时通知控制器
        if (mediaInfo != null) {
            if (mediaInfo.getCurrentURI() != null) {
                // The controller and its current URI are both checked first, since either may be
                // null before anything is loaded.
                if (MusicLifeApplication.getInstance().getPlayerController() != null
                        && MusicLifeApplication.getInstance().getPlayerController().getCurrentUri() != null) {
                    if(mediaInfo.getCurrentURI().equalsIgnoreCase(MusicLifeApplication.getInstance().getPlayerController().getCurrentUri())) {
                        MusicLifeApplication.getInstance().getPlayerController().checkPositionInfo();
                    }
                }
            }
        }
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Wraps the raw output map in a MediaInfo so that received handles every successful reply.
        received(invocation, new MediaInfo(invocation.getOutputMap()));
    }
}
