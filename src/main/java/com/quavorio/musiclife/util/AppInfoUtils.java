/*
 * Writes diagnostics to the LogUtils debug log and reads the app's version name. logMemoryInfo
 * logs heap use with its caller and then calls logAppInfo, which adds the OS release, SDK level,
 * app version, device model and system memory figures from ActivityManager.
 */
package com.quavorio.musiclife.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.quavorio.musiclife.MusicLifeApplication;

public class AppInfoUtils {

    public static String getVersionName() {
        try {
            // Any failure of the package lookup is caught and gives null, so callers must accept a
            // null version.
            return MusicLifeApplication.getInstance().getPackageManager().getPackageInfo(MusicLifeApplication.getInstance().getPackageName(), 0).versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void logAppInfo() {
        LogUtils.debug( "APP INFO : OS relase version=" + Build.VERSION.RELEASE + " , sdkVersion=" + Build.VERSION.SDK_INT);
        // get app version
        LogUtils.debug( "APP INFO: version = " + AppInfoUtils.getVersionName() + " , phone's model = " + android.os.Build.MODEL);
        // get system memory info
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) MusicLifeApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryInfo fills minfo in place; availMem and threshold are bytes, divided twice by
        // 1024 with truncation, so 1572864000 bytes logs as 1500 MB.
        am.getMemoryInfo(minfo);
        // get system remaining memory
        LogUtils.debug( "APP INFO: System remaining memory:" + (minfo.availMem / 1024) / 1024 + " MB");
        // get if the system is running is low memory or not
        LogUtils.debug( "APP INFO: is running in low memory = " + minfo.lowMemory);
        // when the left memory is lower than the ** the system treat as in low memory
        LogUtils.debug( "APP INFO: when memory is low than " + minfo.threshold / 1024 / 1024 + " MB is in low memory ");
    }

    public static void logMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        // 1048576 is 1024 * 1024. Used is the allocated heap minus its free part, and the logged
        // free is max minus used, so a 256 MB max with 40 MB used logs free= 216 MB.
        long usedMB = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
        long maxHeapSizeMB = rt.maxMemory() / 1048576L;
        // With Android's stack layout (VMStack and Thread.getStackTrace frames first, then
        // logMemoryInfo), index 3 is the method that called logMemoryInfo.
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        LogUtils.debug( String.format("%s ===>Memory INFO: max= %d MB, used= %d MB, free= %d MB", trace[3], maxHeapSizeMB, usedMB, maxHeapSizeMB - usedMB));

        logAppInfo();
    }
}
