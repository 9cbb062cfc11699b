package com.quavorio.musiclife.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;

/**
 * The artwork shown when an item has none, and the play / pause images of the player controls.
 */
public class ArtworkUtils {

    public static Bitmap getDefaultArtwork() {
        return BitmapFactory.decodeResource(MusicLifeApplication.getAppContext().getResources(),
                R.mipmap.noartwork_dark);
    }

    public static Drawable getPlayDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.play);
    }

    public static Drawable getPauseDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.pause);
    }
}
