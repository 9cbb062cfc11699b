/*
 * Static UI helpers: view position getters, cached placeholder artwork bitmaps, a tablet flag read
 * from resources, and play and pause drawables.
 */
package com.quavorio.musiclife.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;

public class UiUtils
{
    /**
     * Decoded once, when the class is first loaded, through the application context, so that
     * context must be available before any use of UiUtils; each mipmap must load as a
     * BitmapDrawable for the cast to work.
     */
    private static Bitmap noArtworkLight = ((BitmapDrawable) MusicLifeApplication.getAppContext().getResources().getDrawable(R.mipmap.noartwork_light)).getBitmap();
    private static Bitmap noArtworkDark = ((BitmapDrawable) MusicLifeApplication.getAppContext().getResources().getDrawable(R.mipmap.noartwork_dark)).getBitmap();

    private static long lastRefreshTime = 0;


    /**
     * On API 11 and later getX already includes the translation; the other branch adds the
     * translation to getLeft itself.
     */
    public static float getViewX(View view)
    {
        float x = 0;
        if (Build.VERSION.SDK_INT >= 11)
        {
            x = view.getX();
        }
        else
        {
            x = view.getLeft() + view.getTranslationX();

        }
        return x;
    }

    /**
     * Same approach as getViewX, on the vertical axis.
     */
    public static float getViewY(View view)
    {
        float y = 0;
        if (Build.VERSION.SDK_INT >= 11)
        {
            y = view.getY();
        }
        else
        {
            y = view.getTop() + view.getTranslationY();

        }
        return y;
    }

    public static Bitmap getNoArtworkLight()
    {
        return noArtworkLight;
    }



    public static Bitmap getNoArtworkDark()
    {
        return noArtworkDark;
    }


    /**
     * The dark placeholder serves as the default artwork.
     */
    public static Bitmap getDefaultArtwork()
    {
        return getNoArtworkDark();
    }



    /**
     * Reads the is_tablet boolean resource, whose value can differ between resource qualifiers.
     */
    public static boolean isTablet()
    {
        return MusicLifeApplication.getAppContext().getResources().getBoolean(R.bool.is_tablet);
    }



    /**
     * Loads the icon through the given context, so it resolves against that context's resources
     * and theme.
     */
    public static Drawable getPauseDrawable(Context context)
    {
        Drawable pauseDrawable = null;
        pauseDrawable = context.getDrawable(R.mipmap.pause);

        return pauseDrawable;
    }



    public static Drawable getPlayDrawable(Context context)
    {
        Drawable playDrawable = null;
        playDrawable = context.getDrawable(R.mipmap.play);

        return playDrawable;
    }
}
