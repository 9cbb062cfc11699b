/*
 * View-side counterpart that shows text as a toast or a dialog and exposes a Handler.
 */
package com.quavorio.musiclife.presenter;

import android.os.Handler;

public interface NotifyView {
    void showToast(String txt);

    void showDialog(String txt);

    Handler getHandler();
}
