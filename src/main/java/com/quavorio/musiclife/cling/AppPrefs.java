/*
 * Static helpers that read and write booleans, ints, longs and strings in one private
 * SharedPreferences file. Most helpers open it through the application context from
 * MusicLifeApplication. The InContext and FromContext variants use a Context the caller supplies,
 * but open the same file. Every write goes through commit(), which saves synchronously on the
 * calling thread, and every read returns a fixed or caller-given default when the key is absent.
 */
package com.quavorio.musiclife.cling;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavorio.musiclife.MusicLifeApplication;

public class AppPrefs {

    /**
     * Every helper opens the file by this name, so changing it leaves all earlier saved values
     * unreachable.
     */
    private static final String prefsName = "MusicLife";

    /**
     * The constant values are the keys actually stored on disk. Renaming a constant is harmless,
     * but changing its string value loses what was saved under the old key.
     */
    public interface PreferenceKeys {
        String darkTheme = "DarkThemeStatus";
        String ignoreArticle = "IgnoreArticleStatus";
        String useSmallGrid = "UseSmallGridStatus";
        String listDataShowedType = "ListDataShowedType";
        String selectedDeviceKey = "SelectedDeviceKey";
        String selectedDeviceName= "SelectedDeviceName";
        String airableToken = "AirableToken";
        String airableTimeOffset = "AirableTimeOffset";
        String airableShowMoreAlbumImage = "AirableShowMoreAlbumImage";
        String clientUniqueId = "ClientUniqueId";
        String googleCast = "GoogleCast";
        String deviceType = "DeviceType";
        String streamingServiceProvider = "StreamingServiceProvider";
        String thirdPartyUpnpSources = "ThirdPartyUPNPSources";
        String firstTimeCalled ="isfirstimecalled";
        String selectedDeviceData ="SelectedDevicedata";
        String showRecent = "ShowRecent";
        String showFavourites = "ShowFavourites";
        String showSourceVisibility = "ShowSourceVisiblity";
        String showThirdPartyUpnpDevices = "ShowThrirdPartyUPNPDevices";
        String defaultActionName ="DefaultActionName";

    }



    /**
     * commit() blocks until the write finishes, and its success flag is discarded here and in the
     * other put helpers.
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key and a stored 0 both return 0 and cannot be told apart.
     */
    public static long getLong(String key) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null)
            return 0;
        return sharedPrefs.getLong(key, 0);
    }

    /**
     * Returns null when the key was never written. If the key holds another type,
     * SharedPreferences throws ClassCastException, as it does in the other getters.
     */
    public static String getString(String key) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return null;
        }
        return sharedPrefs.getString(key, null);
    }

    /**
     * Writes to the same MusicLife file as putBoolean, but through the supplied context.
     */
    public static void putBooleanInContext(Context context, String key, boolean value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putStringInContext(Context context, String key, String value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringFromContext(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return null;
        }
        return sharedPrefs.getString(key, null);
    }

    /**
     * True when the key is absent, so a flag that was never set counts as enabled. Only the null
     * guard falls back to false.
     */
    public static boolean getBooleanDefaultTrue(String key) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return false;
        }
        return sharedPrefs.getBoolean(key, true);
    }

    /**
     * Example: with nothing stored, getIntWithDefault(deviceType, 3) gives 3. The null guard
     * returns -1 whatever defaultValue is.
     */
    public static int getIntWithDefault(String key, int defaultValue) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return -1;
        }
        return sharedPrefs.getInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Unlike getString, an absent key yields the caller's defaultValue instead of null.
     */
    public static String getStringWithDefault(String key, String defaultValue) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return null;
        }
        return sharedPrefs.getString(key, defaultValue);
    }

    /**
     * Absent keys read as false, matching getBoolean but through the supplied context.
     */
    public static boolean getBooleanFromContext(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return false;
        }
        return sharedPrefs.getBoolean(key, false);
    }

    /**
     * Absent keys read as false; use getBooleanDefaultTrue where a missing flag should mean
     * enabled.
     */
    public static boolean getBoolean(String key) {
        SharedPreferences sharedPrefs = MusicLifeApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if(sharedPrefs == null) {
            return false;
        }
        return sharedPrefs.getBoolean(key, false);
    }
}
