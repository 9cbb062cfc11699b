/*
 * Shows browsed media entries as song rows with a highlighted title search and a per-row bottom
 * menu of queue actions. getFilter hands out one SongFilter, which snapshots the adapter's items
 * on its first run, filters that snapshot by title and publishes the result through setItems. Its
 * stored query drives the highlighting in getView. Rows react only to their dots icon, which opens
 * showActionMenu. Each menu action updates the application's playlist manager, and when
 * ClingConfig reports DEVICE_TYPE_SUPPORTED it also forwards the change to the player controller
 * through queueTrack or playListOnAvatar. When a search finds nothing, the empty-result message is
 * set in publishResults.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import app.mediaserver.ArtCache;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.cling.ImageLoader;
import com.quavorio.musiclife.ui.views.AnimationImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * A List Adapter is used for music list
 */
public class SongMenuAdapter extends ItemListAdapter<BrowseEntry> implements Filterable {
    /**
     * Created lazily by getFilter and reused by every later call.
     */
    private SongFilter filter;
    /**
     * Null when no search is active; set or cleared in performFiltering and read in getView to
     * pick the highlighted range.
     */
    private String searchQuery = null;
    private ArrayList<BrowseEntry> filteredItems;
    /**
     * Filled from getItems() only the first time filtering runs; every later query, and an empty
     * one, filters this same copy, so items set afterwards do not appear in search results.
     */
    private ArrayList<BrowseEntry> originalItems;
    private HarmanTextView emptyView;
    /**
     * Only the copying of originalItems inside performFiltering is done under this lock.
     */
    private final Object lock = new Object();
    /**
     * Refers to the last dialog built by showActionMenu; both listener callbacks dismiss it
     * through this field.
     */
    private ActionBottomDialog actionMenu;

	/**
	 * Glide target that sets the delivered bitmap on the view passed to setImageView, which has to
	 * be set before the load finishes.
	 */
	private class ImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
		HarmanImageView imageView;

