/*
 * Builds a sectioned device picker: each entry of contentTypes becomes a row holding a title and a
 * nested RecyclerView. Binding a row creates a fresh child adapter for its section (the phone's
 * own device, UPnP renderers, or cast routes) and stores it in a public field. Clicks from the
 * child adapters go to the device or cast listener set here. refreshAdapters notifies the child
 * adapters and then this adapter, whose rebind builds new child adapters from the current
 * ClingConfig data.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.RenderDevice;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class RenderTextListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Child adapter of the most recently bound Phone row; replaced on every bind and null until the
    * first one.
    */
   public RenderListAdapter phoneAdapter = null;

    
    /**
     * Section kinds; their order in the list sets the order of the rows.
     */
    public enum ContentType {Phone,UPNP,Cast};
    private List<ContentType> contentTypes;
   public RenderListAdapter upnpAdapter = null;

    
    public CastRenderListAdapter castAdapter = null;

    private DeviceClickListener deviceClickListener;
    private RenderTextListAdapter.CastClickListener castClickListener;

    
    private LayoutInflater inflater;
    private Context context;
    
    public RenderTextListAdapter(Context context,List<ContentType> items){
        this.contentTypes =items;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }

    
    /**
     * Copies ClingConfig.routeInfoDisplays into a new list for the cast adapter; the list is empty
     * when there are no routes.
     */
    private List<MediaRouter.RouteInfo> getCastDevices(){
        Log.d("jdoe", "transformCastSetToArray::cast devices size ="+ClingConfig.routeInfoDisplays.size());
        List<MediaRouter.RouteInfo> result = new ArrayList<>();
        if (ClingConfig.routeInfoDisplays!=null && ClingConfig.routeInfoDisplays.size()>0){
            for (int i=0;i<ClingConfig.routeInfoDisplays.size();i++) {
                MediaRouter.RouteInfo route=ClingConfig.routeInfoDisplays.get(i);
                result.add(route);
            }
        }
        LogUtils.debug(" transformCastSetToArray, and dataList is " + result.size());
        return result;
    }
    
    /**
     * Yields at most one device: the first ClingConfig.renderItems entry, and only when its UPnP
     * type is MediaDevice, ignoring case; otherwise an empty list.
     */
    private List<RenderDevice> getPhoneDevices(){
        List<RenderDevice> result = new ArrayList<>();
        if (ClingConfig.renderItems!=null&&ClingConfig.renderItems.size()>0){
            Log.d("jdoe", "kill::local device"+ClingConfig.renderItems.get(0).getDevice().getType().getType());
            Log.d("jdoe", "kill::local getDeviceType"+ClingConfig.getDeviceType());
            if (ClingConfig.renderItems.get(0).getDevice().getType().getType().equalsIgnoreCase("MediaDevice")){
                result.add(ClingConfig.renderItems.get(0));
            }
        }

        return result;
    }
    /**
     * Child adapters are notified first, then this one; the rebind that follows replaces the child
     * adapters with newly built ones.
     */
    public void refreshAdapters(){
        if (phoneAdapter!=null){
            phoneAdapter.notifyDataSetChanged();
        }
        if (upnpAdapter!=null){
            upnpAdapter.notifyDataSetChanged();
        }
        if (castAdapter!=null){
            castAdapter.notifyDataSetChanged();
        }
        notifyDataSetChanged();

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final @NonNull ViewGroup viewGroup, final int i) {
        // Every section uses the same row layout, whatever the view type.
        final View view = inflater.inflate(R.layout.render_item_list, viewGroup, false);
        return new TextListViewHolder(view);
    }

    public interface DeviceClickListener {
        void onItemClick(Device device, int position);
    }
    public void setDeviceClickListener(DeviceClickListener deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
    }
    public interface CastClickListener {
        void onItemClick(MediaRouter.RouteInfo device, int position);
    }
    public void setCastClickListener(CastClickListener listener) {
        this.castClickListener = listener;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        TextListViewHolder holder=(TextListViewHolder)viewHolder;
        RecyclerView deviceRecycle=holder.deviceRecycler;
        TextView titleText=holder.titleText;
        // A new vertical layout manager is set on each bind, including when a holder is reused.
        deviceRecycle.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
        LogUtils.debug("contentList.get(position) is " + contentTypes.get(i) + " recyclerView tag is " + deviceRecycle.getTag());
        Log.d("jdoe", "RenderTextListAdapter::onBindViewHolder ="+contentTypes.get(i));
        if (viewHolder instanceof TextListViewHolder) {
            // Each case builds a new child adapter, so the nested list drops whatever it showed
            // before.
            switch (contentTypes.get(i)) {
                case Phone:
                    Log.d("jdoe", "kill::RenderTextListAdapter::Phone ="+ClingConfig.renderItems.size());
                    ((TextListViewHolder) viewHolder).titleText.setText("");
                    phoneAdapter = new RenderListAdapter(context,getPhoneDevices());
                    phoneAdapter.setUseUpnpIcons(false);
                    if (phoneAdapter!=null) {
                        // Taps go straight to deviceClickListener, which needs to be set before
                        // any row is tapped.
                        phoneAdapter.setOnItemClickListener(new RenderListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Device renderDevices, int item) {
                                deviceClickListener.onItemClick(renderDevices,item);
                            }
                        });
                        deviceRecycle.setAdapter(phoneAdapter);
                    }

                    break;
                case UPNP:
                    ((TextListViewHolder) viewHolder).titleText.setText(context.getResources().getText(R.string.upnp_devices));
                    Log.d("jdoe", "kill::RenderTextListAdapter::upnp_devices ="+ClingConfig.renderItems.size());
                    // Renderers come from AppUtils.sortAndFilterClingDevices and get icons chosen
                    // by model name.
                    upnpAdapter = new RenderListAdapter(context,AppUtils.sortAndFilterClingDevices());
                    upnpAdapter.setUseUpnpIcons(true);
                    if (upnpAdapter!=null) {
                        upnpAdapter.setOnItemClickListener(new RenderListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Device renderDevices, int item) {
                                deviceClickListener.onItemClick(renderDevices,item);
                            }
                        });
                        deviceRecycle.setAdapter(upnpAdapter);
                    }

                    break;
                case Cast:
                    Log.d("jdoe", "RenderTextListAdapter::cast case");
                    holder.titleText.setText(context.getResources().getText(R.string.google_cast_devices));
                    castAdapter = new CastRenderListAdapter(context,getCastDevices());
                    if (castAdapter!=null) {
                        // The current-route test compares references, so a click is ignored only
                        // for the exact object held as current.
                        castAdapter.setOnDeviceClickListener(new CastRenderListAdapter.OnDeviceClickListener() {
                            @Override
                            public void onDeviceClick(MediaRouter.RouteInfo device, int position) {
                                // Clicking the route that is already current does nothing
                                if (ClingConfig.getCurrentRouteInfo() == device)
                                    return;
                                castClickListener.onItemClick(device, position);
                            }
                        });
                        deviceRecycle.setAdapter(castAdapter);
                    }



                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (contentTypes!=null){
            LogUtils.debug(" getItemCount, and contentList size is " + contentTypes.size());
        }
        return contentTypes == null ? 0 : contentTypes.size();
    }

    /**
     * One section row: its title and its nested device list.
     */
    class TextListViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RecyclerView deviceRecycler;


        public TextListViewHolder(View view){
            super(view);
            titleText=view.findViewById(R.id.content_text_title_tv);
            deviceRecycler=view.findViewById(R.id.render_fragment_recycler_view);

        }
    }
    /**
     * No notify happens here, so new sections appear only after a notify call such as
     * refreshAdapters.
     */
    public void setContentTypes(List<ContentType> items) {
        this.contentTypes = items;
        Log.d("jdoe", "RenderTextListAdapter:: devices size"+contentTypes.size());
    }


}
