/*
 * Keeps a fixed, ordered list of fields and the latest reported text for each, and binds them into
 * label/value rows. Callers push a value with setValue, which stores it and refreshes only that
 * field's row. Rows without a value yet show a placeholder.
 */
package app.remote.control.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.R;
import app.remote.control.Config.InfoField;

/**
 * The info panel's rows: one label and the last value the receiver reported for each field.
 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.Holder> {
    private final LayoutInflater inflater;
    private final List<InfoField> fields;
    /**
     * Keyed by field, so a new value for a field replaces the old one; it is filled only through
     * setValue.
     */
    private final Map<InfoField, String> values = new HashMap<InfoField, String>();

    public InfoAdapter(Context context, List<InfoField> fields) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is copied, so later changes to it cannot shift the row positions that
        // setValue relies on.
        this.fields = new ArrayList<InfoField>(fields);
    }

    /** Fields the panel does not list are ignored. */
    public void setValue(InfoField field, String value) {
        // The row is found by the field's first index in the list, so if a field is listed twice,
        // only its first row is refreshed here.
        int position = fields.indexOf(field);
        if (position >= 0) {
            values.put(field, value);
            notifyItemChanged(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        InfoField field = fields.get(position);
        holder.label.setText(field.getLabel());
        String value = values.get(field);
        // "---" shows until a value arrives, and also when null was stored as the value.
        holder.value.setText(value == null ? "---" : value);
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        Holder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.info_label);
            value = (TextView) itemView.findViewById(R.id.info_value);
        }
    }
}
