/*
 * Writes formatted log lines under the tag "MusicLife". The level methods call the private log,
 * which adds the caller's file, method, line and thread, fills in the message arguments, appends a
 * trailing Throwable's stack trace and prints at the given priority. Most methods do nothing while
 * debugEnabled is false; it starts false and no method here sets it. stackTraceToString and
 * bytesToHex are not gated.
 */
package com.quavorio.musiclife.util;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Description：log工具类<br>
 * <br>
 */
public class LogUtils {

    private final static String TAG = "MusicLife";

    private static boolean debugEnabled;

    private static void log(int priority, String msg, Object... args) {
        if (!debugEnabled) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        if (LogUtils.debugEnabled) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // Index 4 is the caller of the public wrapper on Android: frames 0 and 1 belong to
            // VMStack and Thread.getStackTrace, 2 is this method and 3 the wrapper.
            if (trace != null && trace.length >= 5) {
                buffer.append(formatElement(trace[4]));
                buffer.append("==>");
            }
        }
        Throwable error = null;
        // a trailing Throwable argument is logged as a stack trace
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            error = (Throwable) args[args.length - 1];
            // Dropping the Throwable keeps it out of the count and format below, so debug("id %s",
            // 5, ex) formats with [5] and then prints the trace of ex.
            args = Arrays.copyOfRange(args, 0, args.length - 1);
        }
        // Only "%s" is counted, so "a=%s b=%s" with one argument logs "a=%s b=%s [1]", and "n=%d"
        // with 7 logs "n=%d [7]". With no arguments and no "%s" the counts match, so String.format
        // still runs; "50%" then throws and the catch logs "50%[]".
        if (StringUtils.countMatches(msg, "%s") != args.length) {
            buffer.append(String.valueOf(msg));
            buffer.append(' ');
            buffer.append(Arrays.toString(args));
        } else {
            try {
                buffer.append(String.format(String.valueOf(msg), args));
            }
            catch (RuntimeException e2) {
                buffer.append(String.valueOf(msg));
                buffer.append(Arrays.toString(args));
            }
        }
        if (error != null) {
            buffer.append("\n");
            buffer.append(Log.getStackTraceString(error));
        }
        Log.println(priority, TAG, buffer.toString());
    }

    public static void info(Object msg, Object... args) {
        if (!debugEnabled) {
            return;
        }
        log(Log.INFO, String.valueOf(msg), args);
    }

    public static void warn(Object msg, Object... args) {
        if (!debugEnabled) {
            return;
        }
        log(Log.WARN, String.valueOf(msg), args);
    }

    public static void error(Object msg, Object... args) {
        if (!debugEnabled) {
            return;
        }
        log(Log.ERROR, String.valueOf(msg), args);
    }

    public static void verbose(Object msg, Object... args) {
        if (!debugEnabled) {
            return;
        }
        log(Log.VERBOSE, String.valueOf(msg), args);
    }

    /**
     * Calls log(int, String, Object...) with no arguments, so the stack depth matches the other
     * wrappers and index 4 still names the caller.
     */
    public static void log(String msg) {
        if (debugEnabled) {
            log(Log.DEBUG, msg);
        }
    }

    public static void debug(Object msg, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, String.valueOf(msg), args);
        }
    }

    private static String currentLocation() {
        return formatElement(Thread.currentThread().getStackTrace()[4]);
    }

    /**
     * Prefixes the file name without ".java" while debugEnabled is true (nothing if the frame has
     * no file name), otherwise the full class name. The thread id is the current thread's, not the
     * frame's, for example "MainActivity.onCreate(42) thread 1 ".
     */
    private static String formatElement(StackTraceElement ste) {
        StringBuffer sb = new StringBuffer();
        if (debugEnabled) {
            String fileName = ste.getFileName();
            if (fileName != null) {
                sb.append(fileName.replace(".java", ""));
            }
        } else {
            sb.append(ste.getClassName());
        }
        return sb.append(".")
                .append(ste.getMethodName())
                .append("(").append(ste.getLineNumber()).append(")")
                .append(" thread " + Thread.currentThread().getId() + " ").toString();
    }

    /**
     * Logs every frame, including the getStackTrace frames and this method, one per line under the
     * tag "BACKTRACE_TAG".
     */
    public static void logBacktrace() {
        if (!debugEnabled) {
            return;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < trace.length; i++) {
            buff.append(formatElement(trace[i]));
            buff.append("\n");
        }
        Log.d("BACKTRACE_TAG", buff.toString());
    }

    /**
     * Returns "" if printing or closing throws; reading the bytes after close is allowed for
     * ByteArrayOutputStream.
     */
    public static String stackTraceToString(Throwable e) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                e.printStackTrace(new PrintStream(baos));
            } finally {
                baos.close();
            }
            return baos.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Logs each byte as a signed decimal followed by "-", so {1, -1} gives "1--1-", at error level
     * after the caller's location from index 3.
     */
    public static void printBytes(byte[] bytes) {
        if (!debugEnabled) {
            return;
        }
        StackTraceElement[] elements = Thread.currentThread()
                .getStackTrace();
        StringBuffer buff = new StringBuffer();
        if (bytes == null) {
            buff.append("null");
        } else {
            for (int i = 0; i < bytes.length; i++) {
                buff.append(bytes[i]);
                buff.append("-");
            }
        }

        Log.e(TAG, formatElement(elements[3]) + "--->>" + buff);
    }

    /**
     * Two uppercase hex digits per byte, each followed by a comma: {10, -1} gives "[0A,FF,]" and
     * an empty array gives "[]".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X,", bytes[i]));
        }
        sb.append("]");
        return sb.toString();
    }
}
