/*
 * Shows browse entries as album rows in a list, with an optional text filter that narrows the rows
 * and highlights the match in each title. getView reuses each row's holder and fills in the title
 * and artist. For art it tries the album art URI through Glide first, then an embedded-art path
 * from ArtCache, then a placeholder. A click opens an album screen for a container, or queues and
 * plays a single item. AlbumFilter runs on Android's filter worker thread. It shares filterText,
 * originalItems and lock with the adapter, and getView reads filterText to decide what to
 * highlight.
 */
package com.quavorio.musiclife.adapter;

import app.mediaserver.ArtCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.cling.ImageLoader;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.AlbumFragment;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.UiUtils;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.Locale;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * <p>Adapter to display a list of album items.</p>.
 */
public class AlbumListAdapter extends ItemListAdapter<BrowseEntry> implements Filterable {

    /**
     * Written by performFiltering and read by getView; null or empty means titles are drawn plain
     * white with no highlight.
     */
    private String filterText = null;
    private Bitmap placeholderBitmap;
    /**
     * Snapshot of the adapter's items taken on the first filter call; every later filter,
     * including an empty one, works from this copy rather than the current list.
     */
    private ArrayList<BrowseEntry> originalItems;
    /**
     * Guards copying of originalItems between the filter worker thread and other callers.
     */
    private final Object lock = new Object();
    private ArrayList<BrowseEntry> filteredItems;

    private AlbumFilter filter;

    public AlbumListAdapter(Context context) {
        super(context);

        /**
         * Use a default bitmap until the real AlbumArt is downloaded.*/
        placeholderBitmap = UiUtils.getNoArtworkDark();
    }

    /**
     * The filter is created on first request and the same instance is returned afterwards.
     */
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new AlbumFilter();
        return filter;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        AlbumItemHolder holder;
        // A new row is inflated once and its holder stored as the tag; recycled rows reuse that
        // holder instead of looking the views up again.
        if (view == null) {
            view = inflater.inflate(R.layout.music_album_item_layout, null);
            holder = new AlbumItemHolder();

            holder.title = view.findViewById(R.id.music_album_item_title);
            holder.image = view.findViewById(R.id.music_album_item_image);
            holder.artist = view.findViewById(R.id.music_album_item_artist);

            view.setTag(holder);
        } else {
            holder = (AlbumItemHolder) view.getTag();
        }
        if (getItem(position).getMediaItem() == null) {
            //do nothing
        } else {
            if (getItem(position) != null
                    && getItem(position).getMediaItem() != null) {
                String str = getItem(position).getMediaItem().getTitle();
                if (filterText != null && !filterText.isEmpty()) {
                    // Both strings are lowercased with Locale.US, so the match ignores case. For
                    // the title "Abbey Road" and filter "road", startPos is 6 and endPos 10, so
                    // the span covers "Road". endPos is only used when a match was found.
                    int startPos = str.toLowerCase(Locale.US).indexOf(filterText.toLowerCase(Locale.US));
                    int endPos = startPos + filterText.length();
                    if (startPos != -1) {
                        Spannable spannable = new SpannableString(str);
                        // The whole title turns gray and only the matched range is white, which
                        // makes the match stand out.
                        holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorWeirdGray));
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.colorWhite));

