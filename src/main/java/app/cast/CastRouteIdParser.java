package app.cast;

import android.util.Log;

/**
 * Extracts the device id part of a route id: the part after the first ':', or an empty string
 * when there is none.
 */
public class CastRouteIdParser {
    public static final String TAG = "CastRouteIdParser";

    /**
     * Returns only the field between the first and second ':'. Example: "a:b:c" gives "b"; "abc",
     * "x:" and null give "".
     */
    public static String parseDeviceId(String routeID) {
        Log.d(TAG, " filterDeviceID, routeID is: " + routeID);
        String deviceID = "";
        if (routeID != null) {
            String[] tmp = routeID.split(":");
            if (tmp != null) {
                if (tmp.length > 1) {
                    deviceID = tmp[1];
                }
            }
        }
        return deviceID;
    }
}
