/*
 * Lists browse entries as rows that each show a 1-based track number and the title of the entry's
 * media item.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.musiclife.R;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.wireme.activity.BrowseEntry;

@SuppressWarnings("ConstantConditions")
public class TrackListAdapter extends ItemListAdapter<BrowseEntry> {

    public TrackListAdapter(Context context) {
        super(context);
    }

    public static class TrackViewHolder {
        public HarmanTextView titleText;
        public HarmanTextView numberText;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        TrackViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.music_iner_item_layout, null);

            holder = new TrackViewHolder();
            holder.numberText = (HarmanTextView) rowView.findViewById(R.id.music_items_num);
            holder.titleText = (HarmanTextView) rowView.findViewById(R.id.music_inter_item_title);

            rowView.setTag(holder);
        } else {
            holder = (TrackViewHolder) rowView.getTag();
        }

        // Every entry must carry a media item, because its title is read without a null check.
        holder.titleText.setText(getItem(position).getMediaItem().getTitle());
        // The number shown comes from the row position and not from the item, so position 0 shows
        // "1".
        holder.numberText.setText(String.valueOf(position + 1));
        return rowView;
    }
}