                        spannable.setSpan(colorSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.title.setText(spannable);
                    } else {
                        // The color is reset to white because a recycled row may still be gray
                        // from an earlier highlighted title.
                        holder.title.setText(str);
                        holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorWhite));
                    }
                } else {
                    holder.title.setText(str);
                    holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorWhite));
                }
            }
            holder.artist.setText(getItem(position).getMediaItem().getAlbumArtist());
            //set album art(may be get from media server or API).
            if (holder.artTarget != null) {
                com.bumptech.glide.Glide.clear(holder.artTarget);
                holder.artTarget = null;
            }
            // A remote album art URI takes priority over locally cached embedded art.
            if (getItem(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                AlbumArtTarget target = new AlbumArtTarget();
                target.setImageView(holder.image);
                holder.artTarget = target;
                loadImage(getItem(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
            } else if (ArtCache.get(getItem(position).getMediaItem().getId()) != null) {
                String localArt = "";
                if (ArtCache.get(getItem(position).getMediaItem().getId()) != null) {
                    // For cached entries, the parent id of the ArtCache record is what is handed
                    // to the embedded-art loader.
                    localArt = ArtCache.get(getItem(position).getMediaItem().getId()).getParentId();
                }
                ImageLoader.getInstance().displayEmbeddedArt(localArt, holder.image);

            } else {
                //display a default local art
                holder.image.setImageBitmap(placeholderBitmap);
            }
        }

        // A new listener is set on every bind and captures this position, so a recycled view
        // always acts on its current row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItem(position).isContainer()) {
                    if (getItem(position) != null
                            && getItem(position).getMediaItem() != null
                            && getItem(position).getMediaItem().getId() != null) {
                        // The entry is stored in ClingConfig's cache under its id, and the same id
                        // goes into the bundle as "containerID". The fragment tag is built from a
                        // fixed prefix plus ClingConfig.sharedLock.
                        ClingConfig.putCache(getItem(position).getMediaItem().getId(), getItem(position));
                        Bundle bundle = new Bundle();
                        bundle.putString("containerID", getItem(position).getMediaItem().getId());
                        AlbumFragment albumFragment =
                                (AlbumFragment) FragmentNavigator.getInstance().openFragment(AlbumFragment.class, bundle,
                                        R.id.library, "AudioAlbumItemFragment" + ClingConfig.sharedLock, true);
                        albumFragment.showAlbum(getItem(position).getMediaItem().getTitle(), getItem(position).getMediaItem().getAlbumArtist());
                    }
                } else {
                    //play song
                    MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(getItem(position), true);
                    MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(getItem(position), true);
                }
            }
        });

        return view;
    }

    /**
     * Load an image from an url.
     *
     * @param url  an image resource.
     * @param into a target.
     */
    private void loadImage(String url, com.bumptech.glide.request.target.SimpleTarget<Bitmap> into) {
        // Decodes the URL as a bitmap and hands it to the target's onResourceReady instead of
        // binding it straight to a view.
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(into);
    }

    /**
     * <p>A data holder for album item.</p>.
     */
    public static class AlbumItemHolder {
        public HarmanTextView title;
        public HarmanImageView image;
        public HarmanTextView artist;
        /**
         * The pending art request for this row, kept so the next bind can clear it.
         */
        com.bumptech.glide.request.target.SimpleTarget<Bitmap> artTarget;
    }

    /**
     * <p>A simple target </p>.
     */
    private class AlbumArtTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        /**
         * Must be set before the target is passed to Glide, because onResourceReady writes to it.
         */
        HarmanImageView imageView;

        public void setImageView(HarmanImageView view) {
            this.imageView = view;
        }


        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
            imageView.setImageBitmap(resource);
        }
    }

    private class AlbumFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence prefix) {
            Filter.FilterResults results = new Filter.FilterResults();
            // The adapter's current items are captured here; on the first call they are also
            // copied into originalItems.
            filteredItems = getItems();
            // We need to synchronize on the items list
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<BrowseEntry>(filteredItems);
                }
            }

            // An empty or null prefix clears the highlight and returns a fresh copy of the full
            // snapshot.
            if (prefix == null || prefix.length() == 0) {
                filterText = null;
                ArrayList<BrowseEntry> list;
                synchronized (lock) {
                    list = new ArrayList<BrowseEntry>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {

                /**
                 * Save the value.*/
                String prefixString = prefix.toString();
                filterText = prefixString;

                ArrayList<BrowseEntry> values;
                synchronized (lock) {
                    values = new ArrayList<BrowseEntry>(originalItems);
                }
                final int count = values.size();
                final ArrayList<BrowseEntry> newItems = new ArrayList<BrowseEntry>();
                // Keeps entries whose lowercased title contains the text anywhere, not only at the
                // start. For example, "road" keeps "Abbey Road".
                for (int i = 0; i < count; i++) {
                    final BrowseEntry value = values.get(i);
                    final String title = value.getMediaItem().getTitle().toLowerCase();
                    if (title.contains(prefixString.toLowerCase())) {
                        newItems.add(value);
                    }
                }
                results.values = newItems;
                results.count = newItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread and replaces the adapter's items with the filtered list.
            filteredItems = (ArrayList<BrowseEntry>) results.values;
            setItems(filteredItems);
            // When nothing matches, the data set is invalidated rather than refreshed.
            if (results.count > 0) {
                /**
                 * Only repopulate data if there are some results showed to the user.*/
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
