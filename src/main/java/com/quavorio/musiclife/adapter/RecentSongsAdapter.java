/*
 * Shows a list of Airable items as RecyclerView rows with subtitle, kind and service display name
 * plus an image fetched by URL through ImageLoader. setItems swaps the list and redraws all rows.
 * On a tap, an AirableMusicService is assembled from the entry at the same position in
 * AirableItem.getFavouriteAlbums(), not from the adapter's list. It is handed, with the row view
 * and position, to the registered listener if there is one.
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

public class RecentSongsAdapter extends RecyclerView.Adapter<RecentSongsAdapter.RecentSongViewHolder> {
    /**
     * Stored by reference; the adapter does not copy it, so caller changes need setItems or a
     * notify call to show.
     */
    private List<AirableItem> items;
    private Context context;
    private OnRecentSongClickListener listener;

    /**
     * Receives the row view, the AirableMusicService assembled at tap time and the tapped row's
     * adapter position.
     */
    public interface OnRecentSongClickListener {
        void onItemClick(View v, AirableMusicService item, int index);
    }

    public void setListener(OnRecentSongClickListener listener) {
        this.listener = listener;
    }
    public RecentSongsAdapter(List<AirableItem> items, Context context) {
        this.context = context;
        this.items = items;
    }

    public static class RecentSongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, artistView, serviceIdView;
        ImageView imageView;
        public RecentSongViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            artistView = (TextView) itemView.findViewById(R.id.artist_title_tv);
            serviceIdView = (TextView) itemView.findViewById(R.id.serviceid_tv);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public RecentSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("lena", "onCreateViewHolder =" + viewType);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.airable_music_service_recent_songs_item_layout, parent, false);

        return new RecentSongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecentSongViewHolder holder, final int position) {
        Log.d("lena", "onBindViewHolder =" + position);
        TextView titleView = holder.titleView;
        TextView artistView = holder.artistView;
        TextView serviceIdView = holder.serviceIdView;
        ImageView imageView = holder.imageView;
        titleView.setText(items.get(position).getSubtitle());
        artistView.setText(items.get(position).getKind());
        serviceIdView.setText(items.get(position).getServiceDisplayName());
        // An empty kind hides the artist line. The else branch is needed because a reused holder
        // may arrive with the line hidden.
        if (artistView.getText() == null || artistView.getText().equals(""))
            artistView.setVisibility(View.GONE);
        else
            artistView.setVisibility(View.VISIBLE);
        // Takes the first image only, so an item whose image list is empty makes get(0) throw.
        final String imageUrl = items.get(position).getImages().get(0).getUrl();
        Log.d("tomas", "imageUrl =" + imageUrl);
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView);
        // Set again on each bind so the listener's captured position belongs to the current row
        // content.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AirableItem thumbnailVo = new AirableItem();
                Log.d("tomas", "recent onClick  list size =" + AirableItem.getFavouriteAlbums().get(position));
                Log.d("tomas", "recent onClick position  =" + position);
                AirableMusicService item = new AirableMusicService();
                // Subtitle maps to title and category to URL. The position must also be a valid
                // index into getFavouriteAlbums(), which is a separate list from items.
                item.setTitle(AirableItem.getFavouriteAlbums().get(position).getSubtitle());
                item.setUrl(AirableItem.getFavouriteAlbums().get(position).getCategory());
                item.setId(AirableItem.getFavouriteAlbums().get(position).getIds());
                item.setImages(AirableItem.getFavouriteAlbums().get(position).getImages());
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
     * Replaces the list reference and redraws every row at once.
     */
    public void setItems(List<AirableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    /**
     * Only reached after onClick has checked listener for null.
     */
    private void dispatchItemClick(View v, AirableMusicService item, int index) {
        Log.d("tomas", "AirableMusicServicesAdapter::performOnItemClick");
        listener.onItemClick(v, item, index);
    }

}
