package com.quavorio.musiclife.util;

import android.view.Gravity;
import android.widget.Toast;

import com.quavorio.musiclife.MusicLifeApplication;

/**
 * Description：土司工具类<br>
 * <br>
 */
public class ToastUtils {

    /**
     * One shared Toast so a new message replaces the old one instead of queuing behind it.
     */
    private static Toast toast;

    private static final boolean ENABLED = true;

    public static void show(CharSequence text) {
        if (null == toast) {
            // Built with the application context so the toast does not hold on to an activity.
            toast = Toast.makeText(MusicLifeApplication.getAppContext(), text, Toast.LENGTH_SHORT);
            // Sits 200 px above the bottom edge, centred horizontally.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        } else {
            // A toast that is still visible is cancelled before it is given new text and shown
            // again. Text toasts have no view from Android 11 (target API 30) on.
            if (toast.getView() != null && toast.getView().isShown())
                // this Toast is showed, then hide it first
                toast.cancel();
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(int textId) {
        if (null == toast) {
            toast = Toast.makeText(MusicLifeApplication.getAppContext(), textId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        } else {
            if (toast.getView() != null && toast.getView().isShown())
                // this Toast is showed, then hide it first
                toast.cancel();
            // The resource id is resolved to a string first so it can update the reused toast.
            toast.setText(MusicLifeApplication.getAppContext().getString(textId));
        }
        toast.show();
    }
}
