/*
 * Binds album browse entries to a RecyclerView as either list rows or grid tiles, chosen by the
 * "ListDataShowedType" preference. allItems holds the full source list. displayedItems holds what
 * is bound, and setItems caps it at 20 entries. Remote art loads through Glide. For local entries,
 * a background AlbumArtLoader reads the embedded picture and posts it back to the view;
 * boundArtEntries lets it skip views that were rebound in the meantime. AlbumSearchFilter
 * snapshots allItems on its first run, filters by title and pushes the result through setItems and
 * the listener. emptyView must be set before addItem or setItems runs, since both call it without
 * a null check.
 */
package com.quavorio.musiclife.adapter;

import app.mediaserver.ArtCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.AlbumFragment;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * <h1>AlbumRecyclerAdapter</h1>
 * RecyclerViewAdapter to load album and other data into a RecyclerView
 *
 */
public class AlbumRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	private static final String TAG = AlbumRecyclerAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Available Data
	 */
	private List<BrowseEntry> allItems;
	/**
	 * Snapshot of allItems taken on the first filter run; every later search starts from this
	 * copy.
	 */
	private ArrayList<BrowseEntry> originalItems;
	/**
	 * Threshold for trimItems; starts at 0 and is not reassigned in this class.
	 */
	int baseCount = 0;


	private final Object lock = new Object();
	private AlbumSearchFilter searchFilter;
	/**
	 * Data Passed to UI to load from
	 */
	private List<BrowseEntry> displayedItems = new ArrayList<>();
	/**
	 * Entry most recently bound to each art view
	 */
	private final Map<View, BrowseEntry> boundArtEntries = new WeakHashMap<>();
	/**
	 * A View that is displayed when there are no Library items to display
	 */
	private HarmanTextView emptyView;
	/**
	 * Setup click listener
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position comes from the tag that onBindViewHolder sets on every bind.
			int position = (int) v.getTag();
			BrowseEntry item = displayedItems.get(position);
			if (item.isContainer()) {
				if (item != null && item.getMediaItem() != null && item.getMediaItem().getId() != null) {
					ClingConfig.putCache(item.getMediaItem().getId(), item);
					Bundle bundle = new Bundle();
					bundle.putString("containerID", item.getMediaItem().getId());
					AlbumFragment albumFragment =
							(AlbumFragment) FragmentNavigator.getInstance().openFragment(AlbumFragment.class, bundle, R.id.library, "AlbumInerItemIFragment" + ClingConfig.sharedLock, true);
					albumFragment.showAlbum(item.getMediaItem().getTitle(), item.getMediaItem().getAlbumArtist());
				}
			} else {
				//play song
				MusicLifeApplication.getInstance().getPlaylistManager().addContentItems(displayedItems, true);
				MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(item, true);
			}
		}
	};
	private AlbumDataListener listener;

	public AlbumRecyclerAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Filter getFilter() {
		if (searchFilter == null) {
			searchFilter = new AlbumSearchFilter();
		}
		return searchFilter;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LogUtils.debug("onCreateViewHolder.");
		RecyclerView.ViewHolder viewHolder;
		LayoutInflater inflater;
		inflater = LayoutInflater.from(parent.getContext());
		// The layout depends only on the stored preference; the viewType argument is not read
		// here.
		if (!AppPrefs.getBooleanFromContext(context, "ListDataShowedType")) {
			View view = inflater.inflate(R.layout.music_album_item_layout, parent, false);
			viewHolder = new ListAlbumHolder(view);
		} else {
			View view = inflater.inflate(R.layout.music_album_grid_item_layout, parent, false);
			viewHolder = new GridAlbumHolder(view);
		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// The first row gets type 0 and all others type 1, so RecyclerView pools the first row's
		// holder separately.
		return position==0?0:1;
	}

	public List<BrowseEntry> getItems() {
		return displayedItems;
	}

	/**
	 * When over baseCount, removes entries from the end down to index 29, keeping 29. For example,
	 * 40 entries lose indices 39 through 29. With 29 or fewer entries the loop removes nothing,
	 * but the refresh still fires.
	 */
	public void trimItems(){
		if (displayedItems.size()>baseCount) {
			for (int i = displayedItems.size() - 1; i >= 29; i--) {
				displayedItems.remove(i);
			}
			notifyDataSetChanged();
		}
	}

	public BrowseEntry getItem(int position){
		return displayedItems.get(position);
	}

	/**
	 * Add an Item and Notify UI.
	 *
	 * @param item  data to be supplied by the adapter.
	 */
	public void addItem(BrowseEntry item) {

		// A null item is ignored, so the list and the listener stay unchanged.
		if (item == null) {
			LogUtils.debug("failed to set data item for item is null!!!");
			return;
		}
		displayedItems.add(item);
		emptyView.setVisibility(View.GONE);
		// Only the new last position is announced, so existing rows are not rebound.
		notifyItemInserted(displayedItems.size()-1);
		if (listener != null) {
			listener.onItemCountChanged(getItemCount());
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LogUtils.debug("onBindViewHolder.");
		BrowseEntry item = displayedItems.get(position);

		// The position tag is what the shared clickListener reads to find the entry.
		holder.itemView.setTag(position);
		View artView = holder instanceof GridAlbumHolder ? ((GridAlbumHolder) holder).gridArtView : ((ListAlbumHolder) holder).artView;
		// Cancels any Glide load still aimed at this view, then records the new entry so a pending
		// local art load for the old entry will not draw here.
		com.bumptech.glide.Glide.clear(artView);
		boundArtEntries.put(artView, item);

		String albumArt = null;
		String musicArtistText = null;
		String albumTitle = null;
		if (holder instanceof GridAlbumHolder) {
			if (item != null
					&& item.getMediaItem() != null
					&& item.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
				albumArt = item.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString();
				com.bumptech.glide.Glide.with(context)
						.load(albumArt)
						.placeholder(R.mipmap.noartwork_light)
						.error(R.mipmap.noartwork_light)
						.centerCrop()
						.thumbnail(0.2f)
						.into(((GridAlbumHolder) holder).gridArtView);
			} else {
				// check if item is from local media server.

				if (item.getMediaItem() != null
						&& item.getMediaItem().getId() != null
						&& ArtCache.get(item.getMediaItem().getId()) != null) {

					((GridAlbumHolder) holder).gridArtView.setImageBitmap(UiUtils.getNoArtworkLight());
					// The loader takes the entry at this position while still on the UI thread,
					// and a separate thread is started for every local-art bind.
					AlbumArtLoader artLoader = new AlbumArtLoader();
					// The loader receives a position and captures the entry at that position when
					// the position is set.
					artLoader.setPosition(position);
					artLoader.setTargetView(((GridAlbumHolder) holder).gridArtView);
					new Thread(artLoader).start();
				} else {
					((GridAlbumHolder) holder).gridArtView.setImageBitmap(UiUtils.getNoArtworkLight());
				}
			}

			if (item != null && item.getMediaItem() != null) {
				albumTitle = item.getMediaItem().getTitle();
				((GridAlbumHolder) holder).gridTitleView.setText(albumTitle);
				musicArtistText = item.getMediaItem().getAlbumArtist();
			}

			if (musicArtistText != null) {
				((GridAlbumHolder) holder).gridArtistView.setText(musicArtistText);
			} else {
				((GridAlbumHolder) holder).gridArtistView.setText("");
			}
		} else {
			if (item != null && item.getMediaItem() != null) {
				if (item.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class) != null) {
					albumArt = item.getMediaItem().getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).toString();
					com.bumptech.glide.Glide.with(context)
							.load(albumArt)
							.placeholder(R.mipmap.noartwork_light)
							.error(R.mipmap.noartwork_light)
							.centerCrop()
							.thumbnail(0.2f)
							.into(((ListAlbumHolder) holder).artView);
				} else {
					// check if item is from local media server.
					if (ArtCache.get(item.getMediaItem().getId()) != null) {
						((ListAlbumHolder) holder).artView.setImageBitmap(UiUtils.getNoArtworkLight());
						// Same local art path as the grid branch, drawn into the list row's image
						// view.
						AlbumArtLoader artLoader = new AlbumArtLoader();
						artLoader.setPosition(position);
						artLoader.setTargetView(((ListAlbumHolder) holder).artView);
						new Thread(artLoader).start();
					} else {
						((ListAlbumHolder) holder).artView.setImageBitmap(UiUtils.getNoArtworkLight());
					}
				}
			}
			if (item != null && item.getMediaItem() != null) {
				albumTitle = item.getMediaItem().getTitle();
				((ListAlbumHolder) holder).titleView.setText(albumTitle);
				musicArtistText = item.getMediaItem().getAlbumArtist();
				((ListAlbumHolder) holder).artistView.setText(musicArtistText);
			}
		}

		/**
		 * Set click listener to notify the click event.*/
		holder.itemView.setOnClickListener(clickListener);
	}

	/**
	 * Set new items and notify
	 *
	 * @param items
	 */
	public void setItems(List<BrowseEntry> items) {
		// A null list is ignored, leaving the displayed items as they were.
		if (displayedItems == null || items == null) {
			LogUtils.debug("failed to setDataItem for items is null.");
			return;
		}
		//Clear data
		displayedItems.clear();
		//add up to 20 items
		if (items.size() > 20) {
			// Only the first 20 entries are shown; 35 entries give 20 rows, while 12 give 12.
			displayedItems.addAll(items.subList(0, 20));
		} else {
			displayedItems.addAll(items);
		}
		// The empty view is shown only when no entries remain after copying.
		if (displayedItems.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
		if (listener != null) {
			listener.onItemCountChanged(getItemCount());
		}
	}

	@Override
	public int getItemCount() {
		return displayedItems.size();
	}

	/**
	 * Load an image from an url.
	 *
	 * @param url  an image resource.
	 * @param into a target.
	 */
	private void loadImage(String url, com.bumptech.glide.request.target.SimpleTarget<Bitmap> into) {
		com.bumptech.glide.Glide.with(context).load(url).asBitmap().into(into);
	}

	/**
	 * Set a view for empty text fields
	 *
	 * @param textView
	 */
	public void setEmptyView(HarmanTextView textView) {
		emptyView = textView;
	}

	/**
	 * Set a listener for data change events
	 *
	 * @param listener
	 */
	public void setListener(AlbumDataListener listener) {
		this.listener = listener;
	}

	/**
	 * Source list for the search filter; it must be set before the first search, because
	 * performFiltering copies it into originalItems.
	 */
	public void setAllItems(List<BrowseEntry> data) {
		allItems = data;
	}

	/**
	 * Views for list item
	 */
	public class ListAlbumHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		HarmanImageView artView;
		TextView artistView;
		View serviceItemView;

		public ListAlbumHolder(View view) {
			super(view);
			serviceItemView = view.findViewById(R.id.airable_music_service_album_item_view);
			titleView = (TextView) view.findViewById(R.id.music_album_item_title);
			artistView = (TextView) view.findViewById(R.id.music_album_item_artist);
			artView = (HarmanImageView) view.findViewById(R.id.music_album_item_image);
		}
	}

	/**
	 * Views for grid item
	 */
	public class GridAlbumHolder extends RecyclerView.ViewHolder {
		TextView gridTitleView;
		HarmanImageView gridArtView;
		TextView gridArtistView;

		public GridAlbumHolder(View view) {
			super(view);
			gridTitleView = (TextView) view.findViewById(R.id.music_album_grid_item_title);
			gridArtistView = (TextView) view.findViewById(R.id.music_album_grid_item_artist);
			gridArtView = (HarmanImageView) view.findViewById(R.id.music_album_grid_item_image);

			// A small grid sizes the art as screen width divided by the span count, minus the
			// margin times the span. With a width of 1080, a span of 3 and a margin of 16, the
			// height is 360 - 48 = 312 pixels. The margin is truncated to an int before
			// multiplying.
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			float margin = context.getResources().getDimension(R.dimen.content_small_horizontal_margin);
			if (AppPrefs.getBooleanFromContext(context, "UseSmallGridStatus")) {
				gridArtView.getLayoutParams().height = screenWidth
						/ context.getResources().getInteger(R.integer.grid_span_small) - (int) margin * context.getResources().getInteger(R.integer.grid_span_small);
			} else {
				// The regular grid uses a fixed height from resources instead of the screen width.
				float height = context.getResources().getDimension(R.dimen.airable_service_album_grid_item_image_height);
				LogUtils.debug(TAG,"album item regular grid img height:"+height);
				gridArtView.getLayoutParams().height = (int)height;
			}
		}
	}

	/**
	 * <p>A listener to get notified when the displayed items change.</p>.
	 */
	public interface AlbumDataListener {
		/**
		 * Called by the search filter with the full filtered list, which may be longer than the 20
		 * rows shown.
		 */
		void onItemsChanged(List<BrowseEntry> items);

		void onItemCountChanged(int count);
	}

	/**
	 * Use a runnable to load album art from a local media server.
	 */
	private class AlbumArtLoader implements Runnable {
		/**
		 * position is stored, but run only uses the entry captured from it by setPosition.
		 */
		int position = 0;
		BrowseEntry entry;
		HarmanImageView targetView;

		public void setTargetView(HarmanImageView view) {
			targetView = view;
		}

		@Override
		public void run() {
			// Runs on a worker thread, so setDataSource happens off the UI thread. The posted
			// runnable then loads the picture bytes on the UI thread and releases the retriever in
			// its finally block.
			MediaMetadataRetriever metaDataRetriver = new MediaMetadataRetriever();
			boolean posted = false;

			try {
				// The entry was captured at bind time, so later list changes do not affect it.
				if (entry != null) {
					final String path = ArtCache.get(entry.getMediaItem().getId()).getParentId();
					if (path != null) {
						metaDataRetriver.setDataSource(path);
						// post returns false when the runnable could not be queued; the retriever
						// is then released below instead.
						posted = targetView.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Draws only if the view is still bound to this exact entry
									// and the file has an embedded picture.
									if (boundArtEntries.get(targetView) == entry
											&& metaDataRetriver.getEmbeddedPicture() != null && path != null) {
										com.bumptech.glide.Glide.with(MusicLifeApplication.getAppContext())
												.load(metaDataRetriver.getEmbeddedPicture())
												.placeholder(R.mipmap.noartwork_light)
												.error(R.mipmap.noartwork_light)
												.centerCrop()
												.thumbnail(0.2f)
												.into(targetView);
									}
								} finally {
									try {
										metaDataRetriver.release();
									} catch (java.io.IOException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}
			} catch (Exception e) {
				// If extraction throws, nothing is posted and the retriever is released below.
				e.printStackTrace();
			}
			// Releases the retriever on every path where the posted runnable will not do it: no
			// entry, no path, an exception or a failed post.
			if (!posted) {
				try {
					metaDataRetriver.release();
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Must be called during bind on the UI thread, so the entry matches the row being bound.
		 */
		public void setPosition(int position) {
			this.position = position;
			this.entry = displayedItems.get(position);
		}
	}

	/**
	 * <p>A simple target </p>
	 */
	private class ListArtTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

		ImageView imageView;

		public void setImageView(ImageView view) {
			this.imageView = view;
		}

		@Override
		public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
			imageView.setImageBitmap(resource);
		}
	}

	private class AlbumSearchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			final FilterResults results = new FilterResults();
			// The snapshot is taken from allItems once; later changes to allItems do not reach it.
			if (originalItems == null) {
				//Save a copy of current items
				synchronized (lock) {
					originalItems = new ArrayList<>(allItems);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				ArrayList<BrowseEntry> list;
				synchronized (lock) {
					list = new ArrayList<BrowseEntry>(originalItems);
				}
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString();
				ArrayList<BrowseEntry> values;
				synchronized (lock) {
					values = new ArrayList<BrowseEntry>(originalItems);
				}
				final int count = values.size();
				final ArrayList<BrowseEntry> newItems = new ArrayList<BrowseEntry>();
				for (int i = 0; i < count; i++) {
					final BrowseEntry value = values.get(i);
					// The match ignores case and can fall anywhere in the title, not just at its
					// start.
					final String title = value.getMediaItem().getTitle().toLowerCase();
					if (title.contains(prefixString.toLowerCase())) {
						newItems.add(value);
					}
				}
				results.values = newItems;
				results.count = newItems.size();

			}
			// performFiltering runs on the filter worker thread, so the empty-view text is set by
			// posting to that view.
			if (results.count == 0) {
				if (emptyView != null) {
					emptyView.post(new Runnable() {
						@Override
						public void run() {
							emptyView.setText("No search results found");
						}
					});
				}
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// allItems becomes the filtered list; setItems shows at most 20 of it, while the
			// listener receives all of it. listener must be set, as it is called without a null
			// check.
			allItems = (ArrayList<BrowseEntry>) results.values;
			setItems(allItems);
			listener.onItemsChanged(allItems);
		}
	}
}
