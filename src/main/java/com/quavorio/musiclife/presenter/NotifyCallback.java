/*
 * Callback that shows messages as a snackbar or an alert, and supplies a Handler from its
 * implementer.
 */
package com.quavorio.musiclife.presenter;

import android.os.Handler;

public interface NotifyCallback {

    void showSnackbar(String msg);

    void showAlert(String msg);

    Handler getHandler();
}