		public void setImageView(HarmanImageView imageView) {
			this.imageView = imageView;
		}
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            LogUtils.debug("onResourceReady");
            imageView.setImageBitmap(resource);
        }

	};


    /**
     * Reads msg.obj as an AnimationImageView and a Bitmap stored under "bitmap" in the message
     * data; nothing is set unless both exist, and a non-matching obj fails at the cast.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.debug("received Message.");
            AnimationImageView imageView = (AnimationImageView) msg.obj;
            Bundle bundle = msg.getData();
            Bitmap bitmap = null;
            if (bundle != null) {
                bitmap = bundle.getParcelable("bitmap");
            }
            if (imageView != null && bitmap != null) {
                LogUtils.debug("set image to imageView.");
                imageView.setImage(bitmap);
            }
        }
    };

    public SongMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and stored as its tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_item_layout, null);
            holder = new ViewHolder();
            holder.title = (HarmanTextView) convertView.findViewById(R.id.music_item_title);
            holder.image = (HarmanImageView) convertView.findViewById(R.id.music_item_image);
            holder.artist = (HarmanTextView) convertView.findViewById(R.id.music_item_artist);
            holder.dots = (HarmanImageView) convertView.findViewById(R.id.music_item_handle_dots);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so the captured position matches the row's current content after
        // recycling.
        holder.dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionMenu(getItem(position));
            }
        });


        // No text or artwork is bound when the entry or its media item is null.
        if (getItem(position) != null && getItem(position).getMediaItem() != null) {
            String title = getItem(position).getMediaItem().getTitle();

            if (searchQuery != null && !searchQuery.isEmpty()) {
                // Lowercasing both sides with Locale.US makes the match case-insensitive; title
                // "Love Song" with query "song" gives startPos 5 and endPos 9.
                int startPos = title.toLowerCase(Locale.US).indexOf(searchQuery.toLowerCase(Locale.US));
                int endPos = startPos + searchQuery.length();

                // On a match the base text color is gray and the span colors only startPos to
                // endPos white; a miss shows the whole title in white.
                if (startPos != -1) {
                    Spannable spannable = new SpannableString(title);
                    holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorWeirdGray));
                    spannable.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.colorWhite)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.title.setText(spannable);
                } else {
                    holder.title.setText(title);
                    holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorWhite));
                }
            } else {
                holder.title.setText(title);
                holder.title.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorWhite));
            }

            String artist = getItem(position).getMediaItem().getAlbumArtist();
            holder.artist.setText(artist);

            String imageFile = null;
            Bitmap thumbnail = null;

            // The embedded thumbnail comes from the ArtCache entry's parent id and is used only if
            // no remote URI is available.
            if ((null != getItem(position).getMediaItem().getId()) && (ArtCache.get(getItem(position).getMediaItem()
                    .getId()) != null)) {
                thumbnail = AppUtils.extractEmbeddedArtwork(ArtCache.get(getItem(position).getMediaItem().getId()).getParentId());
            }

            // Prefer a remote image; fall back to the embedded artwork or the default one
            if (getItem(position).getMediaItem().getFirstResource().getImportUri() != null) {
                imageFile = getItem(position).getMediaItem().getFirstResource().getImportUri().toString();
            } else if (getItem(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
                imageFile = getItem(position).getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString();
            }
            if (imageFile != null) {
                ImageLoader.getInstance().displayImageScaled(imageFile, holder.image, 0.4f);
            } else {
				// Without a remote URI or embedded art, the default artwork is used.
				if (thumbnail == null) {
					thumbnail = UiUtils.getDefaultArtwork();
				}

				holder.image.setImageBitmap(thumbnail);
            }
        }


        // Tapping the row itself triggers nothing here; playback starts only from the dots menu.
        return convertView;
    }

    /**
     * Requests the URL from Glide as a bitmap and hands it to the supplied target.
     */
    private void loadImage(String url, com.bumptech.glide.request.target.SimpleTarget resourceTarget){
		com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(resourceTarget);

		LogUtils.debug("Glide.with loading");
	}


    public static class ViewHolder {
        public HarmanTextView title;
        public HarmanTextView artist;
        public HarmanImageView image;
        public HarmanImageView dots;
    }

    /**
     * Optional; without it, an empty result shows no message.
     */
    public void setEmptyView(HarmanTextView emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * performFiltering runs on Filter's worker thread and builds the list; publishResults runs on
     * the UI thread and applies it.
     */
    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            // The adapter's current items seed originalItems if this is the first run.
            filteredItems = getItems();
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(filteredItems);
                }
            }

            // An empty or null query drops the highlight and publishes a full copy of the
            // snapshot.
            if (charSequence == null || charSequence.length() == 0) {
                searchQuery = null;
                ArrayList<BrowseEntry> list;
                synchronized (lock) {
                    list = new ArrayList<>(originalItems);
                }
                result.values = list;
                result.count = list.size();
            } else {
                String searchString = charSequence.toString();
                searchQuery = searchString;

                ArrayList<BrowseEntry> values;
                synchronized (lock) {
                    // The snapshot is copied under the lock, and matching runs on that private
                    // copy.
                    values = new ArrayList<>(originalItems);
                }
                final int count = values.size();
                final ArrayList<BrowseEntry> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final BrowseEntry value = values.get(i);
                    final String valueText = value.getMediaItem().getTitle();
                    // Matching lowercases with the default locale and keeps titles containing the
                    // query; "bea" keeps "Beat It" and "Unbeatable".
                    if (valueText.toLowerCase().contains(searchString.toLowerCase())) {
                        newValues.add(value);
                    }
                }
                result.values = newValues;
                result.count = newValues.size();
            }
            return result;
        }

        // publish filtered results
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Replaces the adapter items with the published list; when it is empty, the no-results
            // text is set on the UI thread before the data set is invalidated.
            filteredItems = (ArrayList<BrowseEntry>) filterResults.values;
            setItems(filteredItems);
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                if (emptyView != null)
                    emptyView.setText(context.getResources().getText(R.string.search_empty_message));
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Opens a new bottom dialog for the entry; a null entry is logged and the method returns
     * without showing anything.
     */
    private void showActionMenu(final BrowseEntry entry) {
        if (entry == null) {
            LogUtils.error("contentListAdapter data is null!");
            return;
        }

        actionMenu = new ActionBottomDialog(context);
        ActionBottomDialog.ActionListener listener = new ActionBottomDialog.ActionListener() {

            @Override
            public void onActionSelected(int id) {

                // 0: play now, 1: play next, 2: add to queue, 3: replace queue
                switch (id) {
                    // The entry is inserted right after the current index (current 4 puts it at 5)
                    // and then played. When the device type is 3, play gets false and
                    // queueTrack follows with code 3.
                    case 0:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItemAt(entry,
                                MusicLifeApplication.getInstance().getPlaylistManager().getCurrentIndex()
                                        + 1);
                        // Only the supported device type takes the second branch; every other type
                        // plays the entry directly as in the simple path.
                        if(ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                        }else{
                            MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, false);
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(entry, 3);
                        }

                        break;
                    case 1:
                        // When the device type is 3, the same addition is also sent through
                        // queueTrack with code 1.
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItemNext(entry);
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(entry,
                                    1);
                        }
                        Toast.makeText(context, "Added song to play next", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    // The entry is always appended to the playlist and the toast shows for every
                    // device type; only the supported type also receives queueTrack with code 2.
                    case 2:
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().queueTrack(entry,
                                    2);
                        }
                        Toast.makeText(context, "Added song to queue", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        // The queue is cleared before addContentItem, so the entry becomes the only
                        // queued item. For device type 3, pendingPlaylistMode is assigned before the whole
                        // queue is passed to play.
                        MusicLifeApplication.getInstance().getPlaylistManager().clearAllLists();
                        MusicLifeApplication.getInstance().getPlaylistManager().addContentItem(entry, true);
                        // Other device types just make the single queued entry current with true.
                        if(ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED){
                            MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
                        }else{
                            MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry,false);
                            MusicLifeApplication.getInstance()
                                    .getPlayerController()
                                    .pendingPlaylistMode = 3;
                            // The list passed is the playlist manager's full item list, which
                            // after the clear holds only this entry.
                            MusicLifeApplication.getInstance()
                                    .getPlayerController()
                                    .playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(),
                                            true);
                        }

                        break;
                    }

                    // Reached after any id, so unknown ids simply close the dialog.
                    actionMenu.dismiss();
                }

                @Override
                public void onCancel() {
                    actionMenu.dismiss();
            }
        };
        actionMenu.init();
        actionMenu.setActionListener(listener);
        // The four titles follow the same order as the switch cases 0 to 3.
        List<String> titleList = new ArrayList<>();
        titleList.add(context.getResources().getString(R.string.play_now_action));
        titleList.add(context.getResources().getString(R.string.play_next_action));
        titleList.add(context.getResources().getString(R.string.add_to_queue_action));
        titleList.add(context.getResources().getString(R.string.replace_queue_action));
        actionMenu.setActions(titleList);
        // A title is set only when the entry has a media item.
        if (entry.getMediaItem() != null) {
            actionMenu.setTitle(entry.getMediaItem().getTitle());
        }

        actionMenu.show();
    }
}
