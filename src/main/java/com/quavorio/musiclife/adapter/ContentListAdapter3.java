/*
 * Lists browse entries (UPnP containers and items from the cling content model) in a RecyclerView
 * and turns taps on them into navigation or playback. onCreateViewHolder picks one row layout for
 * the whole list from its content: a music row, a folder row, or album list or grid rows.
 * onBindViewHolder fills titles, artists and artwork, loading art URIs through Glide into a
 * BitmapImageTarget that is kept in the image view's tag, so cancelArt can cancel the request when
 * the row is rebound. Taps either cache the entry in ClingConfig and open a fragment keyed by its
 * id, or give the current list to the playlist manager and player. ContentFilter narrows the list
 * by title and writes the result back through setItems, which also reports the new count to the
 * SelectionListener.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.presenter.DefaultActionManager;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.AlbumFragment;
import com.quavorio.musiclife.airable.ui.AlbumItemFragment2;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;
import app.mediaserver.ArtCache;
import com.quavorio.remotecontrolcore.ui.adapter.OptionAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.item.MusicTrack;

public class ContentListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final String TAG = ContentListAdapter3.class.getSimpleName();
    /**
     * Set through setCategory and read only when holders are created; the value "Genre" in any
     * letter case forces folder rows.
     */
    private String category;
    /**
     * Receives the search-empty message when a filter pass ends with zero results.
     */
    private HarmanTextView emptyView;
    /**
     * Snapshot of the list taken on the first filter pass while it is still null; every later
     * filter pass, including an empty query, starts from this copy.
     */
    private ArrayList<BrowseEntry> allItems;
    /**
     * Holds the live items list at the start of each filter pass and the published result
     * afterwards.
     */
    private List<BrowseEntry> filteredItems;
    private ContentFilter contentFilter;
    /**
     * Given the item count after addItem or setItems, unless suppressCallback is set.
     */
    private SelectionListener selectionListener;
    /**
     * Guards creating and copying allItems, because Filter runs performFiltering on a worker
     * thread.
     */
    private final Object lock = new Object();
    /**
     * Newest action dialog; each showActionSheet call replaces it, and its own listener dismisses
     * it.
     */
    private ActionBottomDialog actionSheet;
    private Context context;
    /**
     * Set in onCreateViewHolder as soon as any non-container entry holds a MusicTrack; while true,
     * holders are created as music rows.
     */
    private boolean hasTrack = false;
    /**
     * The list that is shown: it backs getItemCount and binding, and setItems refills this same
     * object instead of replacing it.
     */
    private List<BrowseEntry> items = new ArrayList<>();
    /**
     * While true, addItem and setItems change the list without calling the selection listener.
     */
    private boolean suppressCallback = false;

    /**
     * The context is used for inflation, resources, preferences, Glide loads, dialogs and toasts.
     */
    public ContentListAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and then reused, so allItems and filteredItems
        // persist between queries.
        if (contentFilter == null) {
            contentFilter = new ContentFilter();
        }
        return contentFilter;
    }

    public void setSuppressCallback(boolean suppressCallback) {
        this.suppressCallback = suppressCallback;
    }

    /**
     * Returns the live list rather than a copy, so edits made through it bypass
     * notifyDataSetChanged and the selection listener.
     */
    public List<BrowseEntry> getItems() {
        return items;
    }

    /**
     * Reads from the shown list; an index outside 0..size-1 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public BrowseEntry getItem(int index) {
        return items.get(index);
    }

    // Tracks use the music row; otherwise albums get the list or grid layout and everything else a folder row.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout comes from the list contents at creation time and not from viewType or
        // position, so every holder created at the same moment has the same class.
        final LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        // Stops at the first entry that is an item rather than a container and holds a MusicTrack.
        for (BrowseEntry tempEntry : getItems()) {
            if (!tempEntry.isContainer() && tempEntry.getItem() instanceof MusicTrack) {
                hasTrack = true;
                break;
            }
        }

        // Only a non-empty list without tracks gets folder or album rows; an empty list falls
        // through to the music row.
        if (getItems().size() > 0 && !hasTrack) {
            if (category != null && category.equalsIgnoreCase("Genre")) {
                return new FolderHolder(mInflater.inflate(R.layout.folder_item, viewGroup, false));
            }
            // Only entry 0 decides. If its container has a non-empty album artist, for example
            // "Band", the list uses album rows; if it is null or "", folder rows.
            if (getItem(0).getContainer() != null && getItem(0).getContainer().getAlbumArtist() != null && !"".equalsIgnoreCase(getItem(0).getContainer().getAlbumArtist())) {
                LogUtils.debug("getAlbumArtist() is " + getItem(0).getContainer().getAlbumArtist());
                // The stored "ListDataShowedType" flag picks the layout: false gives list rows,
                // true gives grid cells.
                if (!AppPrefs.getBooleanFromContext(context, "ListDataShowedType")) {
                    return new AlbumItemHolder(mInflater.inflate(
                            R.layout.music_album_item_layout, viewGroup, false));
                } else {
                    return new AlbumGridHolder(mInflater.inflate(
                            R.layout.music_album_grid_item_layout, viewGroup, false));
                }
            } else {
                return new FolderHolder(mInflater.inflate(R.layout.folder_item, viewGroup, false));
            }
        } else {
            // Reached when a track was found or the list is empty.
            return new MusicItemHolder(mInflater.inflate(R.layout.music_item_layout, viewGroup, false));
        }
    }

    /**
     * The view is only written to when a filter pass yields no results.
     */
    public void setEmptyView(HarmanTextView textView) {
        emptyView = textView;
    }

    /**
     * A null entry is logged and dropped; otherwise the entry is appended, the whole list is
     * redrawn, and the new count is reported.
     */
    public void addItem(BrowseEntry item) {
        if (item == null) {
            LogUtils.debug("failed to set data item for item is null!!!");
            return;
        }
        items.add(item);
        notifyDataSetChanged();
        // The listener gets the size after the add; for example, the third entry added to an empty
        // list reports 3.
        if (selectionListener != null && !suppressCallback) {
            selectionListener.onItemSelected(getItemCount());
            suppressCallback = false;
        }
    }

    /**
     * Copies entries into the existing list; passing the adapter's own list from getItems would
     * leave it empty, because clear runs before addAll.
     */
    public void setItems(List<BrowseEntry> entries) {
        // A null argument leaves the current contents unchanged and sends no notification.
        if (items == null || entries == null) {
            LogUtils.debug("failed to setDataItem for items is null.");
            return;
        }
        items.clear();
        items.addAll(entries);
        notifyDataSetChanged();
        if (selectionListener != null && !suppressCallback) {
            selectionListener.onItemSelected(getItemCount());
            suppressCallback = false;
        }
    }

    /**
     * The holder's class decides the branch; each branch also sets click listeners that capture
     * this entry and position at bind time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Entries supplied through setItems can be null; addItem alone rejects them.
        final BrowseEntry entry = items.get(position);
        if (holder instanceof FolderHolder) {
            if (entry != null) {
                // Containers and non-track items show only a title; a track in a folder row also
                // gets the three-dots button that opens the action sheet.
                if ((entry.isContainer() && entry.getContainer() != null) || !(entry.getItem() instanceof MusicTrack)) {
                    // The title falls back from the container's title to the item's title to the
                    // "unknow" string resource.
                    if (entry.getContainer() != null && entry.getContainer().getTitle() != null) {
                        ((FolderHolder) holder).title.setText(entry.getContainer().getTitle());
                    } else {
                        if (entry.getItem() != null && entry.getItem().getTitle() != null) {
                            ((FolderHolder) holder).title.setText(entry.getItem().getTitle());
                        } else {
                            ((FolderHolder) holder).title.setText(R.string.unknow);
                        }
                    }
                } else {
                    if (entry.getItem() != null && entry.getItem().getTitle() != null) {
                        ((FolderHolder) holder).title.setText(entry.getItem().getTitle());
                    } else {
                        ((FolderHolder) holder).title.setText(R.string.unknow);
                    }
                    // Track rows get the three-dots drawable and the action sheet when resources
                    // are available; otherwise the drawable is cleared.
                    if (context != null && context.getResources() != null) {
                        ((FolderHolder) holder).actionImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.threedots));
                        if (((FolderHolder) holder).actionImage != null) {
                            ((FolderHolder) holder).actionImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showActionSheet(entry);
                                }
                            });
                        }
                    } else {
                        ((FolderHolder) holder).actionImage.setImageDrawable(null);
                    }
                }
                // The row tap sets navigation for anything with a container id and playback only
                // for tracks.
                if (((FolderHolder) holder).itemView != null) {
                    ((FolderHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is stored in ClingConfig under its container id before the
                            // fragment opens with that id as "containerID"; the back-stack tag
                            // appends the entry's string form, giving each entry its own tag.
                            if (entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                                ClingConfig.putCache(entry.getContainer().getId(), entry);
                                Bundle bundle = new Bundle();
                                bundle.putString("containerID", entry.getContainer().getId());
                                AlbumItemFragment2 albumItemFragment = (AlbumItemFragment2) FragmentNavigator.getInstance().openFragment(AlbumItemFragment2.class,
                                        bundle,
                                        R.id.library,
                                        "AudioAlbumItemFragment" + String.valueOf(entry), true);
                            } else {
                                // A non-container item is either played or, when it is not a
                                // MusicTrack, opened as if its item id were a container id.
                                if (!entry.isContainer() && entry.getItem() != null) {
                                    if (entry.getItem() instanceof MusicTrack) {
                                        // The whole shown list is queued, so it is the filtered
                                        // list when a filter has run, and then this entry is made
                                        // current.
                                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                                    } else {
                                        ClingConfig.putCache(entry.getItem().getId(), entry);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("containerID", entry.getItem().getId());
                                        AlbumItemFragment2 albumItemFragment = (AlbumItemFragment2) FragmentNavigator.getInstance().openFragment(AlbumItemFragment2.class,
                                                bundle,
                                                R.id.library,
                                                "AudioAlbumItemFragment" + String.valueOf(entry), true);
                                    }
                                }
                            }

                        }
                    });
                }
            }
        } else if (holder instanceof AlbumItemHolder) {
            // Embedded artwork is the fallback; it is used only when the entry has no album art
            // URI.
            Bitmap coverArt = null;
            if (entry != null) {
                if (entry.getContainer() != null) {
                    // ArtCache is looked up by the container id, and embedded artwork is extracted
                    // using the parent id of the cached object.
                    if (entry.getContainer().getId() != null && ArtCache.get(entry.getContainer().getId()) != null) {
                        coverArt = AppUtils.extractEmbeddedArtwork(
                                ArtCache.get(entry.getContainer().getId()).getParentId());
                    }
                    // An album art URI takes priority: setTarget cancels the view's previous
                    // request and then Glide loads the bitmap asynchronously.
                    if (entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                        BitmapImageTarget imageTarget = new BitmapImageTarget();
                        imageTarget.setTarget(((AlbumItemHolder) holder).image);
                        loadImage(entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), imageTarget);
                    } else {
                        // With no URI and no embedded art, the dark no-artwork bitmap is shown.
                        if (coverArt == null) {
                            coverArt = UiUtils.getNoArtworkDark();
                        }
                        // Clearing the tag cancels any pending load, so a late result from this
                        // view's previous entry cannot replace the bitmap set next.
                        cancelArt(((AlbumItemHolder) holder).image, null);
                        ((AlbumItemHolder) holder).image.setImageBitmap(coverArt);

                    }
                } else if (entry.getItem() != null) {
                    // Entries without a container use the same artwork order, keyed by the item
                    // id.
                    if (entry.getItem().getId() != null && ArtCache.get(entry.getItem().getId()) != null) {
                        coverArt = AppUtils.extractEmbeddedArtwork(
                                ArtCache.get(entry.getItem().getId()).getParentId());
                    }
                    if (entry.getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                        BitmapImageTarget imageTarget = new BitmapImageTarget();
                        imageTarget.setTarget(((AlbumItemHolder) holder).image);
                        loadImage(entry.getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), imageTarget);
                    } else {
                        if (coverArt == null) {
                            coverArt = UiUtils.getNoArtworkDark();
                        }
                        cancelArt(((AlbumItemHolder) holder).image, null);
                        ((AlbumItemHolder) holder).image.setImageBitmap(coverArt);

                    }
                }
            }
            // The artist comes from the container's album artist or from the item's first UPnP
            // ARTIST property.
            String artist = null;
            if (entry != null) {
                if (entry.getContainer() != null) {
                    if (entry.getContainer().getTitle() != null) {
                        ((AlbumItemHolder) holder).title.setText(entry.getContainer().getTitle());
                    }
                    if (entry.getContainer().getAlbumArtist() != null) {
                        artist = entry.getContainer().getAlbumArtist();
                    }
                } else if (entry.getItem() != null) {
                    ((AlbumItemHolder) holder).title.setText(entry.getItem().getTitle());
                    // Both the property and its value must be present before the value is turned
                    // into text.
                    if ((DIDLObject.Property) entry.getItem().getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class) != null && entry.getItem().getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class).getValue() != null) {
                        artist = entry.getItem().getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class).getValue().toString();
                    }
                }
            }
            // Writing "" when there is no artist keeps a recycled row from showing the previous
            // entry's artist.
            if (artist != null) {
                ((AlbumItemHolder) holder).artist.setText(artist);
            } else {
                ((AlbumItemHolder) holder).artist.setText("");
            }
            ((AlbumItemHolder) holder).albumItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A container opens AlbumFragment; any other entry queues the shown list and
                    // plays this entry.
                    if (entry.isContainer()) {
                        if (entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                            ClingConfig.putCache(entry.getContainer().getId(), entry);
                            Bundle bundle = new Bundle();
                            bundle.putString("containerID", entry.getContainer().getId());
                            AlbumFragment albumInerItemIFragment =
                                    (AlbumFragment) FragmentNavigator.getInstance().openFragment(AlbumFragment.class,
                                            bundle,
                                            R.id.library,
                                            "AlbumInerItemIFragment" + String.valueOf(entry), true);
                            // showAlbum is called on the instance returned by openFragment, right
                            // after it opens, to pass the album title and artist.
                            albumInerItemIFragment.showAlbum(entry.getContainer().getTitle(), entry.getContainer().getAlbumArtist());
                        }
                    } else {
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                    }
                }
            });
        } else if (holder instanceof AlbumGridHolder) {
            // As in the album list branch, the embedded artwork lookup runs before the URI check,
            // but here only for containers.
            Bitmap coverArt = null;
            if (entry.getContainer() != null && ArtCache.get(entry.getContainer().getId()) != null) {
                coverArt = AppUtils.extractEmbeddedArtwork(
                        ArtCache.get(entry.getContainer().getId()).getParentId());
            }
            // Only a container's album art URI is loaded; items always get embedded or placeholder
            // art.
            if (entry != null && entry.getContainer() != null &&
                    entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                BitmapImageTarget imageTarget = new BitmapImageTarget();
                imageTarget.setTarget(((AlbumGridHolder) holder).image);
                loadImage(entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), imageTarget);
            } else {
                if (coverArt == null) {
                    coverArt = UiUtils.getNoArtworkDark();
                }
                cancelArt(((AlbumGridHolder) holder).image, null);
                ((AlbumGridHolder) holder).image.setImageBitmap(coverArt);
            }
            ((AlbumGridHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In grid cells only the image takes taps; the rest of the cell has no
                    // listener.
                    if (entry.isContainer()) {
                        if (entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                            ClingConfig.putCache(entry.getContainer().getId(), entry);
                            Bundle bundle = new Bundle();
                            bundle.putString("containerID", entry.getContainer().getId());
                            // The back-stack tag prefix here is "AudioAlbumItemFragment", while
                            // the album list row uses "AlbumInerItemIFragment".
                            AlbumFragment albumInerItemIFragment =
                                    (AlbumFragment) FragmentNavigator.getInstance().openFragment(AlbumFragment.class,
                                            bundle,
                                            R.id.library,
                                            "AudioAlbumItemFragment" + String.valueOf(entry), true);
                            albumInerItemIFragment.showAlbum(entry.getContainer().getTitle(), entry.getContainer().getAlbumArtist());
                        }
                    } else {
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                    }
                }
            });
            // Grid cells read title and artist only from a container; the artist falls back to ""
            // so recycled cells are cleared.
            String artist = null;
            if (entry != null && entry.getContainer() != null) {
                if (entry.getContainer().getTitle() != null) {
                    ((AlbumGridHolder) holder).title.setText(entry.getContainer().getTitle());
                }
                if (entry.getContainer().getAlbumArtist() != null) {
                    artist = entry.getContainer().getAlbumArtist();
                }
            }

            if (artist != null) {
                ((AlbumGridHolder) holder).artist.setText(artist);
            } else {
                ((AlbumGridHolder) holder).artist.setText("");
            }
        } else if (holder instanceof MusicItemHolder) {
            // Container rows get a chevron, no image, no artist and no action sheet. Item rows get
            // the three dots and the action sheet on them. A recycled holder may have shown either.
            if (entry.isContainer()) {
                ((MusicItemHolder) holder).image.setImageDrawable(null);
                // The chevron replaces the three dots on container rows, and removing the listener
                // stops a recycled row from opening the action sheet.
                if (entry.getContainer() != null) {
                    ((MusicItemHolder) holder).title.setText(entry.getContainer().getTitle());
                }
                ((MusicItemHolder) holder).artist.setText("");
                ((MusicItemHolder) holder).dotsImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.chevron));
                ((MusicItemHolder) holder).dotsImage.setOnClickListener(null);
                ((MusicItemHolder) holder).dotsImage.setClickable(false);
            } else if (entry.getItem() != null) {
                ((MusicItemHolder) holder).title.setText(entry.getItem().getTitle());
                ((MusicItemHolder) holder).artist.setText(entry.getItem().getAlbumArtist());
                // Item rows get the three dots and a listener that opens the action sheet for this
                // entry.
                if (((MusicItemHolder) holder).dotsImage != null) {
                    ((MusicItemHolder) holder).dotsImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.threedots));
                    ((MusicItemHolder) holder).dotsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionSheet(entry);
                        }
                    });
                }
                // Here ArtCache is consulted only when there is no URI, unlike the album branches,
                // which look it up first.
                if (entry.getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                    BitmapImageTarget imageTarget = new BitmapImageTarget();
                    imageTarget.setTarget(((MusicItemHolder) holder).image);
                    loadImage(entry.getItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), imageTarget);
                } else {
                    Bitmap coverArt = null;
                    if (entry.getItem().getId() != null && ArtCache.get(entry.getItem().getId()) != null) {
                        coverArt = AppUtils.extractEmbeddedArtwork(
                                ArtCache.get(entry.getItem().getId()).getParentId());
                    }
                    if (coverArt == null) {
                        coverArt = UiUtils.getNoArtworkDark();
                    }
                    // The pending Glide load is cancelled before the static bitmap is set, so a
                    // late result cannot overwrite it.
                    cancelArt(((MusicItemHolder) holder).image, null);
                    ((MusicItemHolder) holder).image.setImageBitmap(coverArt);
                }
            }
            // A container id opens AlbumItemFragment2. Non-container items go to
            // DefaultActionManager with the full list and the bound position.
            if (((MusicItemHolder) holder).itemView != null) {
                ((MusicItemHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same tap may both open a fragment and run the default action only if
                        // an entry has a container id and is not a container.
                        if (entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                            ClingConfig.putCache(entry.getContainer().getId(), entry);
                            Bundle bundle = new Bundle();
                            bundle.putString("containerID", entry.getContainer().getId());
                            AlbumItemFragment2 albumItemFragment = (AlbumItemFragment2) FragmentNavigator.getInstance().openFragment(AlbumItemFragment2.class,
                                    bundle,
                                    R.id.library,
                                    "AudioAlbumItemFragment" + String.valueOf(entry), true);
                        }
                        if (!entry.isContainer() && entry.getItem() != null) {
                            // position is the value captured at bind time; notifyDataSetChanged
                            // rebinds rows, so it follows list changes made through the adapter.
                            DefaultActionManager.getInstance().performDefaultAction(context, items, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Read only when holders are created, so it must be set before the list is first laid out to
     * affect the row type.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Each image view's tag holds its current BitmapImageTarget; clearing that target through
     * Glide cancels its request, and the new tag (the next target or null) replaces it.
     */
    private void cancelArt(ImageView view, BitmapImageTarget next) {
        if (view.getTag() instanceof BitmapImageTarget) {
            com.bumptech.glide.Glide.clear((BitmapImageTarget) view.getTag());
        }
        view.setTag(next);
    }

    /**
     * Uses Glide's with(context).load(url).asBitmap().into(target) chain; the request delivers a
     * decoded Bitmap to the target.
     */
    private void loadImage(String url, SimpleTarget<Bitmap> target) {
        com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(target);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a popup with the entry's title and an option list, sizes it to its measured width,
     * and shows it offset from the anchor.
     */
    private void showContextPopup(View v, BrowseEntry entry) {
        PopupWindow popupWindow = new PopupWindow();
        View view = View.inflate(context, R.layout.airable_popupwindow_layout, null);

        TextView contentTitle = (TextView) view.findViewById(R.id.airable_music_service_action_popup_window_title);
        // entry.getItem() must be non-null here, or reading the title fails.
        contentTitle.setText(entry.getItem().getTitle());

        List<String> list = new ArrayList<String>();
        OptionAdapter convertAdapter = new OptionAdapter(list);
        convertAdapter.setOptionListener(new OptionAdapter.OptionListener() {
            @Override
            public void onOptionClick(int index, String text) {
            }
        });
        RecyclerView mPopRecyclerView = (RecyclerView) view.findViewById(R.id.popupwindow_content);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mPopRecyclerView.setLayoutManager(layoutmanager);
        mPopRecyclerView.setAdapter(convertAdapter);

        // The content is measured with no size limit, so getMeasuredWidth gives its natural width
        // for the popup.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = view.getMeasuredWidth();
        popupWindow.setContentView(view);
        popupWindow.setWidth(w);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The popup is shifted 90 dp left and 20 dp up from the anchor's lower-left corner, with
        // both values converted to pixels for this screen.
        popupWindow.showAsDropDown(v, -AppUtils.dpToPx(context, 90.0F), -AppUtils.dpToPx(context, 20.0F));

        // isAboveAnchor reports whether the window was placed above the anchor for lack of room
        // below; the down triangle shows then, and the up triangle otherwise.
        View upTriangle = view.findViewById(R.id.popup_up_triangle);
        View downTriangle = view.findViewById(R.id.popup_down_triangle);
        upTriangle.setVisibility(popupWindow.isAboveAnchor() ? View.GONE : View.VISIBLE);
        downTriangle.setVisibility(popupWindow.isAboveAnchor() ? View.VISIBLE : View.GONE);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * A new dialog is built for every call. Both callers pass entries whose item is non-null,
     * which the title lookup below needs.
     */
    private void showActionSheet(final BrowseEntry entry) {
        if (entry == null) {
            LogUtils.warn("contentListAdapter data is null!");
            return;
        }
        actionSheet = new ActionBottomDialog(context);
        actionSheet.init();
        actionSheet.setActionListener(new ActionBottomDialog.ActionListener() {
            @Override
            public void onCancel() {
                actionSheet.dismiss();
            }

            @Override
            public void onActionSelected(int index) {
                // Indexes follow the order of the labels added below: play now, play next, add to
                // queue, replace queue.
                switch (index) {
                    // Play now adds the entry to the queue and makes it the current item.
                    case 0:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                        break;
                    case 1:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItemNext(entry);
                        Toast.makeText(context, "Added song to play next", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        Toast.makeText(context, "Added song to queue", Toast.LENGTH_SHORT).show();
                        break;
                    // Replace queue clears all playlist manager lists first, so the entry is added
                    // to an empty queue and then played.
                    case 3:
                        MusicLifeApplication.getInstance().getPlaylistManager().clearAllLists();
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                        break;
                    default:
                        break;
                }
                // The dialog closes after any index, including an unknown one.
                actionSheet.dismiss();
            }
        });
        // Changing the order of these labels changes which action each index in the switch
        // performs.
        List<String> list = new ArrayList<String>();
        list.add(context.getResources().getString(R.string.play_now_action));
        list.add(context.getResources().getString(R.string.play_next_action));
        list.add(context.getResources().getString(R.string.add_to_queue_action));
        list.add(context.getResources().getString(R.string.replace_queue_action));

        actionSheet.setActions(list);
        actionSheet.setTitle(entry.getItem().getTitle());
        actionSheet.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 has its own view type, so RecyclerView recycles the first row's holder in a
        // separate pool from the others.
        return (position == 0) ? 0 : 1;
    }

    public static interface OnItemClickListener {
        void onItemClick(View v, BrowseEntry data, int position);
    }

    /**
     * Called with the adapter's item count after addItem or setItems.
     */
    public static interface SelectionListener {
        void onItemSelected(int size);
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread.
     */
    private class ContentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // On the first pass the live list becomes the allItems snapshot, so the snapshot holds
            // whatever was shown before any filtering.
            filteredItems = getItems();
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<BrowseEntry>(filteredItems);
                }
            }
            // A null or empty query restores a copy of the full snapshot.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<BrowseEntry> list;
                synchronized (lock) {
                    list = new ArrayList<BrowseEntry>(allItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matches are case-insensitive substrings of the title; for example, "lov" keeps
                // "Love Song" and "Glove".
                String prefixString = constraint.toString();
                final ArrayList<BrowseEntry> values;
                synchronized (lock) {
                    // The snapshot is copied under the lock and then scanned without holding it.
                    values = new ArrayList<BrowseEntry>(allItems);
                }
                final int count = values.size();
                final ArrayList<BrowseEntry> newValues = new ArrayList<BrowseEntry>();
                for (int i = 0; i < count; i++) {
                    BrowseEntry entry = values.get(i);
                    // Null entries, and containers or items whose model object is null, are
                    // dropped from the result.
                    if (entry != null) {
                        if (entry.isContainer()) {
                            if (entry.getContainer() != null && entry.getContainer().getTitle().toLowerCase().contains(prefixString.toLowerCase())) {
                                newValues.add(entry);
                            }
                        } else {
                            if (entry.getItem() != null && entry.getItem().getTitle().toLowerCase().contains(prefixString.toLowerCase())) {
                                newValues.add(entry);
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // setItems copies the result into the shown list, redraws it and reports the count to
            // the listener unless suppressed.
            filteredItems = (ArrayList<BrowseEntry>) results.values;
            setItems(filteredItems);
            // Only a zero-result pass writes the search-empty message; other passes leave the
            // empty view's text unchanged.
            if (results.count == 0 && emptyView != null) {
                emptyView.setText(context.getResources().getText(R.string.search_empty_message));
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Folder rows hold a title and an action image, looked up by id in folder_item.
     */
    public static class FolderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public HarmanImageView actionImage;

        public FolderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            actionImage = (HarmanImageView) view.findViewById(R.id.action_img);
        }
    }

    /**
     * Views come from music_item_layout; binding sets the tap listener on itemView.
     */
    public static class MusicItemHolder extends RecyclerView.ViewHolder {
        public HarmanTextView title;
        public HarmanImageView image;
        public HarmanTextView artist;
        public HarmanImageView dotsImage;
        public RelativeLayout albumItemView;

        public MusicItemHolder(View v) {
            super(v);
            albumItemView = (RelativeLayout) v.findViewById(R.id.airable_music_service_album_item_view);
            title = (HarmanTextView) v.findViewById(R.id.music_item_title);
            image = (HarmanImageView) v.findViewById(R.id.music_item_image);
            artist = (HarmanTextView) v.findViewById(R.id.music_item_artist);
            dotsImage = (HarmanImageView) v.findViewById(R.id.music_item_handle_dots);
        }
    }

    /**
     * Album list rows take taps on albumItemView rather than on itemView.
     */
    public class AlbumItemHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;
        ImageView image;
        View albumItemView;

        public AlbumItemHolder(View v) {
            super(v);
            albumItemView = v.findViewById(R.id.airable_music_service_album_item_view);
            title = (TextView) v.findViewById(R.id.music_album_item_title);
            artist = (TextView) v.findViewById(R.id.music_album_item_artist);
            image = (ImageView) v.findViewById(R.id.music_album_item_image);
        }
    }

    /**
     * Non-static because the constructor reads the adapter's context to size the image.
     */
    public class AlbumGridHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;
        ImageView image;
        ImageView overlay;
        View container;

        public AlbumGridHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.music_album_grid_item_title);
            artist = (TextView) view.findViewById(R.id.music_album_grid_item_artist);
            image = (ImageView) view.findViewById(R.id.music_album_grid_item_image);
            // Only the screen width is used below to size the image.
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            int gridImgHeight = metric.heightPixels;
            int gridImgWidth = metric.widthPixels;
            float gridHorizontalSpace = context.getResources().getDimension(R.dimen.content_small_horizontal_margin);
            // Small grid: fit the image to the span width; otherwise use the fixed regular height.
            if (AppPrefs.getBooleanFromContext(context, "UseSmallGridStatus")) {
                // The int cast applies to the margin before doubling. For example, width 1080 px,
                // span 3 and margin 16.5 px give 1080 / 3 - 16 * 2 = 328 px.
                image.getLayoutParams().height = gridImgWidth / context.getResources().getInteger(R.integer.grid_span_small) - (int) gridHorizontalSpace * 2;
            } else {
                // A regular grid uses the fixed dimension, truncated to whole pixels.
                float imgHeight = context.getResources().getDimension(R.dimen.airable_service_album_grid_item_image_height);
                LogUtils.debug(TAG, "album item regular grid img height:" + imgHeight);
                // The height is set once, in the constructor, so a later preference change reaches
                // only newly created holders.
                image.getLayoutParams().height = (int) imgHeight;
            }

        }
    }

    // Sets the loaded bitmap on the bound image view.
    private class BitmapImageTarget extends SimpleTarget<Bitmap> {
        /**
         * Assigned by setTarget; onResourceReady writes to it.
         */
        ImageView targetView;

        public BitmapImageTarget() {
            super();
        }

        /**
         * Must be called before loadImage: cancelArt cancels the view's earlier target and stores
         * this one as the tag, so the next cancelArt on this view cancels this load.
         */
        public void setTarget(ImageView view) {
            cancelArt(view, this);
            targetView = view;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
            // Runs only for requests that were not cancelled through cancelArt, so it writes the
            // bitmap for the entry the view currently shows.
            targetView.setImageBitmap(resource);
        }
    }
}
