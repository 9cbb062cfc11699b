/*
 * Lists browse entries, using an album-style row for containers and a track-style row for items.
 * Each row shows a title, an artist and artwork. Artwork comes from the entry's album-art URI
 * through Glide, or else from embedded art found via ArtCache, or else the default image. The
 * three-dot button on an item row opens a bottom menu that plays or queues the entry through the
 * application's playlist manager and player controller. The choice of calls depends on
 * ClingConfig's device type. ContentFilter narrows the rows by a case-insensitive title substring.
 * It always works from a snapshot of the items taken on its first run, and publishResults replaces
 * the adapter's items with the result.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.airable.ui.AlbumItemFragment2.TitleRightStatusListener;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

import app.mediaserver.ArtCache;

import org.fourthline.cling.support.model.DIDLObject;

public class ContentListAdapter2 extends ItemListAdapter<BrowseEntry> implements Filterable {

    private TitleRightStatusListener titleRightImgListener;
    private ContentFilter contentFilter;
    //make a copy of the origin items
    private ArrayList<BrowseEntry> allItems;
    /**
     * Holds the items read at the start of each filter pass and is then replaced by the published
     * result.
     */
    private ArrayList<BrowseEntry> filteredItems;
    /**
     * Guards the copies made from allItems, because filtering runs on a worker thread.
     */
    private final Object filterLock = new Object();

    private HarmanTextView emptyView;

    private ActionBottomDialog contextMenu;

    /**
     * True until the first row is inflated. That first row decides the empty-view visibility and
     * the title-right status, and no code in this class sets the flag back to true.
     */
    private boolean showEmptyView = true;

    public ContentListAdapter2(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {

        // Created once and then reused, so allItems stays tied to a single filter instance.
        if (contentFilter == null) {
            contentFilter = new ContentFilter();
        }

        return contentFilter;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // A null entry gets back the incoming view as it is, which may itself be null.
        if (getItem(position) == null) {
            return rowView;
        }

        ViewHolder holder;
        if (rowView == null) {
            // The row's layout is chosen from the entry shown when the row view is first created.
            // Reused views keep their existing layout and tag.
            if(getItem(position).isContainer()) {
                rowView = inflater.inflate(R.layout.music_album_item_layout, null);

                holder = new ViewHolder();
                holder.titleText = (HarmanTextView) rowView.findViewById(R.id.music_album_item_title);
                holder.albumImage = (HarmanImageView) rowView.findViewById(R.id.music_album_item_image);
                holder.artistText = (HarmanTextView) rowView.findViewById(R.id.music_album_item_artist);
                holder.handleDotsImage = (HarmanImageView) rowView.findViewById(R.id.music_item_handle_dots);

                rowView.setTag(holder);

                // Only a first row that is a container reaches here with the flag set. It asks for
                // the switch status and hides the empty view.
                if(titleRightImgListener != null && showEmptyView){
                    titleRightImgListener.onRightStatusChanged(AirableConstant.AirableTitleRightImgStatus.ShowSwitch);
                }

                if(emptyView != null && showEmptyView){
                    emptyView.setVisibility(View.GONE);
                    showEmptyView = false;
                }

            }else{
                rowView = inflater.inflate(R.layout.music_item_layout, null);

                holder = new ViewHolder();
                holder.titleText = (HarmanTextView) rowView.findViewById(R.id.music_item_title);
                holder.albumImage = (HarmanImageView) rowView.findViewById(R.id.music_item_image);
                holder.artistText = (HarmanTextView) rowView.findViewById(R.id.music_item_artist);
                holder.handleDotsImage = (HarmanImageView) rowView.findViewById(R.id.music_item_handle_dots);

                rowView.setTag(holder);

                // When the first row inflated is an item, the status is set to actions and the
                // empty view is made visible instead.
                if(titleRightImgListener != null && showEmptyView){
                    titleRightImgListener.onRightStatusChanged(AirableConstant.AirableTitleRightImgStatus.ShowActions);
                }

                if(emptyView != null && showEmptyView){
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyView = false;
                }
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Cancels any artwork load still pending for the entry this row showed before.
        if(holder.albumArtTarget != null){
            // Without this clear, a bitmap that arrives late for the old entry could overwrite the
            // artwork of the entry now bound to this reused row.
            com.bumptech.glide.Glide.clear(holder.albumArtTarget);
            holder.albumArtTarget = null;
        }

        // A media item is checked before a container. A container entry is handled only when it
        // carries no media item.
        if(getItem(position).getMediaItem() != null) {
            holder.titleText.setText(getItem(position).getMediaItem().getTitle());
            holder.artistText.setText(getItem(position).getMediaItem().getAlbumArtist());

            if(holder.handleDotsImage != null){
                // The position is captured here, but getItem(position) is read again when the
                // button is tapped.
                holder.handleDotsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showItemMenu(getItem(position));
                    }
                });
            }

            if(getItem(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null){
                AlbumArtTarget albumArtTarget = new AlbumArtTarget();
                albumArtTarget.setImageView(holder.albumImage);
                // The target is kept on the holder so that the next bind of this row can clear it.
                holder.albumArtTarget = albumArtTarget;
                loadAlbumArt(getItem(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), albumArtTarget);
            } else {
                Bitmap art = null;
                // Fallback path: if ArtCache has an entry for this item id, its parent id is
                // passed to extractEmbeddedArtwork, and a null result falls through to the default
                // artwork.
                if(getItem(position).getMediaItem().getId() != null && ArtCache.get(getItem(position).getMediaItem().getId()) != null) {
                    art = AppUtils.extractEmbeddedArtwork(ArtCache.get(getItem(position).getMediaItem().getId()).getParentId());
                }
                if(art == null) {
                    art = UiUtils.getDefaultArtwork();
                }
                holder.albumImage.setImageBitmap(art);
            }

        }else if(getItem(position).isContainer() && getItem(position).getContainer() != null){
            holder.titleText.setText(getItem(position).getContainer().getTitle());
            holder.artistText.setText(getItem(position).getContainer().getAlbumArtist());

            if(getItem(position).getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null){
                AlbumArtTarget albumArtTarget = new AlbumArtTarget();
                albumArtTarget.setImageView(holder.albumImage);
                holder.albumArtTarget = albumArtTarget;
                loadAlbumArt(getItem(position).getContainer().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString(), albumArtTarget);
            } else {
                Bitmap art = null;
                if(ArtCache.get(getItem(position).getContainer().getId()) != null) {
                    art = AppUtils.extractEmbeddedArtwork(ArtCache.get(getItem(position).getContainer().getId()).getParentId());
                }
                if(art == null) {
                    art = UiUtils.getDefaultArtwork();
                }
                holder.albumImage.setImageBitmap(art);
            }
        }

        return rowView;
    }

    public static class ViewHolder {
        public HarmanTextView titleText;
        public HarmanImageView albumImage;
        public HarmanTextView artistText;
        public HarmanImageView handleDotsImage;
        /**
         * The Glide target last started for this row. It is null when the artwork was set
         * directly.
         */
        public com.bumptech.glide.request.target.SimpleTarget<Bitmap> albumArtTarget;
    }

    public void setEmptyView(HarmanTextView empty){
        emptyView = empty;
    }

    public void setTitleRightImgListener(TitleRightStatusListener titleRightImgListener){
        this.titleRightImgListener = titleRightImgListener;
    }

    private void loadAlbumArt(final String uri, com.bumptech.glide.request.target.SimpleTarget<Bitmap> albumArtTarget) {
        // Loads the URI as a bitmap into the given target, and the target then writes it into its
        // image view.
        com.bumptech.glide.Glide.with(context).load(uri).asBitmap().into(albumArtTarget);
    }

    /**
     * Writes each delivered bitmap into the image view given by setImageView. setImageView must be
     * called before delivery, or onResourceReady(...) dereferences a null view.
     */
    private class AlbumArtTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        HarmanImageView imageView;

        public void setImageView(HarmanImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Each call builds and shows a new dialog and replaces the contextMenu field, which the
     * listener callbacks use to dismiss it.
     */
    private void showItemMenu(final BrowseEntry data) {
        // setTitle below reads data.getMediaItem().getTitle(), so a non-null data must also carry
        // an item.
        if (data == null) {
            LogUtils.error("contentListAdapter data is null!");
            return;
        }
        contextMenu = new ActionBottomDialog(context);
        contextMenu.init();
        contextMenu.setActionListener(new ActionBottomDialog.ActionListener() {
            @Override
            public void onCancel() {
                contextMenu.dismiss();
            }

            @Override
            public void onActionSelected(int action) {

                // Action numbers follow the order of the labels added below: 0 play now, 1 play
                // next, 2 add to queue, 3 replace queue.
                switch (action) {
                    case 0:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(data, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(data, true);
                        break;
                    case 1:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItemNext(data);
                        // The player controller is updated only for the cast and supported device
                        // types. For any other type, only the playlist manager is changed.
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST){
                            MusicLifeApplication.getInstance().getPlayerController().startCastQueue(MusicLifeApplication.getInstance().getPlaylistManager().getItems());
                        }
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(data, 1);
                        }
                        Toast.makeText(context, "Added song to play next", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Read before the add, so it is the last index of the old list. For
                        // example, 5 items give index 4, which is passed to addItemToCast.
                        int index = MusicLifeApplication.getInstance().getPlaylistManager().getItemCount() - 1;
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(data, true);
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST){
                            MusicLifeApplication.getInstance().getPlayerController().addItemToCast(data, (long) index);
                        } else if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(data, 2);
                        }
                        Toast.makeText(context, "Added song to queue", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // The lists are cleared first, so the playlist handed to the cast queue or
                        // to playListOnAvatar holds only this entry.
                        MusicLifeApplication.getInstance().getPlaylistManager().clearAllLists();
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(data, true);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(data, true);
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST){
                            MusicLifeApplication.getInstance().getPlayerController().startCastQueue(MusicLifeApplication.getInstance().getPlaylistManager().getItems());
                        }
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
                        }
                        break;
                    default:
                        break;
                }

                // Runs for every action, including unknown numbers that fall to default.
                contextMenu.dismiss();
            }
        });
        List<String> items = new ArrayList<String>();
        items.add(context.getResources().getString(R.string.play_now_action));
        items.add(context.getResources().getString(R.string.play_next_action));
        items.add(context.getResources().getString(R.string.add_to_queue_action));
        items.add(context.getResources().getString(R.string.replace_queue_action));
        contextMenu.setActions(items);
        contextMenu.setTitle(data.getMediaItem().getTitle());
        contextMenu.show();
    }

    @SuppressWarnings("unused")
    private class ContentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            filteredItems = getItems();

            // The snapshot is taken only on the first pass, so every later filter starts from
            // these items and not from ones set afterwards.
            if(allItems == null){
                synchronized (filterLock) {
                    allItems = new ArrayList<BrowseEntry>(filteredItems);
                }
            }

            // A null or empty prefix publishes a full copy of the snapshot, which restores every
            // item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<BrowseEntry> list;

                synchronized (filterLock) {
                    list = new ArrayList<BrowseEntry>(allItems);
                }

                results.values = list;
                results.count = list.size();

            } else {
                String prefixString = prefix.toString();

                final ArrayList<BrowseEntry> values;

                synchronized (filterLock) {
                    values = new ArrayList<BrowseEntry>(allItems);
                }

                final int count = values.size();

                final ArrayList<BrowseEntry> newValues = new ArrayList<BrowseEntry>();

                for (int i = 0; i < count; i++) {

                    BrowseEntry item = values.get(i);
                    // Containers match on the container title and other entries on the media item
                    // title. The match is a case-insensitive substring, so the prefix "lo" matches
                    // "Hello".
                    String sortName = item.isContainer() ? item.getContainer().getTitle() : item.getMediaItem().getTitle();

                    if (sortName.toLowerCase().contains(prefixString.toLowerCase())) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //noinspection unchecked
            filteredItems = (ArrayList<BrowseEntry>) results.values;
            // The published list becomes the adapter's items, so later filter passes read these,
            // while allItems still holds the snapshot.
            setItems(filteredItems);
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
