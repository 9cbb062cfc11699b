/*
 * Lists discovered UPnP devices in a RecyclerView, each row showing the device's display string, a
 * fixed UPnP logo and an eye icon. On every bind the adapter fetches a map from friendly name to a
 * boolean string via AppUtils.getThirdPartyUpnpSourceMap(). That map, together with the hidden
 * flag, decides whether the row is shown and which eye icon it carries. Taps on the name and on
 * the eye go to separate listener methods with the device and position. setDevices replaces the
 * list and redraws, while setHidden changes the mode without redrawing.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.util.AppUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class UpnpSourceListAdapter extends RecyclerView.Adapter<UpnpSourceListAdapter.UpnpViewHolder> {
    private List<Device> devices;
    private Context context;
    private UpnpItemClickListener listener;
    /**
     * When true, every device row is shown so each can be toggled; when false, only devices marked
     * true in the map are shown.
     */
    Boolean hidden = false;
    /**
     * Only stores the flag; rows change on the next rebind, for example through setDevices or
     * notifyDataSetChanged.
     */
    public void setHidden(Boolean isHidden) {
        hidden = isHidden;
    }




    public UpnpSourceListAdapter(List<Device> devices, Context context) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * onLabelClick fires for a tap on the name text and onEyeClick for a tap on the eye icon. Both
     * receive the row view, the device and its bind-time position.
     */
    public interface UpnpItemClickListener {
        void onLabelClick(View v, Device item, int index);

        void onEyeClick(View v, Device item, int index);
    }

    public void setListener(UpnpItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public UpnpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("tomas", "AirableMusicFavoriteSongsAdapter::onCreateViewHolder =" + viewType);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.airable_music_service_upnp_item_layout, parent, false);

        return new UpnpViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final UpnpViewHolder holder, final int position) {
        Log.d("tomas", "UpnpSourceListAdapter::onItemFavoriteClick::onBindViewHolder =" + position);
        Log.d("tomas", "UpnpSourceListAdapter::onItemFavoriteClick::onBindViewHolder itemData size  =" + devices.size());
        LinkedHashMap<String, String> acceptedServiceProviderList = new LinkedHashMap<>();
        // Read again on every bind, so changes to the stored map show up as rows are rebound.
        acceptedServiceProviderList = AppUtils.getThirdPartyUpnpSourceMap();
        // The accepted check looks up the device's friendly name. Boolean.parseBoolean yields true
        // only for "true" in any letter case, so a device missing from the map counts as not
        // accepted.
        final Device itemData = devices.get(position);
        holder.name.setText(devices.get(position).getDisplayString());
        Log.d("tomas", "onItemFavoriteClick::inside MediaServer");
        Log.d("tomas", "onItemFavoriteClick::itemData.getTitle()" + devices.get(position).getDetails().getFriendlyName());
        Log.d("tomas", "onItemFavoriteClick::inside MediaServer itemData.getFriendlyName()" + devices.get(position).getDetails().getFriendlyName());
        Log.d("tomas", "onItemFavoriteClick::inside MediaServer  ishidden =" + hidden);
        Log.d("tomas", "onItemFavoriteClick::inside MediaServer iserviceProviderList.get boolean =" + Boolean.parseBoolean(acceptedServiceProviderList.get(devices.get(position).getDetails().getFriendlyName())));

        // The eye icon shows whether the source is accepted; rows that are neither accepted nor shown in hidden mode collapse
        if (hidden && Boolean.parseBoolean(acceptedServiceProviderList.get(devices.get(position).getDetails().getFriendlyName()))) {
            holder.itemView.setVisibility(View.VISIBLE);
            // Full-width, wrap-content params are restored in every visible branch because a
            // recycled holder may have been collapsed to 0 by 0 for a hidden row.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An accepted device gets the eye-slash icon in both modes; a non-accepted one, shown
            // only in hidden mode, gets the open eye.
            Drawable drawable = context.getResources().getDrawable(R.mipmap.eyeslashfill);
            holder.eyeIcon.setImageDrawable(drawable);
        } else if (hidden && !Boolean.parseBoolean(acceptedServiceProviderList.get(devices.get(position).getDetails().getFriendlyName()))) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Drawable drawable = context.getResources().getDrawable(R.mipmap.eyefill);
            holder.eyeIcon.setImageDrawable(drawable);
        } else if (!hidden && Boolean.parseBoolean(acceptedServiceProviderList.get(devices.get(position).getDetails().getFriendlyName()))) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Drawable drawable = context.getResources().getDrawable(R.mipmap.eyeslashfill);
            holder.eyeIcon.setImageDrawable(drawable);

        } else if (!hidden && !Boolean.parseBoolean(acceptedServiceProviderList.get(devices.get(position).getDetails().getFriendlyName()))) {
            Log.d("tomas", "onItemFavoriteClick::mediaserver remove row");
            // The row is both set GONE and given 0 by 0 layout params so it takes no space in the
            // list.
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
        // Every row uses the same bundled UPnP logo, whatever the device.
        holder.logo.setImageDrawable(context.getResources().getDrawable(R.mipmap.upnp_service_logo));
        // Both click listeners are replaced on each bind so the captured device and position match
        // this row. The position is the one at bind time.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Log.d("tomas", "onItemFavoriteClick::label click");
                    dispatchLabelClick(holder.itemView, itemData, position);

                }
            }
        });
        holder.eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Log.d("tomas", "onItemFavoriteClick::label click eyeslash::" + position);
                    dispatchEyeClick(holder.itemView, itemData, position);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every device, including rows collapsed to zero size, so adapter positions line up
        // with indices in devices.
        return devices.size();
    }

    public static class UpnpViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView logo;
        ImageView eyeIcon;
        boolean flag;

        public UpnpViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.common_item_name);
            logo = (ImageView) itemView.findViewById(R.id.airable_music_service_icon);
            eyeIcon = (ImageView) itemView.findViewById(R.id.eyeslash_iv);

        }
    }

    /**
     * Replaces the list by reference and rebinds every row, which also reapplies the current
     * hidden mode.
     */
    public void setDevices(List<Device> devices) {
        Log.d("tomas", "UpnpSourceListAdapter:: onItemFavoriteClick::setLatestData =" + devices.size());
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Both dispatch helpers are called only after a null check on listener.
     */
    private void dispatchLabelClick(View v, Device item, int index) {
        listener.onLabelClick(v, item, index);

    }

    private void dispatchEyeClick(View v, Device item, int index) {
        listener.onEyeClick(v, item, index);
    }
}
