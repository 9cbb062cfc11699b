/*
 * Adapts a NotifyCallback to NotifyView: toasts become snackbars, dialog requests become alerts
 * carrying the OAuth url, and the handler is the target's.
 */
package com.quavorio.musiclife.presenter;

import android.os.Handler;

public class HandlerForwarder implements NotifyView {
    NotifyCallback target;

    public HandlerForwarder(NotifyCallback target) {
        this.target = target;
    }

    @Override
    public void showToast(String message) {
        target.showSnackbar(message);
    }

    @Override
    public void showDialog(String oAuthUrl) {
        target.showAlert(oAuthUrl);
    }

    @Override
    public Handler getHandler() {
        return target.getHandler();
    }
}
