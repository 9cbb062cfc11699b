/*
 * Shows a list of Airable items as RecyclerView rows, each with subtitle, kind and service display
 * name text plus an image loaded by URL through ImageLoader. The list comes from the constructor
 * or setItems, and setItems redraws all rows. A tap on a row builds an AirableMusicService from
 * the entry at the same position in AirableItem.getFavourites(), not from the adapter's own list.
 * It passes that object, the row view and the position to the listener set by setListener, and
 * does nothing when no listener is set.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.cling.AirableItem;
import com.quavorio.musiclife.cling.ImageLoader;

import java.util.List;

public class AirableFavouriteSongsAdapter extends RecyclerView.Adapter<AirableFavouriteSongsAdapter.FavouriteSongViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes show only after setItems or
     * another notify call.
     */
    private List<AirableItem> items;
    private Context context;
    private OnSongClickListener listener;

    /**
     * Receives the row view, an AirableMusicService built at tap time, and the adapter position of
     * the tapped row.
     */
    public interface OnSongClickListener {
        void onItemClick(View v, AirableMusicService item, int index);
    }

    public void setListener(OnSongClickListener listener) {
        this.listener = listener;
    }

    public AirableFavouriteSongsAdapter(List<AirableItem> items, Context context) {
        this.context = context;
        this.items = items;
    }

    public static class FavouriteSongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, artistView, serviceIdView;
        ImageView imageView;
        public FavouriteSongViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            artistView = (TextView) itemView.findViewById(R.id.artist_title_tv);
            serviceIdView = (TextView) itemView.findViewById(R.id.serviceid_tv);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public FavouriteSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("tomas", "AirableMusicFavoriteSongsAdapter::onCreateViewHolder =" + viewType);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.airable_music_service_favourite_songs_item_layout, parent, false);

        return new FavouriteSongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FavouriteSongViewHolder holder, final int position) {
        Log.d("tomas", "AirableMusicFavoriteSongsAdapter::onBindViewHolder =" + position);
        TextView titleView = holder.titleView;
        TextView artistView = holder.artistView;
        TextView serviceIdView = holder.serviceIdView;
        ImageView imageView = holder.imageView;
        // The subtitle goes into the title field and the kind into the artist field.
        titleView.setText(items.get(position).getSubtitle());
        artistView.setText(items.get(position).getKind());
        serviceIdView.setText(items.get(position).getServiceDisplayName());
        // Collapses the artist line when the kind text is empty so the row keeps no blank gap. The
        // else branch is needed because holders are reused for other rows and may arrive with the
        // line hidden.
        if (artistView.getText() == null || artistView.getText().equals("")) {
            artistView.setVisibility(View.GONE);
        } else {
            artistView.setVisibility(View.VISIBLE);
        }
        // Only the first image is shown, so each item must carry at least one image; get(0) on an
        // empty list throws.
        final String imageUrl = items.get(position).getImages().get(0).getUrl();
        Log.d("tomas", "imageUrl =" + imageUrl);
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
        // A new listener is set on every bind so the captured position and holder match the item
        // now shown in the recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AirableItem thumbnailVo = new AirableItem();
                Log.d("tomas", "onClick  list size =" + AirableItem.getFavourites().get(position));
                Log.d("tomas", "onClick position  =" + position);
                AirableMusicService item = new AirableMusicService();
                // Title, URL, id and images are copied from the favourites entry, with subtitle
                // becoming the title and category becoming the URL. The position must be a valid
                // index into getFavourites() as well as into items.
                item.setTitle(AirableItem.getFavourites().get(position).getSubtitle());
                item.setUrl(AirableItem.getFavourites().get(position).getCategory());
                item.setId(AirableItem.getFavourites().get(position).getIds());
                item.setImages(AirableItem.getFavourites().get(position).getImages());
                if (listener != null) {
                    dispatchItemClick(holder.itemView, item, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Replaces the list and redraws every row; no finer-grained change notifications are sent.
     */
    public void setItems(List<AirableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * Only reached after onClick has checked listener for null, so listener is non-null here.
     */
    private void dispatchItemClick(View v, AirableMusicService item, int index) {
        Log.d("tomas", "AirableMusicServicesAdapter::performOnItemClick");
        listener.onItemClick(v, item, index);
    }
}
