/*
 * Lists the selectable sources for one zone in a fixed order. Each tap sends a select-source
 * command for that zone through the sink. The checked row and the enabled state are pushed in from
 * outside, and each push rebinds every row.
 */
package app.remote.control.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.transport.CommandSink;
import app.net.transport.Commands;
import app.R;
import app.remote.control.model.SourceType;

/**
 * The sources of one zone; a tap selects that source on the receiver, and the source the receiver
 * reports is shown selected.
 */
public class SourceListAdapter extends RecyclerView.Adapter<SourceListAdapter.Holder> {
    private final LayoutInflater inflater;
    private final byte zone;
    private final CommandSink sink;
    /**
     * -1 matches no source code, so no row is marked until a reported source arrives.
     */
    private int selectedSource = -1;
    private boolean active = true;

    public SourceListAdapter(Context context, byte zone, CommandSink sink, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.zone = zone;
        this.sink = sink;
    }

    public void setSelectedSource(int source) {
        selectedSource = source;
        // The old and new selected rows are not tracked, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void setActive(boolean active) {
        this.active = active;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_source, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Rows come only from SELECTABLE, so a reported SA10/SA20 code such as 0x24 matches no
        // row, and none is marked selected.
        final SourceType source = SourceType.SELECTABLE[position];
        holder.name.setText(source.getTitle());
        holder.name.setSelected(source.getValue() == selectedSource);
        // A disabled row ignores taps, so while inactive no command is sent.
        holder.name.setEnabled(active);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only sends the command; the selected mark moves only when the receiver's
                // reply reaches setSelectedSource.
                sink.send(Commands.selectSource(zone, source.getValue()));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is the source code, which is unique within SELECTABLE.
        return SourceType.SELECTABLE[position].getValue();
    }

    @Override
    public int getItemCount() {
        return SourceType.SELECTABLE.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.source_name);
        }
    }
}
