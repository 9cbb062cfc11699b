/*
 * Shows DeviceSection entries in a RecyclerView, each drawn either as a title row or as a detail
 * row. getItemViewType turns an entry's section into an int through its ordinal, and
 * onCreateViewHolder picks a layout from that int. onBindViewHolder then fills whichever holder
 * type it receives with the entry's name.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.model.DeviceSection;

import java.util.ArrayList;
import java.util.List;

/**
 * list view text adapter class
 */
public class TextItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so changes the caller makes show up after a notify; a null list counts as
     * zero rows.
     */
    private List<DeviceSection> items;
    private List<DeviceSection> cachedItems = new ArrayList<DeviceSection>();

    private LayoutInflater inflater;

    public enum TextItemType {
        Title,
        Content
    }

    public TextItemAdapter(Context c, List<DeviceSection> items) {
        this.items = items;
        this.context = c;
        this.inflater = LayoutInflater.from(c);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only the value equal to TextItemType.Title's ordinal, 0, gets the title layout; any
        // other value, such as 1 for Content, gets the detail layout.
        if (i == TextItemType.Title.ordinal())
            return new TitleViewHolder(inflater.inflate(
                    R.layout.content_text_title_item, viewGroup, false));
        else
            return new DetailViewHolder(inflater.inflate(
                    R.layout.content_text_detail_item, viewGroup, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The section's ordinal has to line up with TextItemType's order; a section with ordinal 0
        // becomes a title row.
        return items.get(position).getSection().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DeviceSection item = items.get(position);

        // The holder's class decides which text view is filled; both kinds show the entry's name.
        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).titleText.setText(item.getName());
        } else {
            ((DetailViewHolder) viewHolder).detailText.setText(item.getName());
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TitleViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.content_text_title_tv);
        }
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView detailText;

        public DetailViewHolder(View view) {
            super(view);

            detailText = (TextView) view.findViewById(R.id.content_text_detail_tv);
        }
    }
}
