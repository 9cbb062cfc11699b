/*
 * Extends cling's Seek action callback, so the service and the target time are passed straight to
 * the base action. The two overrides only add logging.
 */
package com.quavorio.musiclife.mediaplayer.callback;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;

/**
 * Asks the renderer to seek to relativeTimeTarget ("h:mm:ss"). Success and failure are only
 * logged.
 */
public class SeekPositionCallback extends Seek {

    public SeekPositionCallback(Service service, String relativeTimeTarget) {
        super(service, relativeTimeTarget);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        // Failures are only logged with cling's default message; nothing is retried or reported to
        // the caller.
        Log.e("seek failed", "seek failed " + defaultMsg);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Calls the base class first so its success handling runs before the log line.
        super.success(invocation);
        Log.d("seek success", "seek success");
    }
}
