package app.remote.control.util;

import android.util.Log;

/**
 * Debug log of the remote module; frames are written as hex.
 */
public class Logger2 {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logBytes(String tag, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X ", b & 0xff));
            }
        }
        Log.d(tag, sb.toString().trim());
    }
}
