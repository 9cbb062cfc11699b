// Stand-in for com.google.android.gms.cast.CastMediaControlIntent (Google Cast is not served
// here): the MediaRouter control category that selects Cast routes for a receiver application.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) throw new IllegalArgumentException("applicationId cannot be null");
        return CATEGORY_CAST + "/" + applicationId;
    }
}
