package com.quavorio.musiclife.cling;

import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import c.a.a.l;
import c.a.a.y.f_2;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;

/**
 * Wrapper for image loading.
 */
public class ImageLoader {
    /**
     * Singleton instance reference.
     */
    private static volatile ImageLoader instance;
    private int placeholderResId;

    private ImageLoader() {}

    /**
     * Double-checked locking; the volatile field lets threads that skip the lock see the instance
     * built inside it.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Every display call resets this first, so both the loading image and the error image are
     * always this resource.
     */
    private void selectPlaceholder() {
        placeholderResId = R.mipmap.noartwork_dark;
    }

    public void displayImage(String url, ImageView targetView) {
        selectPlaceholder();
        l.c(MusicLifeApplication.getAppContext())
                .a(url)
                .f(placeholderResId)
                .c(placeholderResId)
                .a(targetView);
    }

    /**
     * If the source has no embedded picture, nothing is loaded and the view keeps its current
     * image.
     */
    public void displayEmbeddedArt(String url, ImageView targetView) {
        selectPlaceholder();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(url);
            if (retriever.getEmbeddedPicture() != null) {
                l.c(MusicLifeApplication.getAppContext())
                        .a(retriever.getEmbeddedPicture())
                        .f(placeholderResId)
                        .c(placeholderResId)
                        .b()
                        .b(0.2F)
                        .a(targetView);
            }
        } catch (Exception ex) {
            // Read failures are logged and swallowed, leaving the view untouched.
            ex.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the retriever's native resources are always
            // freed.
            retriever.release();
        }
    }

    public void displayImageWithTransform(String url, ImageView targetView, f_2 glideTransformation) {
        selectPlaceholder();
        l.c(MusicLifeApplication.getAppContext())
                .a(url)
                .a(glideTransformation)
                .f(placeholderResId)
                .c(placeholderResId)
                .a(targetView);
    }

    public void displayImageScaled(String url, ImageView targetView, float scaleFactor) {
        selectPlaceholder();
        l.c(MusicLifeApplication.getAppContext())
                .a(url)
                .f(placeholderResId)
                .c(placeholderResId)
                .b(scaleFactor)
                .a(targetView);
    }

    public void pauseLoading() {
        l.c(MusicLifeApplication.getAppContext()).n();
    }

    public void onLowMemory() {
        l.c(MusicLifeApplication.getAppContext()).k();
    }

    public void showPlaceholder(ImageView targetView) {
        selectPlaceholder();
        targetView.setImageResource(placeholderResId);
    }
}
