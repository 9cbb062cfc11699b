/*
 * Supplies album-art pages for a ViewPager, each page a single ImageView created in
 * instantiateItem and removed in destroyItem. In now-playing mode every page loads the player
 * controller's current item art from its first resource's import URI. Otherwise a page uses the
 * BrowseEntry at its position, trying the UPnP album-art URI first, then the first resource's
 * import URI, and then a dark no-artwork image. Glide delivers images asynchronously into a
 * BitmapImageTarget bound to the page's ImageView. Because getItemPosition answers POSITION_NONE,
 * calling notifyDataSetChanged after setItems or setShowNowPlaying rebuilds every page.
 */
package com.quavorio.musiclife.adapter;

import app.mediaserver.ArtCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;

public class AlbumArtPagerAdapter extends PagerAdapter {

    /**
     * Owned by the adapter. The constructor and setItems copy entries into it, so later changes to
     * the caller's list do not reach the pages.
     */
    private List<BrowseEntry> items = new ArrayList<BrowseEntry>();
    private Context context;
    /**
     * When true, the per-position entries are ignored and every page shows the currently playing
     * item's art.
     */
    private boolean showNowPlaying = false;

    public AlbumArtPagerAdapter(Context context, List<BrowseEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        this.context = context;
    }

    @Override
    public int getCount() {
        // An empty list still reports one page, so the pager is never empty. In browse mode that
        // page gets the no-artwork image, because items.size() > position fails for position 0.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged for the pager to rebuild its
     * pages.
     */
    public void setItems(List<BrowseEntry> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Only affects pages created afterwards, such as those rebuilt after notifyDataSetChanged.
     */
    public void setShowNowPlaying(boolean showNowPlaying) {
        this.showNowPlaying = showNowPlaying;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page key returned by instantiateItem is the ImageView itself, so an identity
        // comparison is enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        if (showNowPlaying) {
            // Every link of the chain is null-checked. If any link is missing, the page stays an
            // empty ImageView with no placeholder.
            if (MusicLifeApplication.getInstance().getPlayerController() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem().getFirstResource() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem().getFirstResource().getImportUri() != null) {
                BitmapImageTarget target = new BitmapImageTarget();
                target.setImageView(imageView);
                loadImage(MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem().getFirstResource().getImportUri().toString(), target);
            }
        } else {
            // When the art cache knows this media item, embedded artwork is extracted for the
            // cached entry's parent id before the URL lookups below.
            if (items.size() > position && items.get(position) != null && items.get(position).getMediaItem() != null) {
                if (ArtCache.get(items.get(position).getMediaItem().getId()) != null) {
                    AppUtils.extractEmbeddedArtwork(ArtCache.get(items.get(position).getMediaItem().getId()).getParentId());
                }
            }
            // Art sources are tried in order: the UPnP albumArtURI property, then the first
            // resource's import URI, then the bundled dark placeholder.
            if (items.size() > position && items.get(position) != null && items.get(position).getMediaItem() != null
                    && items.get(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                BitmapImageTarget target = new BitmapImageTarget();
                target.setImageView(imageView);
                loadImage(items.get(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
            } else if (items.size() > position && items.get(position) != null && items.get(position).getMediaItem() != null
                    && items.get(position).getMediaItem().getFirstResource() != null && items.get(position).getMediaItem().getFirstResource().getImportUri() != null) {
                BitmapImageTarget target = new BitmapImageTarget();
                target.setImageView(imageView);
                loadImage(items.get(position).getMediaItem().getFirstResource().getImportUri().toString(), target);
            } else {
                imageView.setImageResource(R.mipmap.noartwork_dark);
            }
        }

        // The view must be in the container before it is returned as the page key.
        container.addView(imageView);
        return imageView;
    }

    /**
     * Its onResourceReady(...) puts the received bitmap into imageView, so setImageView has to be called before
     * the target goes to loadImage.
     */
    private class BitmapImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        ImageView imageView;

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
            imageView.setImageBitmap(resource);
        }
    }

    /**
     * Glide is bound to the adapter's context, decodes the URL as a Bitmap and hands it to the
     * target asynchronously.
     */
    private void loadImage(String url, com.bumptech.glide.request.target.SimpleTarget<Bitmap> target) {
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(target);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this page.
        ImageView imageView = (ImageView) object;
        if (showNowPlaying) {
            if (MusicLifeApplication.getInstance().getPlayerController() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem().getFirstResource() != null
                    && MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem().getFirstResource().getImportUri() != null) {
                BitmapImageTarget target = new BitmapImageTarget();
                target.setImageView(imageView);
                loadImage(MusicLifeApplication.getInstance().getPlayerController().getCurrentItem().getMediaItem().getFirstResource().getImportUri().toString(), target);
            }
        } else {
            Bitmap bitmap;
            // In browse mode, work is done only when the entry has album art set. The cached
            // embedded bitmap found here is used only as the last fallback, ahead of the dark
            // no-artwork image.
            if (position < items.size() && items.get(position) != null && items.get(position).getMediaItem() != null
                    && items.get(position).getMediaItem().getAlbum_art() != null) {
                if (ArtCache.get(items.get(position).getMediaItem().getId()) != null) {
                    bitmap = AppUtils.extractEmbeddedArtwork(ArtCache.get(items.get(position).getMediaItem().getId()).getParentId());
                } else {
                    bitmap = null;
                }

                if (items.size() > position && items.get(position) != null && items.get(position).getMediaItem() != null
                        && items.get(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                    BitmapImageTarget target = new BitmapImageTarget();
                    target.setImageView(imageView);
                    loadImage(items.get(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
                } else if (items.size() > position && items.get(position) != null && items.get(position).getMediaItem() != null
                        && items.get(position).getMediaItem().getFirstResource() != null && items.get(position).getMediaItem().getFirstResource().getImportUri() != null) {
                    BitmapImageTarget target = new BitmapImageTarget();
                    target.setImageView(imageView);
                    loadImage(items.get(position).getMediaItem().getFirstResource().getImportUri().toString(), target);
                } else {
                    // If the embedded bitmap yields no drawable, the dark no-artwork image is
                    // tried instead; the drawable is set as the view's background, not its image
                    // content.
                    Drawable imageBitmap = AppUtils.bitmapToDrawable(bitmap);
                    if (imageBitmap == null) {
                        imageBitmap = AppUtils.bitmapToDrawable(UiUtils.getNoArtworkDark());
                    }
                    if (imageBitmap != null) {
                        imageView.setBackground(imageBitmap);
                    }
                }
            }
        }

        // The view is removed last on every path, after any load requests above.
        container.removeView(imageView);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that no page keeps its place, so notifyDataSetChanged
        // destroys and recreates every page instead of reusing them.
        return POSITION_NONE;
    }

}
