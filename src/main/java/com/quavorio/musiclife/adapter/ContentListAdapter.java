/*
 * Shows the entries of one browse result in a RecyclerView, in one of two modes. If any added
 * entry is a container, or the list is empty, each row is the same kind of holder, chosen from the
 * first entry: a list album row, a grid album cell or a folder row. Otherwise position 0 is an
 * album header with cover art and a play button, and the following positions are tracks.
 * onBindViewHolder picks its branch by holder class. Cover art loads through Glide into
 * ImageTarget, and the view's tag holds the request in flight so a recycled view can cancel it.
 * Taps hand the shared items list to the playlist manager and player controller, or open an album
 * fragment, or show an action sheet.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.quavorio.musiclife.ui.views.HarmanExpandableTextView;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.ItemComparator;
import com.quavorio.remotecontrolcore.ui.adapter.OptionAdapter;
import app.mediaserver.ArtCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;

public class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContentListAdapter";

    /**
     * Backing list for every row. It is kept sorted by addItem and handed as-is to the playlist
     * manager when the user plays from this list.
     */
    private List<BrowseEntry> items = new ArrayList<>();

    /**
     * Becomes true the first time a container is added, and no code here sets it back to false.
     * While it is true, rows map one-to-one onto items and there is no album header.
     */
    private boolean showHeader = false;

    private Context context;

    /**
     * Sorts items after each addItem call, so the row order follows this comparator rather than
     * the order of insertion.
     */
    private ItemComparator comparator;

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07". Values of 10 or more keep all
     * their digits: 42 stays "42" and 125 stays "125".
     */
    private String formatTwoDigits(int sencond){
       return sencond<10 ? "0"+sencond : String.valueOf(sencond);
    }

    /**
     * Gates the header play button and track row taps, which do nothing while this is null. It
     * also receives the header cover bitmap and its height.
     */
    private AlbumListener listener;

    /**
     * Holds the most recent action sheet so its own listener can dismiss it. Each showActionDialog
     * call replaces it.
     */
    private ActionBottomDialog actionPopup;

    /**
     * Returns the live list rather than a copy, so a change made by the caller shows up here, but
     * only after a notify call.
     */
    public List<BrowseEntry> getItems() {
        return items;
    }

    public BrowseEntry getItem(int position) {
        return items.get(position);
    }

    public ContentListAdapter(Context context) {
        this.context = context;
        comparator = new ItemComparator();
    }

    /**
     * Ignores viewType in the container or empty mode, because the holder class there depends only
     * on items.get(0) and a preference. The header and track mode uses viewType from
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Same condition as getItemCount, so the holder classes match the row layout that was
        // counted.
        if (showHeader || items.size() == 0) {
            // A first entry whose container has a non-empty album artist gets album rows. An empty
            // list, a missing container, or a null or "" artist falls through to folder rows.
            if (items.size() > 0
                    && getItem(0) != null
                    && getItem(0).getContainer() != null
                    && getItem(0).getContainer().getAlbumArtist() != null && !"".equalsIgnoreCase(getItem(0).getContainer().getAlbumArtist())) {
                LogUtils.debug("getAlbumArtist() is " + getItem(0).getContainer().getAlbumArtist());
            } else {
                return new FolderViewHolder(inflater.inflate(R.layout.folder_item, parent, false));
            }

            // The "ListDataShowedType" preference chooses between layouts: false gives a list row
            // and true gives a grid cell.
            if (!AppPrefs.getBooleanFromContext(this.context, "ListDataShowedType")) {
                return new AlbumViewHolder(inflater.inflate(R.layout.music_album_item_layout, parent, false));
            } else {
                return new GridAlbumViewHolder(inflater.inflate(R.layout.music_album_grid_item_layout, parent, false));
            }
        }

        // Type 1 covers every position after 0, which are the track rows.
        if (viewType == 1) {
            return new TrackViewHolder(inflater.inflate(R.layout.album_page_music_item_layout, parent, false));
        }
        // The tablet header layout has the extra name, artist and duration views that
        // AlbumHeaderViewHolder looks up only on tablets.
        if (UiUtils.isTablet()) {
            return new AlbumHeaderViewHolder(inflater.inflate(R.layout.airable_album_cover_item_tab_layout, parent, false));
        } else { //phone

            return new AlbumHeaderViewHolder(inflater.inflate(R.layout.airable_album_cover_item_layout, parent, false));
        }
    }

    /**
     * Ignores both arguments and redraws every row.
     */
    public void refreshItem(BrowseEntry browseHit, boolean y) {
        notifyDataSetChanged();
    }


    /**
     * Re-sorts and redraws the whole list on every call, because sorting can move any existing
     * item. Adding n entries one at a time therefore sorts n times.
     */
    public void addItem(BrowseEntry item) {
        // One container anywhere in the list switches the adapter into the container mode, where
        // there is no header.
        if (item.isContainer()) {
            showHeader = true;
        }
        items.add(item);
        Collections.sort(items, comparator);

        notifyDataSetChanged();
    }

    /**
     * In header mode the count is one more than the items, because position 0 is the header: 3
     * tracks give 4 rows. In container mode, 3 entries give 3 rows. An empty list gives 0 in both
     * modes.
     */
    @Override
    public int getItemCount() {
        if (showHeader || this.items.size() == 0) {
            return this.items.size();
        } else {
            return this.items != null ? this.items.size() + 1 : 0;
        }

    }


    /**
     * The view holder for header.
     */
    class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {
        //view for header
        ImageView coverView;
        /**
         * Looked up here but not set during binding.
         */
        View originMsgView;
        HarmanExpandableTextView descriptionView;
        View descriptionContainer;
        TextView languageView;
        TextView placeView;
        TextView playNowView;
        View voidView;

        //Tablet album item head
        TextView tabletAlbumNameView;
        TextView tabletDurationView;
        TextView tabletArtistView;

        public AlbumHeaderViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.airable_album_page_album_cover_iv);
            playNowView = (TextView) itemView.findViewById(R.id.airable_album_page_play_now_tv);
            descriptionContainer = itemView.findViewById(R.id.airable_album_page_description_container);
            descriptionView = (HarmanExpandableTextView) itemView.findViewById(R.id.airable_album_page_description_tv);
            originMsgView = itemView.findViewById(R.id.airable_album_page_origion_msg);
            languageView = (TextView) itemView.findViewById(R.id.airable_album_page_language_value);
            placeView = (TextView) itemView.findViewById(R.id.airable_album_page_place_value);
            voidView = itemView.findViewById(R.id.airable_album_page_void_view);
            // These three views exist only in the tablet layout, so they stay null on phones.
            // Binding touches them only when UiUtils.isTablet() is true.
            if (UiUtils.isTablet()) {
                tabletAlbumNameView = (TextView) itemView.findViewById(R.id.airable_album_page_album_cover_tablet_album_name);
                tabletArtistView = (TextView) itemView.findViewById(R.id.airable_album_page_album_cover_tablet_artist);
                tabletDurationView = (TextView) itemView.findViewById(R.id.airable_album_page_album_cover_tablet_album_duration);
            }
        }
    }

    /**
     * The view holder for track which contain song index, song name and action operations.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;
        TextView nameView;
        TextView durationView;
        View handleView;
        View rowView;
        /**
         * Hidden on the first track so that no line appears between the header and the first row.
         */
        View dividerView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.airable_album_page_item_music_index_tv);
            nameView = (TextView) itemView.findViewById(R.id.airable_album_page_item_music_name);
            durationView = (TextView) itemView.findViewById(R.id.airable_album_page_item_duration);
            handleView = itemView.findViewById(R.id.airable_album_page_item_handle_dots);
            rowView = itemView.findViewById(R.id.airable_album_page_item_view);
            dividerView = itemView.findViewById(R.id.item_divider);
        }
    }

    /**
     * Folder View Holder
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        /**
         * Shows a chevron for containers, which does nothing when tapped, and a three-dot icon for
         * items, which opens the action sheet.
         */
        public HarmanImageView actionView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            actionView = (HarmanImageView) itemView.findViewById(R.id.action_img);
        }
    }

    /***
     * The common view holder for albums
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        /**
         * Hides ViewHolder.itemView with the inner row view found by id. The album row's click
         * listener goes on this inner view, not on the root.
         */
        View itemView;
        ImageView coverView;
        TextView titleView;
        TextView artistView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.airable_music_service_album_item_view);
            titleView = (TextView) (itemView.findViewById(R.id.music_album_item_title));
            artistView = (TextView) (itemView.findViewById(R.id.music_album_item_artist));
            coverView = (ImageView) (itemView.findViewById(R.id.music_album_item_image));
        }
    }


    /***
     * The common view holder for albums in grid
     */
    public class GridAlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView titleView;
        TextView artistView;
        ImageView extraImage;
        View gridItemView;

        public GridAlbumViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) (itemView.findViewById(R.id.music_album_grid_item_title));
            artistView = (TextView) (itemView.findViewById(R.id.music_album_grid_item_artist));
            coverView = (ImageView) (itemView.findViewById(R.id.music_album_grid_item_image));

            // Cover height depends on screen width only; the screen height read here is not used.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            float spacingMargin = context.getResources().getDimension(R.dimen.content_small_horizontal_margin);
            // Small grid: three cells per screen width, less two margins. On a 1080 px wide screen
            // with a 16 px margin, that is 360 - 32 = 328 px.
            if (AppPrefs.getBooleanFromContext(context, "UseSmallGridStatus")) {
                coverView.getLayoutParams().height = (width / 3) - ((int) spacingMargin) * 2;
            } else {
                // Regular grid: a fixed height taken from the dimension resource, whatever the
                // screen width.
                float imgHeight = context.getResources().getDimension(R.dimen.airable_service_album_grid_item_image_height);
                LogUtils.debug(TAG, "album item regular grid img height:" + imgHeight);
                coverView.getLayoutParams().height = (int) imgHeight;
            }
        }
    }

    /**
     * Builds an anchored popup whose title is the entry's media item title, so that item must not
     * be null. The popup can be dismissed by tapping outside it.
     */
    private void showItemPopup(View parentView, BrowseEntry item) {
        PopupWindow popupWindow = new PopupWindow();
        View view = View.inflate(this.context, R.layout.airable_popupwindow_layout, null);
        TextView popupTitle = (TextView) view.findViewById(R.id.airable_music_service_action_popup_window_title);
        popupTitle.setText(item.getMediaItem().getTitle());

        ArrayList<String> strInfos = new ArrayList<>();
        OptionAdapter optionAdapter = new OptionAdapter(strInfos);
        optionAdapter.setOptionListener(new OptionAdapter.OptionListener() {
            @Override
            public void onOptionClick(int position, String value) {

            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.popupwindow_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(optionAdapter);
        // Measuring with 0, 0 means unspecified width and height, so the content reports its
        // natural width. That width becomes the popup's width.
        view.measure(0, 0);
        int width = view.getMeasuredWidth();
        popupWindow.setContentView(view);
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Shifts the popup 90 dp left and 20 dp up from the anchor's lower-left corner.
        popupWindow.showAsDropDown(parentView, -AppUtils.dpToPx(this.context, 90.0F), -AppUtils.dpToPx(this.context, 20.0F));
        View up = view.findViewById(R.id.popup_up_triangle);
        View down = view.findViewById(R.id.popup_down_triangle);
        // isAboveAnchor is read after showAsDropDown, because that call decides whether the popup
        // fits below the anchor. The arrow that is shown points at the anchor.
        if (popupWindow.isAboveAnchor()) {
            up.setVisibility(View.GONE);
            down.setVisibility(View.VISIBLE);
        } else {
            up.setVisibility(View.VISIBLE);
            down.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on holder class, not on viewType. Header and track rows use position - 1 for
     * items, because the header occupies position 0. Album, grid and folder rows use position
     * directly.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LogUtils.debug("onBindViewHolder start.");

        // The header describes the whole list, using items.get(0) for metadata and every item for
        // the total duration.
        if (holder instanceof AlbumHeaderViewHolder) {
            Bitmap art = null;
            // Fallback artwork is extracted by way of the cached entry's parent id. It is only
            // used when the first media item has no album art URI.
            if (items != null && items.size() > 0 && items.get(0).getMediaItem() != null
                    && ArtCache.get(items.get(0).getMediaItem().getId()) != null) {
                art = AppUtils.extractEmbeddedArtwork(ArtCache.get(items.get(0).getMediaItem().getId()).getParentId());
            }

                //tablet album item head views
                if (UiUtils.isTablet()) {
                    // Adds up the first-resource duration of each entry, skipping entries without
                    // one. Tracks of 210, 180 and 240 seconds give 630, which formatSecondsShort
                    // then renders.
                    int totalTime = 0;
                    for (BrowseEntry e : items) {
                        if (e != null && e.getMediaItem() != null && e.getMediaItem().getFirstResource() != null) {
                            String time = e.getMediaItem().getFirstResource().getDuration();
                            totalTime += AppUtils.parseTimeToSeconds(time);
                        }
                    }
                    String timeFormat = AppUtils.formatSecondsShort(totalTime);
                    // Name and artist come from the first item's media item, and are set only when
                    // both tablet views were found.
                    if (items != null && items.size() > 0) {
                        if (((AlbumHeaderViewHolder) holder).tabletAlbumNameView != null
                                && ((AlbumHeaderViewHolder) holder).tabletArtistView != null) {
                            ((AlbumHeaderViewHolder) holder).tabletAlbumNameView.setText(items.get(0).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class));
                            ((AlbumHeaderViewHolder) holder).tabletArtistView.setText(items.get(0).getMediaItem().getAlbumArtist());
                        }
                    }
                    ((AlbumHeaderViewHolder) holder).tabletDurationView.setText(timeFormat);
                }

            ((AlbumHeaderViewHolder) holder).descriptionContainer.setVisibility(View.GONE);
            ((AlbumHeaderViewHolder) holder).descriptionView.setAnimationDuration(150L);
            ((AlbumHeaderViewHolder) holder).descriptionView.setInterpolator(new OvershootInterpolator());
            ((AlbumHeaderViewHolder) holder).descriptionContainer.setOnClickListener(new View.OnClickListener() {
                // Tapping the container toggles the expandable text, which animates over 150 ms
                // with an overshoot.
                @Override
                public void onClick(View view) {
                    ((AlbumHeaderViewHolder) holder).descriptionView.toggle();
                }
            });


            //load image.
            if (items != null && items.size() > 0 && items.get(0).getMediaItem() != null
                    && items.get(0).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                // The header target gets the listener, so a Glide load also reports the bitmap and
                // its height. Header binds do not go through cancelArt, so each bind starts a new
                // target.
                ImageTarget target = new ImageTarget();
                target.bind(((AlbumHeaderViewHolder) holder).coverView, this.listener);
                loadArt(items.get(0).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
            } else {
                // Static artwork is used without Glide: the embedded art if it was found,
                // otherwise the light placeholder. The listener then hears of it right away, so
                // art is never null at that point.
                if (art != null) {
                    ((AlbumHeaderViewHolder) holder).coverView.setImageBitmap(art);
                } else {
                    art = UiUtils.getNoArtworkLight();
                    ((AlbumHeaderViewHolder) holder).coverView.setImageBitmap(art);
                }
                if (listener != null) {
                    listener.onBitmapChanged(art);
                    listener.onHeightChanged(art.getHeight());
                }
            }

            //attach listener to album item head play now button
            ((AlbumHeaderViewHolder) holder).playNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, this button does nothing. Otherwise the whole list is
                    // queued and the first item becomes current.
                    if (listener != null) {
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                        // The second argument is true unless the device type is
                        // DEVICE_TYPE_SUPPORTED. That type plays through playListOnAvatar instead,
                        // and a cast device starts a cast queue.
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(items.get(0), ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED);
                        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                            MusicLifeApplication.getInstance().getPlayerController().startCastQueue(items);
                        } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                            MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(items, true);
                        }
                    }
                }
            });

        } else if (holder instanceof TrackViewHolder) {
            // Position 1 is the first track, so position 1 maps to items.get(0) and position 4 to
            // items.get(3).
            final int trackIndex = position - 1;
            if (trackIndex == 0) {
                ((TrackViewHolder) holder).dividerView.setVisibility(View.INVISIBLE);
            } else {
                ((TrackViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }
            final BrowseEntry entry = items.get(trackIndex);
            if (((TrackViewHolder) holder).indexView != null) {
                // Shows the original track number only when it is present and non-zero; a zero or
                // missing number leaves the index blank.
                if (entry != null && entry.getMediaItem() != null
                        && entry.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class) != null
                        && entry.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class).intValue() != 0) {
                    ((TrackViewHolder) holder).indexView.setText(entry.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class).toString());
                } else {
                    ((TrackViewHolder) holder).indexView.setText("");
                }
            }
            if (entry != null && entry.getMediaItem() != null) {
                if (((TrackViewHolder) holder).nameView != null) {
                    ((TrackViewHolder) holder).nameView.setText(entry.getMediaItem().getTitle());
                }
                if (entry.getMediaItem().getFirstResource() != null) {
                    // Splits parsed seconds into minutes and seconds: 245 seconds gives 4 and 5,
                    // shown as "04:05". An hour-long track of 3725 seconds gives "62:05", because
                    // hours are not split out.
                    int minutes = AppUtils.parseTimeToSeconds(entry.getMediaItem().getFirstResource().getDuration()) / 60;
                    int seconds = AppUtils.parseTimeToSeconds(entry.getMediaItem().getFirstResource().getDuration()) % 60;
                    String time = formatTwoDigits(minutes)+":"+formatTwoDigits(seconds);
                    if (((TrackViewHolder) holder).durationView != null) {
                        ((TrackViewHolder) holder).durationView.setText(time);
                    }
                }
            }
            // A tap runs the default action with the full list and this track's index, but only
            // while a listener is set.
            if (((TrackViewHolder) holder).rowView != null) {
                ((TrackViewHolder) holder).rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            DefaultActionManager.getInstance().performDefaultAction(context, items, trackIndex);
                        }
                    }
                });
            }
            // The three-dot handle opens the action sheet for this one track.
            if (((TrackViewHolder) holder).handleView != null) {
                ((TrackViewHolder) holder).handleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showActionDialog(entry);
                    }
                });

            }
        } else if (holder instanceof GridAlbumViewHolder) {
            // No header in this mode, so position maps directly onto items.
            final BrowseEntry entry = items.get(position);
            Bitmap defaultArt = null;
            if (entry.getContainer() != null && ArtCache.get(entry.getContainer().getId()) != null) {
                defaultArt = AppUtils.extractEmbeddedArtwork(ArtCache.get(entry.getContainer().getId()).getParentId());
            }

            // With an art URI, the art is loaded through Glide. Without one, the embedded art from
            // ArtCache is used, or else the dark placeholder.
            if (entry != null && entry.getContainer() != null
                    && entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                ImageTarget target = new ImageTarget();
                // Cancels any earlier load still bound to this recycled view before starting the
                // new one. Otherwise a slow earlier load could finish later and overwrite this
                // cell with another album's cover.
                cancelArt(((GridAlbumViewHolder) holder).coverView, target);
                target.bindImage(((GridAlbumViewHolder) holder).coverView);
                loadArt(entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
            } else {
                if (defaultArt == null) {
                    defaultArt = UiUtils.getNoArtworkDark();
                }
                // Passing null clears the tag after cancelling, so the static bitmap set next is
                // not replaced by a pending load.
                cancelArt(((GridAlbumViewHolder) holder).coverView, null);
                ((GridAlbumViewHolder) holder).coverView.setImageBitmap(defaultArt);
            }

            ((GridAlbumViewHolder) holder).coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Containers open an album page. Plain items queue the whole list and make the
                    // tapped entry current.
                    if (entry.isContainer()) {
                        if (entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                            // Caches the entry under its container id, the same id passed to the
                            // fragment as "containerID".
                            ClingConfig.putCache(entry.getContainer().getId(), entry);
                            Bundle bundle = new Bundle();
                            bundle.putString("containerID", entry.getContainer().getId());
                            // The fragment tag includes the entry's string form, so each entry
                            // opens under its own tag.
                            AlbumFragment fragment = (AlbumFragment) FragmentNavigator
                                    .getInstance().openFragment(AlbumFragment.class, bundle, R.id.library, "AudioAlbumItemFragment" + String.valueOf(entry), true);
                            fragment.showAlbum(entry.getContainer().getTitle(), entry.getContainer().getAlbumArtist());
                        }
                    } else {
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                    }
                }
            });

            // Title and artist come only from the container. A grid cell built from a media item
            // gets neither.
            String title = null, artist = null;
            if (entry != null && entry.getContainer() != null) {
                if (entry.getContainer().getTitle() != null) {
                    title = entry.getContainer().getTitle();
                }
                if (entry.getContainer().getAlbumArtist() != null) {
                    artist = entry.getContainer().getAlbumArtist();
                }
            }
            if (title != null) {
                ((GridAlbumViewHolder) holder).titleView.setText(title);
            }
            // The artist is cleared when missing, so a recycled cell does not keep the previous
            // album's artist.
            if (artist != null) {
                ((GridAlbumViewHolder) holder).artistView.setText(artist);
            } else {
                ((GridAlbumViewHolder) holder).artistView.setText("");
            }

        } else if (holder instanceof AlbumViewHolder) {
            // Same art and click handling as the grid cell, but a media item entry is also
            // handled: its own art, title and ARTIST property.
            final BrowseEntry entry = items.get(position);

            if (entry != null) {
                Bitmap defaultArt = null;
                // Containers take precedence. The media item branch runs only when the container
                // is null.
                if (entry.getContainer() != null) {
                    if (entry.getContainer().getId() != null && ArtCache.get(entry.getContainer().getId()) != null) {
                        defaultArt = AppUtils.extractEmbeddedArtwork(ArtCache.get(entry.getContainer().getId()).getParentId());
                    }

                    if (entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                        ImageTarget target = new ImageTarget();
                        cancelArt(((AlbumViewHolder) holder).coverView, target);
                        target.bindImage(((AlbumViewHolder) holder).coverView);
                        loadArt(entry.getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
                    } else {
                        if (defaultArt == null) {
                            defaultArt = UiUtils.getNoArtworkDark();
                        }
                        cancelArt(((AlbumViewHolder) holder).coverView, null);
                        ((AlbumViewHolder) holder).coverView.setImageBitmap(defaultArt);
                    }
                } else if (entry.getMediaItem() != null) {
                    if (entry.getMediaItem() != null) {
                        // Embedded art for a media item is looked up under the media item's own
                        // id.
                        if (entry.getMediaItem().getId() != null && ArtCache.get(entry.getMediaItem().getId()) != null) {
                            defaultArt = AppUtils.extractEmbeddedArtwork(ArtCache.get(entry.getMediaItem().getId()).getParentId());
                        }

                        // The same cancel-then-load sequence as for containers keeps recycled rows
                        // from showing a stale cover.
                        if (entry.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                            ImageTarget target = new ImageTarget();
                            cancelArt(((AlbumViewHolder) holder).coverView, target);
                            target.bindImage(((AlbumViewHolder) holder).coverView);
                            loadArt(entry.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), target);
                        } else {
                            if (defaultArt == null) {
                                defaultArt = UiUtils.getNoArtworkDark();
                            }
                            cancelArt(((AlbumViewHolder) holder).coverView, null);
                            ((AlbumViewHolder) holder).coverView.setImageBitmap(defaultArt);
                        }
                    }
                }
            }

            // For a media item the title is set directly. Only the container case goes through the
            // title variable.
            String title = null, artist = null;
            if (entry != null) {
                if (entry.getContainer() != null) {
                    if (entry.getContainer().getTitle() != null) {
                        title = entry.getContainer().getTitle();
                    }
                    if (entry.getContainer().getAlbumArtist() != null) {
                        artist = entry.getContainer().getAlbumArtist();
                    }
                } else if (entry.getMediaItem() != null) {
                    ((AlbumViewHolder) holder).titleView.setText(entry.getMediaItem().getTitle());
                    // The artist is read only when the ARTIST property and its value are both
                    // non-null; otherwise it stays null and the view is cleared below.
                    if (null != entry.getMediaItem().getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class)
                            && entry.getMediaItem().getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class).getValue() != null) {
                        artist = entry.getMediaItem().getFirstProperty(DIDLObject.Property.UPNP.ARTIST.class).getValue().toString();
                    }
                }
            }
            if (title != null) {
                ((AlbumViewHolder) holder).titleView.setText(title);
            }
            if (artist != null) {
                ((AlbumViewHolder) holder).artistView.setText(artist);
            } else {
                ((AlbumViewHolder) holder).artistView.setText("");
            }

            ((AlbumViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same choice as the grid cell, except for the fragment tag prefix.
                    if (entry.isContainer()) {
                        if (entry != null && entry.getContainer() != null && entry.getContainer().getId() != null) {
                            ClingConfig.putCache(entry.getContainer().getId(), entry);
                            Bundle bundle = new Bundle();
                            bundle.putString("containerID", entry.getContainer().getId());
                            AlbumFragment fragment = (AlbumFragment) FragmentNavigator
                                    .getInstance().openFragment(AlbumFragment.class, bundle, R.id.library, "AlbumInerItemIFragment" + String.valueOf(entry), true);
                            fragment.showAlbum(entry.getContainer().getTitle(), entry.getContainer().getAlbumArtist());
                        }
                    } else {
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                    }
                }
            });
        } else {
            // Folder rows: any holder not matched above is cast to FolderViewHolder.
            final BrowseEntry model = items.get(position);
            if (model != null) {
                // Containers get a chevron, and its click listener is removed and made
                // non-clickable so a recycled row does not keep an item's action-sheet listener.
                if (model.isContainer() && model.getContainer() != null) {
                    ((FolderViewHolder) holder).actionView.setImageResource(R.mipmap.chevron);
                    ((FolderViewHolder) holder).actionView.setOnClickListener(null);
                    ((FolderViewHolder) holder).actionView.setClickable(false);
                    // A null title shows the unknown-name string rather than leaving the previous
                    // row's text.
                    if (model.getContainer().getTitle() != null) {
                        ((FolderViewHolder) holder).titleView.setText(model.getContainer().getTitle());
                    } else {
                        ((FolderViewHolder) holder).titleView.setText(R.string.unknow);
                    }
                } else {
                    if (model.getMediaItem() != null && model.getMediaItem().getTitle() != null) {
                        ((FolderViewHolder) holder).titleView.setText(model.getMediaItem().getTitle());
                    } else {
                        ((FolderViewHolder) holder).titleView.setText(R.string.unknow);
                    }
                    // The three-dot icon and its action sheet are set only when the context and
                    // its resources are available; otherwise the icon is cleared.
                    if (this.context != null && this.context.getResources() != null) {
                        ((FolderViewHolder) holder).actionView.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.threedots));
                        if (((FolderViewHolder) holder).actionView != null) {
                            ((FolderViewHolder) holder).actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showActionDialog(model);
                                }
                            });
                        }
                    } else {
                        ((FolderViewHolder) holder).actionView.setImageDrawable(null);
                    }
                }


                // The row tap goes on the root item view, unlike the album row, which uses its
                // inner view.
                if (((FolderViewHolder) holder).itemView != null) {
                    ((FolderViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any entry with a container id opens AlbumItemFragment2 after caching
                            // the entry under that id.
                            if (model != null && model.getContainer() != null && model.getContainer().getId() != null) {
                                ClingConfig.putCache(model.getContainer().getId(), model);
                                Bundle bundle = new Bundle();
                                bundle.putString("containerID", model.getContainer().getId());
                                AlbumItemFragment2 fragment = (AlbumItemFragment2) FragmentNavigator
                                        .getInstance().openFragment(AlbumItemFragment2.class, bundle, R.id.library, "AudioAlbumItemFragment" + String.valueOf(model), true);
                            }

                            // Non-container items with media queue the whole list and become
                            // current. Because the checks differ, a tap can both open a fragment
                            // and start playback when an entry is not a container yet carries a
                            // container with an id.
                            if (!model.isContainer() && model.getMediaItem() != null) {
                                MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(items, true);
                                MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(model, true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The listener may be set after rows are bound, because click handlers and ImageTarget read
     * the adapter's field when they run.
     */
    public void setListener(AlbumListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from the header: the cover bitmap and its pixel height whenever header art is set,
     * whether from Glide or from static artwork.
     */
    public interface AlbumListener {
        void onHeightChanged(int height);

        void onBitmapChanged(Bitmap bitmap);

        void onItemClick(View view, BrowseEntry item, final int index);
    }

    /**
     * Glide target that puts the decoded bitmap into its image view. Only header targets also
     * report to the adapter's listener.
     */
    private class ImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        ImageView imageView;

        /**
         * Used for the header, so the loaded bitmap is also reported to the listener.
         */
        public void bind(ImageView imageView, AlbumListener listener) {
            this.imageView = imageView;
            this.listener = listener;
        }

        /**
         * Used for album and grid rows, where the bitmap only fills the view and no listener is
         * called.
         */
        public void bindImage(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only acts as a switch: onResourceReady calls the adapter's current listener, not this
         * stored reference.
         */
        AlbumListener listener;

        /**
         * Runs when Glide finishes decoding. Sets the bitmap when a view is bound, then reports
         * the bitmap and its height if this target was created through bind.
         */
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
            if (null != imageView) {
                imageView.setImageBitmap(resource);
            }

            if (null != listener) {
                ContentListAdapter.this.listener.onBitmapChanged(resource);
                ContentListAdapter.this.listener.onHeightChanged(resource.getHeight());
            }
        }
    }

    /**
     * The view's tag records the target whose load is in flight. Glide.clear on that target
     * cancels the load and releases it; the new target, or null, is then stored for the next bind.
     */
    private void cancelArt(ImageView view, ImageTarget next) {
        if (view.getTag() instanceof ImageTarget) {
            com.bumptech.glide.Glide.clear((ImageTarget) view.getTag());
        }
        view.setTag(next);
    }

    /**
     * Glide.with(context) ties the request to that context's lifecycle, and asBitmap makes the
     * decoded image reach the target as a Bitmap.
     */
    private void loadArt(String url, com.bumptech.glide.request.target.SimpleTarget<Bitmap> target) {
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .asBitmap()
                .into(target);
    }

    /**
     * A null entry is logged and ignored. Otherwise a new bottom sheet offers four queue actions
     * for this entry and dismisses itself after any choice.
     */
    private void showActionDialog(final BrowseEntry entry) {

        if (entry == null) {
            LogUtils.error("contentListAdapter data is null!");
            return;
        }
        // A new dialog is built per call, and the field is replaced so the listener below
        // dismisses this dialog.
        actionPopup = new ActionBottomDialog(context);
        actionPopup.init();

        // methodId is the position of the chosen label in the data list built below, so the case
        // numbers depend on that list's order.
        ActionBottomDialog.ActionListener listener = new ActionBottomDialog.ActionListener() {

            @Override
            public void onCancel() {
                actionPopup.dismiss();
            }

            @Override
            public void onActionSelected(int methodId) {
                switch (methodId) {
                    // Play now: adds the entry to the playlist and makes it current. For cast, the
                    // whole playlist is then sent as the cast queue.
                    case 0:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                            MusicLifeApplication.getInstance().getPlayerController().startCastQueue(MusicLifeApplication.getInstance().getPlaylistManager().getItems());
                        }
                        break;
                    // Play next: inserts after the current item, then sends the same entry to the
                    // cast or the supported device with 1 as the second argument. Other device
                    // types only get the local playlist change.
                    case 1:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItemNext(entry);
                        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                            MusicLifeApplication.getInstance().getPlayerController().addItemToCast(entry, 1L);
                        }else if(ClingConfig.getDeviceType()==ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(entry, 1);
                        }
                        Toast.makeText(context, "Added song to play next", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Read before the add: a playlist of 5 items gives 4, which is passed to
                        // addItemToCast as the position.
                        int curIndex = MusicLifeApplication.getInstance().getPlaylistManager().getItemCount() - 1;
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                            MusicLifeApplication.getInstance().getPlayerController().addItemToCast(entry, (long) curIndex);
                        }else if(ClingConfig.getDeviceType()==ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(entry, 2);
                        }
                        Toast.makeText(context, "Added song to queue", Toast.LENGTH_SHORT).show();
                        break;
                    // Replace queue: clears all lists first, so the entry becomes the only item
                    // before it is made current and, for cast, sent as the new queue.
                    case 3:
                        MusicLifeApplication.getInstance().getPlaylistManager().clearAllLists();
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                            MusicLifeApplication.getInstance().getPlayerController().startCastQueue(MusicLifeApplication.getInstance().getPlaylistManager().getItems());
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every case, including unknown ids, so the sheet always closes once an
                // action is chosen.
                actionPopup.dismiss();
            }
        };

        actionPopup.setActionListener(listener);
        // The label order fixes the method ids: play now 0, play next 1, add to queue 2, replace
        // queue 3.
        List<String> data = new ArrayList<>();
        data.add(context.getResources().getString(R.string.play_now_action));
        data.add(context.getResources().getString(R.string.play_next_action));
        data.add(context.getResources().getString(R.string.add_to_queue_action));
        data.add(context.getResources().getString(R.string.replace_queue_action));
        actionPopup.setActions(data);
        // The header title is read from the entry's media item, so entry must carry one.
        actionPopup.setTitle(entry.getMediaItem().getTitle());

        // Shown only after the listener, labels and title have been set.
        actionPopup.show();
    }

    /**
     * Position 0 is always reported as the header type, even in container mode, where
     * onCreateViewHolder ignores the type and builds the same holder class for every row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;  // `0` means it is a header
        }
        return 1;      // `1` means it's an item
    }
}
