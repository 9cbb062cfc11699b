/*
 * Shows the list of compatible devices. onCreateView publishes the page title to the
 * activity-scoped TitleInfoViewModel. It then parses a raw JSON resource into device groups and
 * flattens them into DeviceFlags entries with a header before each group. The result goes to a
 * CompatibleDeviceAdapter in a vertical RecyclerView.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.model.AirableDevice;
import com.quavorio.musiclife.model.DeviceFlags;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.adapter.CompatibleDeviceAdapter;
import com.quavorio.musiclife.util.StreamJsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示支持的兼容设备列表的页面
 */

public final class ServiceListFragment extends LazyFragment {
    /**
     * Exposed to other code through Companion.getTAG().
     */
    private static String TAG = "AirableListFragment";
    public static final Companion Companion = new Companion();
    private TitleInfoViewModel viewModel;
    /**
     * loadCompatibleDevices appends to this list without clearing it.
     */
    private ArrayList<DeviceFlags> devices = new ArrayList<>();

    /**
     * Example: a group "A" with devices x and y yields header "A" (enabled), then x, then y
     * (selected). A group with no devices gives last = -1, so the loop never runs and no header is
     * added.
     */
    private void loadCompatibleDevices() {
        StreamJsonParser parser = StreamJsonParser.instance;
        InputStream stream = getResources().openRawResource(R.raw.airable_supported_devices);
        List<AirableDevice> groups = parser.parseDeviceResult(stream).getAirable();
        for (AirableDevice group : groups) {
            int last = group.getDevices().size() - 1;
            for (int index = 0; index <= last; index++) {
                DeviceFlags device = new DeviceFlags();
                if (index == 0) {
                    // 每组设备前先加入一个显示组名的条目
                    DeviceFlags header = new DeviceFlags();
                    header.setEnabled(true);
                    header.setLabel(group.getSection());
                    devices.add(header);
                }
                device.setLabel(group.getDevices().get(index));
                // Same test as index == last; only the final device of each group is flagged
                // selected.
                if (index == group.getDevices().size() - 1) {
                    device.setSelected(true);
                }
                devices.add(device);
            }
        }
    }

    public final ArrayList<DeviceFlags> getDevices() {
        return devices;
    }

    public final TitleInfoViewModel getViewModel() {
        return viewModel;
    }

    public final void setViewModel(TitleInfoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public final void setDevices(ArrayList<DeviceFlags> devices) {
        this.devices = devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_render_list, null);
        // Scoped to the activity, so the title set here is seen by whatever observes the shared
        // title.
        viewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        TitleInfo titleInfo = new TitleInfo();
        titleInfo.setTitle(getString(R.string.airable_compatible_devices));
        titleInfo.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleInfo.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
        TitleInfoViewModel model = viewModel;
        if (model != null) {
            model.setTitleInfo(titleInfo);
        }

        CompatibleDeviceAdapter adapter = new CompatibleDeviceAdapter();
        // Must run before setDevices so the adapter gets the filled list.
        loadCompatibleDevices();
        adapter.setDevices(devices);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.render_fragment_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Static holder giving access to TAG through getTAG(); its private constructor leaves the
     * static Companion field as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getTAG() {
            return TAG;
        }
    }
}
