package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.mediarouter.media.MediaRouter;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.util.AppUtils;
import com.wireme.activity.RenderDevice;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

/**
 * One section of the output picker: this phone, the UPnP renderers or the Cast routes. The row of
 * the current output is checked. Picking a device row makes it the output in ClingConfig; in
 * renderMode the index counts the phone first, as ClingConfig.renderItems does. In editing mode
 * the names can be typed over, and finishRename stores them as aliases.
 */
public class RenderDeviceAdapter extends BaseAdapter {

    public boolean renderMode = false;
    private final Context context;
    private final List<RenderDevice> devices = new ArrayList<>();
    private final List<MediaRouter.RouteInfo> castDevices = new ArrayList<>();
    private final List<EditText> nameFields = new ArrayList<>();
    private int selectedIndex = -1;
    private boolean editing = false;
    private RenderListener renderListener;

    public RenderDeviceAdapter(Context context) {
        this.context = context;
    }

    public void setDevices(List<RenderDevice> list) {
        devices.clear();
        devices.addAll(list);
    }

    public void addDevices(List<RenderDevice> list) {
        for (RenderDevice device : list) {
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }
    }

    public void setCastDevices(List<MediaRouter.RouteInfo> routes) {
        castDevices.clear();
        castDevices.addAll(routes);
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    /**
     * A device row becomes the output: the phone as type 0, any other renderer as type 1, which
     * ClingConfig.selectRender refines by model. A Cast row is only marked; the caller selects it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (castDevices.isEmpty()) {
            int row = renderMode ? index - 1 : index;
            if (row >= 0 && row < devices.size()) {
                Device device = devices.get(row).getDevice();
                boolean phone = "MediaDevice".equals(device.getType().getType());
                ClingConfig.setDeviceType(phone ? 0 : 1);
                ClingConfig.selectRender(index, phone ? null : device);
                if (renderListener != null) {
                    renderListener.onRenderSelected();
                }
            }
        }
        notifyDataSetChanged();
    }

    public void resetSelectedIndex() {
        selectedIndex = -1;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Stores each typed device name as that device's alias and returns the name of the checked
     * row, or null when no row is checked.
     */
    public String finishRename() {
        String selectedName = null;
        for (int i = 0; i < getCount() && i < nameFields.size(); i++) {
            String typed = nameFields.get(i) == null ? null : nameFields.get(i).getText().toString();
            if (i < devices.size() && typed != null && !typed.isEmpty()) {
                AppUtils.saveDeviceAlias(typed, devices.get(i).getDevice());
            }
            if (isChecked(i)) {
                selectedName = typed != null && !typed.isEmpty() ? typed : nameAt(i);
            }
        }
        notifyDataSetChanged();
        return selectedName;
    }

    private String nameAt(int position) {
        if (position < devices.size()) {
            return AppUtils.getDeviceDisplayName(devices.get(position).getDevice());
        }
        return castDevices.get(position - devices.size()).getName();
    }

    private boolean isChecked(int position) {
        if (selectedIndex >= 0) {
            return (renderMode ? position + 1 : position) == selectedIndex;
        }
        if (position < devices.size()) {
            Device current = ClingConfig.getCurrentDevice();
            return !ClingConfig.castItemSelected && current != null
                    && AppUtils.isSameDevice(devices.get(position).getDevice(), current);
        }
        MediaRouter.RouteInfo route = ClingConfig.getCurrentRouteInfo();
        return ClingConfig.castItemSelected && route != null
                && route.getId().equals(castDevices.get(position - devices.size()).getId());
    }

    @Override
    public int getCount() {
        return devices.size() + castDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return position < devices.size() ? devices.get(position) : castDevices.get(position - devices.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_render_device, parent, false);
        EditText name = view.findViewById(R.id.render_device_name);
        ImageView check = view.findViewById(R.id.render_device_check);
        name.setText(nameAt(position));
        name.setEnabled(editing);
        name.setFocusable(editing);
        name.setFocusableInTouchMode(editing);
        name.setClickable(editing);
        name.setLongClickable(editing);
        // A media server row shows nothing, as in the library's output list; the list's height leaves it out.
        boolean server = position < devices.size() && "MediaServer".equals(devices.get(position).getDevice().getType().getType());
        name.setVisibility(server ? View.GONE : View.VISIBLE);
        check.setVisibility(server ? View.GONE : isChecked(position) ? View.VISIBLE : View.INVISIBLE);
        while (nameFields.size() <= position) {
            nameFields.add(null);
        }
        nameFields.set(position, name);
        return view;
    }

    /**
     * Told after a device row became the output.
     */
    public interface RenderListener {
        void onRenderSelected();
    }
}
