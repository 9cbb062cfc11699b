/*
 * A lazily created singleton that sends image loads to Glide with the application context, so
 * requests follow the application lifecycle rather than a screen's. Each load variant uses the
 * same resource as both placeholder and error image, set through selectPlaceholder just before
 * use. Embedded artwork is read from the media file with MediaMetadataRetriever, then handed to
 * Glide as bytes.
 */
package com.quavorio.musiclife.cling;

import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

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
    /**
     * Set only by selectPlaceholder, which each display method calls first, so every method sees
     * the current choice.
     */
    private int placeholderResId;

    private ImageLoader() {}

    /**
     * Double-checked locking on the volatile field means concurrent first calls build exactly one
     * instance.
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

    private void selectPlaceholder() {
        placeholderResId = R.mipmap.noartwork_dark;
    }

    public void displayImage(String url, ImageView targetView) {
        selectPlaceholder();
        Glide.with(MusicLifeApplication.getAppContext())
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(targetView);
    }

    /**
     * If the file has no embedded picture, nothing is loaded and the view keeps whatever it showed
     * before. Exceptions from setDataSource are printed and swallowed. The finally block releases
     * the retriever on every path.
     */
    public void displayEmbeddedArt(String url, ImageView targetView) {
        selectPlaceholder();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(url);
            if (retriever.getEmbeddedPicture() != null) {
                Glide.with(MusicLifeApplication.getAppContext())
                        .load(retriever.getEmbeddedPicture())
                        .placeholder(placeholderResId)
                        .error(placeholderResId)
                        .dontAnimate()
                        .thumbnail(0.2F)
                        .into(targetView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void displayImageWithTransform(String url, ImageView targetView, BitmapTransformation glideTransformation) {
        selectPlaceholder();
        Glide.with(MusicLifeApplication.getAppContext())
                .load(url)
                .transform(glideTransformation)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(targetView);
    }

    /**
     * thumbnail(scaleFactor) first shows a copy loaded at that fraction of full size, for example
     * 0.2 gives 20 percent, while the full image loads.
     */
    public void displayImageScaled(String url, ImageView targetView, float scaleFactor) {
        selectPlaceholder();
        Glide.with(MusicLifeApplication.getAppContext())
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .thumbnail(scaleFactor)
                .into(targetView);
    }

    public void pauseLoading() {
        Glide.with(MusicLifeApplication.getAppContext()).pauseRequests();
    }

    public void onLowMemory() {
        Glide.with(MusicLifeApplication.getAppContext()).onLowMemory();
    }

    /**
     * Sets the resource directly on the view without going through Glide.
     */
    public void showPlaceholder(ImageView targetView) {
        selectPlaceholder();
        targetView.setImageResource(placeholderResId);
    }
}
