/*
 * Supplies the Cast framework with options whose receiver application ID is read from the app_id
 * string resource.
 */
package com.quavorio.googlecastsdk.provider;

import android.content.Context;

import app.common.cast.R;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId(context.getString(R.string.app_id)).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No additional session providers are built here; null is returned rather than a list.
        return null;
    }
}
