package com.quavorio.musiclife.util;

import android.content.Context;
import android.provider.Settings;

import org.fourthline.cling.model.types.UDN;

/**
 * A device name that stays the same for one seed on one phone.
 */
public class UdnGenerator {

    public static UDN generate(String seed, Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UDN.uniqueSystemIdentifier(seed + androidId);
    }
}
