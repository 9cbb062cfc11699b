/*
 * Shows render devices in a RecyclerView, one row per device, each with a type icon, an editable
 * name field and a check mark for the current selection. Binding records which view holder and
 * which device identifier sit at each position. getSelectedName uses that record to read typed
 * names back, save them as aliases and return the selected row's text. The checked row comes from
 * the current device in ClingConfig during binding. Clicks move the selection and go to an
 * OnItemClickListener, but only while editing is off.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.RenderDevice;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

/**
 * The adapter is bound to a single list object that is shared with the caller.
 */
public class RenderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG="RenderListAdapter";

    private List<RenderDevice> devices = new ArrayList<>();
    /**
     * Indexed by adapter position; each slot holds the holder last bound there, or null once that
     * holder has been rebound at another position.
     */
    List<RecyclerView.ViewHolder> boundHolders=new ArrayList<>();
    /**
     * UDN identifier of the device bound at each position, kept in step with boundHolders so a
     * reused holder can be told apart from the one that still shows this index.
     */
    List<String> boundIdentifiers=new ArrayList<>();
    /**
     * Row holding the check mark; set while binding the row that matches the current device, and
     * on a click when not editing; starts at 0.
     */
    int selectedPosition=0;
    private OnItemClickListener itemClickListener;
    
    /**
     * True picks icons by model name; false gives every row the phone icon.
     */
    private boolean upnpIcons=false;
    /**
     * While true the name fields accept typing and row clicks are not forwarded.
     */
    private boolean editable=false;
    private Context context=null;
    /**
     * Keeps the given list itself, so setDevices later clears and refills that same object.
     */
    public RenderListAdapter(Context context,List<RenderDevice> devices){
        this.devices=devices ;
        this.context=context;
    }
    /**
     * Rebinds every row so focusability and field text follow the new mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }
    /**
     * For each position whose recorded holder still shows that device's UDN, the field text is
     * saved as the device alias. Returns the text of the row at selectedPosition, or null if the
     * list is empty or no holder is recorded there. Example: devices A and B, both bound,
     * selectedPosition 1 saves both aliases and returns B's text.
     */
    public String getSelectedName(){
        String result=null;
        if (devices.size()>0) {
            for (int i = 0; i < devices.size(); i++) {
                RenderDevice device = devices.get(i);
                if (i < boundHolders.size() && boundHolders.get(i) != null) {
                    RecyclerView.ViewHolder holder = boundHolders.get(i);
                    // The identifier comparison ignores case and skips holders that now show
                    // another device.
                    if (i < boundIdentifiers.size()
                            && boundIdentifiers.get(i).equalsIgnoreCase(device.getDevice().getIdentity().getUdn().getIdentifierString())
                            ) {
                        RenderListViewHolder holderItem=(RenderListViewHolder) holder;
                        if (holderItem.nameEdit.getText()!=null) {
                            AppUtils.saveDeviceAlias(holderItem.nameEdit.getText().toString(), device.getDevice());
                        }
                    }
                    // The selected row's text is read even when the identifier check above did not
                    // match.
                    if (selectedPosition == i) {
                        RenderListViewHolder holderItem=(RenderListViewHolder) holder;
                        if (holderItem.nameEdit.getText()!=null){
                            result= holderItem.nameEdit.getText().toString();
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * Copies the input first, then replaces the contents only if it is non-empty, so an empty list
     * leaves the current devices in place. No notify happens here; the caller refreshes the view.
     */
    public void setDevices(List<RenderDevice> devices) {
        List<RenderDevice> dsts=new ArrayList<>();
        dsts.addAll(devices);
        if (dsts.size()>0) {
            this.devices.clear();
            this.devices.addAll(dsts);
        }

    }
    
    public void setUseUpnpIcons(boolean useIcons){
        upnpIcons=useIcons;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.layout_render_list_item, viewGroup, false);
        return new RenderListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final RenderDevice device = devices.get(i);


        Log.d("jdoe", "RenderListAdapter::onBindViewHolder:: ");
        Log.d("jdoe", "RenderListAdapter::onBindViewHolder:: "+device.getDevice().getDetails().getFriendlyName());
        Log.d("jdoe", "RenderListAdapter::onBindViewHolder::  third party "+ClingConfig.isKnownRender(device.getDevice()));
        Log.d("jdoe", "RenderListAdapter::onBindViewHolder::  third getDeviceType "+ClingConfig.getDeviceType());
        if (device != null && device.getDevice() != null) {
            // MediaServer rows hide both the icon and the name field; all other types show them.
            if((device.getDevice().getType().getType().equals("MediaServer"))) {
                ((RenderListViewHolder) viewHolder).typeIcon.setVisibility(View.GONE);
                ((RenderListViewHolder) viewHolder).nameEdit.setVisibility(View.GONE);
            } else {
                ((RenderListViewHolder) viewHolder).typeIcon.setVisibility(View.VISIBLE);
                ((RenderListViewHolder) viewHolder).nameEdit.setVisibility(View.VISIBLE);
            }

            if (upnpIcons) {
                Log.d("jdoe", "onBindViewHolder:: " + device.getDevice().getDetails().getFriendlyName());
                // Model-name substrings are tested in this order and the first match picks the
                // icon, so a name holding several keys gets the earlier icon. The first test
                // excludes one substring so those names reach its later branch. Anything unmatched
                // gets the speaker icon.
                if (device.getDevice().getDetails().getModelDetails().getModelName().contains("AVR") && !device.getDevice().getDetails().getModelDetails().getModelName().contains("ARCAM AV")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.avr_icon);
                } else if (device.getDevice().getDetails().getModelDetails().getModelName().contains("ST60") || device.getDevice().getDetails().getModelDetails().getModelName().contains("SA30")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.sa30_icon);
                } else if (device.getDevice().getDetails().getModelDetails().getModelName().contains("Arcam Solo")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.solo_icon);
                } else if (device.getDevice().getDetails().getModelDetails().getModelName().contains("CDS") || device.getDevice().getDetails().getModelDetails().getModelName().contains("UDP411")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.cds_icon);
                } else if (device.getDevice().getDetails().getModelDetails().getModelName().contains("TV")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.tv_icon);
                } else if(device.getDevice().getDetails().getModelDetails().getModelName().contains("JBL Synthesis SD")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.jbl_icon);
                } else if(device.getDevice().getDetails().getModelDetails().getModelName().contains("ARCAM Solo Uno")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.uno_icon);
                } else if(device.getDevice().getDetails().getModelDetails().getModelName().contains("ARCAM AV")) {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.new_avr_icon);
                } else {
                    ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.speaker_icon);
                }
            } else {
                ((RenderListViewHolder) viewHolder).typeIcon.setImageResource(R.mipmap.phone_icon);
            }


            // The lists are padded up to i, the entry at i is replaced, and any earlier position
            // recorded for this same holder is cleared.
            while (boundHolders.size() <= i) {
                boundHolders.add(null);
                boundIdentifiers.add(null);
            }
            // Example: holder H bound at 0 and then rebound at 5 pads both lists to size 6, nulls
            // slot 0, and stores H and its UDN at 5.
            int oldIndex = boundHolders.indexOf(viewHolder);
            if (oldIndex >= 0) {
                boundHolders.set(oldIndex, null);
                boundIdentifiers.set(oldIndex, null);
            }
            boundHolders.set(i,viewHolder);
            boundIdentifiers.set(i,device.getDevice().getIdentity().getUdn().getIdentifierString());


            final RenderListViewHolder holder = (RenderListViewHolder)viewHolder;

            // The friendly name appears as the hint whenever the field is empty.
            holder.nameEdit.setHint(device.getDevice().getDetails().getFriendlyName());
            // In edit mode, text already in a reused field is kept and only an empty field gets
            // the display name; outside edit mode the display name always overwrites it.
            if (editable) {
                if (holder.nameEdit.getText()!=null&&holder.nameEdit.getText().length()!=0) {
                    holder.nameEdit.setText(holder.nameEdit.getText());
                } else {
                    holder.nameEdit.setText(AppUtils.getDeviceDisplayName(device.getDevice()));
                }
            } else {
                holder.nameEdit.setText(AppUtils.getDeviceDisplayName(device.getDevice()));

            }

            // Focus follows edit mode, so outside it the field behaves as a tappable label.
            holder.nameEdit.setFocusable(editable);
            holder.nameEdit.setFocusableInTouchMode(editable);

            // Key of the currently selected UPnP device, else of the current cast route
            String selectedDeviceKey="";
            if (ClingConfig.getCurrentDevice()!=null){
                selectedDeviceKey=ClingConfig.getCurrentDevice().getIdentity().getUdn().getIdentifierString();
            } else if (ClingConfig.getCurrentRouteInfo()!=null){
                selectedDeviceKey=ClingConfig.getCurrentRouteInfo().getId();
            }

            // The check mark shows only when the device type is not cast and no cast item is
            // selected; the row whose UDN equals the key is checked and becomes selectedPosition.
            // A key that matches no UDN leaves every row unchecked.
            if (ClingConfig.getDeviceType()!=ClingConfig.DEVICE_TYPE_CAST && !ClingConfig.castItemSelected && selectedDeviceKey!=null && selectedDeviceKey.equals(device.getDevice().getIdentity().getUdn().getIdentifierString())){
                LogUtils.debug(TAG,"position = " + i + " selectedDeviceKey = " + selectedDeviceKey);
                holder.checkIcon.setVisibility(View.VISIBLE);
                selectedPosition=i;
            } else if (ClingConfig.getDeviceType()!=ClingConfig.DEVICE_TYPE_CAST && !ClingConfig.castItemSelected && selectedDeviceKey==null && i==0){
                holder.checkIcon.setVisibility(View.VISIBLE);
                selectedPosition=0;
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }


            // A tap passes this row's device and position to the listener and moves
            // selectedPosition; it is dropped while editing or when no listener is set. Check
            // marks update only on the next rebind.
            holder.nameEdit.setOnClickListener(new View.OnClickListener() {
             
                @Override
                public void onClick(View view) {
                    if (itemClickListener!=null&&editable==false) {
                        itemClickListener.onItemClick(device.getDevice(),i);
                        selectedPosition=i;
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }




    /**
     * Holds the three views of one row; its itemView field hides the base-class field of the same
     * name and is set to the same view.
     */
    class RenderListViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ClearEditText nameEdit;
        public ImageView checkIcon;
        public ImageView typeIcon;


        public RenderListViewHolder(View view){
            super(view);
            nameEdit=view.findViewById(R.id.render_layout_render_name_tv);
            checkIcon =view.findViewById(R.id.render_layout_check_iv);
            typeIcon=view.findViewById(R.id.device_type_icon);
            itemView=view;
        }
    }

    /**
     * Receives the clicked row's cling Device and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(Device renderDevice, int item);
    }
}
