/*
 * Shows a flat list of DeviceFlags rows as TextViews built in code, with no layout file.
 * setDevices swaps in the whole list and redraws every row. onBindViewHolder reads the label and
 * the two flags each time a row is bound, so a row's look depends only on its current DeviceFlags.
 */
package com.quavorio.musiclife.adapter;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.model.DeviceFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * The compatible-device list: a row with enabled set is a group header (bold), a row with
 * selected set is the last device of its group (space below it).
 */
public class CompatibleDeviceAdapter extends RecyclerView.Adapter<CompatibleDeviceAdapter.DeviceHolder> {

    /**
     * Starts empty, so getItemCount is 0 before setDevices. setDevices keeps the caller's list
     * itself, not a copy, so later edits to that list show only after another notify.
     */
    private List<DeviceFlags> devices = new ArrayList<DeviceFlags>();

    public void setDevices(List<DeviceFlags> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DeviceHolder(label);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        DeviceFlags device = devices.get(position);
        // 12 dp in pixels: at density 2.0 this is 24 px, giving 12 px on top and 48 px below a
        // group's last device, or 12 px below any other row.
        int padding = (int) (12 * holder.label.getResources().getDisplayMetrics().density);
        holder.label.setText(device.getLabel());
        // The typeface is set on every bind, bold or normal, so a recycled header view does not
        // stay bold when it is reused for a device row.
        holder.label.setTypeface(null, device.isEnabled() ? Typeface.BOLD : Typeface.NORMAL);
        holder.label.setPadding(padding, padding / 2, padding, device.isSelected() ? padding * 2 : padding / 2);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView label;

        DeviceHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
