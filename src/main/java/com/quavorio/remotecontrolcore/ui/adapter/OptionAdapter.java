/*
 * Keeps its own copy of the option strings, binds each one to an item_option row, and reports taps
 * as position plus text to one listener. Both setters change state and then redraw every row, so
 * no bound row keeps a stale index or divider.
 */
package com.quavorio.remotecontrolcore.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.R;

/**
 * Rows of text options, optionally with a divider under each.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {
    /**
     * A private copy: changing the caller's list later does not change the rows until setData is
     * called.
     */
    private final List<String> data = new ArrayList<String>();
    private boolean showDivider;
    private OptionListener optionListener;

    public interface OptionListener {
        void onOptionClick(int position, String data);
    }

    public OptionAdapter() {
    }

    public OptionAdapter(List<String> options) {
        data.addAll(options);
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Replaces the whole list; a full refresh is needed because positions captured in click
     * handlers would otherwise point at old rows.
     */
    public void setData(List<String> options) {
        data.clear();
        data.addAll(options);
        notifyDataSetChanged();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(data.get(position));
        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // The position at bind time; it stays valid because every data change rebinds all rows.
        final int index = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) {
                    // Reads the text at click time, from the same list the row was bound from.
                    optionListener.onOptionClick(index, data.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final View divider;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.option_text);
            divider = itemView.findViewById(R.id.option_divider);
        }
    }
}
