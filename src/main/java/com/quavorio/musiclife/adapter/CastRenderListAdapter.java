/*
 * Shows media routes as a RecyclerView list in which each row holds the route name and a check
 * icon, and reports row taps to an OnDeviceClickListener. The list comes from the constructor and
 * is refilled by setDevices. onBindViewHolder records each bound holder in holders at its position
 * and sets selectedPosition when a tap is passed on. getSelectedDeviceName then reads the name
 * back from the holder at that position. setItemsClickable toggles the rows' focusability and
 * whether taps reach the listener.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;

import java.util.ArrayList;
import java.util.List;

public class CastRenderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "CastRenderListAdapter";
    /**
     * The constructor swaps this default for the caller's own list, so setDevices later clears and
     * refills that same list object.
     */
    private List<MediaRouter.RouteInfo> devices = new ArrayList<>();
    /**
     * Holders are stored at their bound position. getSelectedDeviceName reads from this list.
     */
    List<RecyclerView.ViewHolder> holders = new ArrayList<>();
    List<String> deviceNames = new ArrayList<>();
    /**
     * Set by the row click handler to the tapped position. It starts at 0, so before any tap
     * getSelectedDeviceName reads the first row.
     */
    int selectedPosition = 0;
    /**
     * While false, taps are passed to the listener and the name views are not focusable. While
     * true, taps are ignored and the views become focusable.
     */
    private boolean itemsClickable = false;
    private Context context;
    private OnDeviceClickListener listener;

    public CastRenderListAdapter(Context context,List<MediaRouter.RouteInfo> list) {
        this.devices = list;
        this.context = context;
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public HarmanTextView nameText;
        public ImageView checkIcon;
        public View rootView;

        public DeviceViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.render_layout_render_name_tv);
            checkIcon = view.findViewById(R.id.render_layout_check_iv);
            rootView = view;
        }
    }

    /**
     * Returns the text shown in the bound view, not the RouteInfo name. It returns null when
     * holders is too short or the slot is null. For example, with selectedPosition 4 and only 3
     * holders recorded, it returns null.
     */
    public String getSelectedDeviceName(){
        if(holders.size()>selectedPosition && holders.get(selectedPosition) != null){
            DeviceViewHolder holder = (DeviceViewHolder)holders.get(selectedPosition);
            if(holder.nameText != null && holder.nameText.getText()!=null) {
                String name = holder.nameText.getText().toString();
                holder.nameText.setText(name);
                return name;
            }
        }

        return null;
    }

    /**
     * The input is copied before devices is cleared. An empty input leaves the current devices
     * unchanged, so this method never empties the list.
     */
    public void setDevices(List<MediaRouter.RouteInfo> list) {
        Log.d(TAG, " setmDeviceList. size is: " + list.size());
        List<MediaRouter.RouteInfo> tempList = new ArrayList<>();
        tempList.addAll(list);
        if (tempList.size() > 0) {
            devices.clear();
            devices.addAll(tempList);
            Log.d(TAG, " tempList size is: " + tempList.size() + " mDeviceList size is: " + devices.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_cast_render_list_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MediaRouter.RouteInfo device = devices.get(position);
        if(device != null){
            // Pads with nulls so set(position) is in range. For example, binding position 3 while
            // holders has size 1 grows it to [h0, null, null, null] before index 3 is filled.
            while (holders.size() <= position) {
                holders.add(null);
            }
            // A recycled holder may still occupy its previous slot. Clearing that slot keeps each
            // holder at no more than one index, so getSelectedDeviceName never finds a holder that
            // now shows another row.
            int oldIndex = holders.indexOf(holder);
            if (oldIndex >= 0) {
                holders.set(oldIndex, null);
            }
            holders.set(position, holder);
            final DeviceViewHolder deviceHolder = (DeviceViewHolder)holder;
            deviceHolder.nameText.setText(device.getName());
            deviceHolder.nameText.setFocusable(itemsClickable);
            deviceHolder.nameText.setFocusableInTouchMode(itemsClickable);
            deviceHolder.nameText.setKeyListener(null);
            // The check mark shows only for device types 2 or 3, and only when the current route's
            // getId() equals this device's getId().
            if((ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED || ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) && ClingConfig.getCurrentRouteInfo() != null && ClingConfig.getCurrentRouteInfo().getId().equals(device.getId())){
                deviceHolder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                deviceHolder.checkIcon.setVisibility(View.GONE);
            }
            deviceHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. selectedPosition is updated only
                    // after the listener has run.
                    if(!itemsClickable && listener != null) {
                        listener.onDeviceClick(device, position);
                        selectedPosition = position;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
       // A null list counts as zero rows.
       return devices == null?0:devices.size();
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener){
        this.listener = listener;
    }

    public interface OnDeviceClickListener{
        void onDeviceClick(MediaRouter.RouteInfo device, int position);
    }

    public void setItemsClickable(boolean clickable){
        this.itemsClickable = clickable;
        // Focusability is applied only while binding, so every row must be rebound to pick up the
        // new flag.
        notifyDataSetChanged();
    }

}
