/*
 * Lists the devices found by the UPnP scan that have a remote, and when one is tapped, connects a
 * command sink to its host and opens the matching remote screen. onResume rebuilds two parallel
 * lists from the shared renderer list. onItemClick stores the picked model both here and globally,
 * then connects. The main-thread handler gets the connection result and only then launches the
 * remote, so pickedModel must be set before connect is called.
 */
package com.quavorio.remotecontrolcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quavorio.musiclife.cling.ClingConfig;
import com.wireme.activity.RenderDevice;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.List;

import app.net.transport.CommandSink;
import app.R;
import app.remote.control.controller.AppController;
import app.remote.control.model.DeviceModel;
import app.remote.control.util.DeviceModelHelper;
import lib.core.remote.command.CommandSinks;

/**
 * The remote control centre: lists the supported outputs found on the network, connects to the
 * picked one's host and opens the remote for its model.
 */
public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Parallel to names: row i of the list view is devices.get(i), which onItemClick relies on.
     */
    private final List<Device> devices = new ArrayList<Device>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private View emptyView;
    private DeviceModel pickedModel;

    /**
     * Runs on the main thread, so the sink's results can show toasts and start activities
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2019: // connected
                    // Starts the controller before the remote screen opens for the model saved in
                    // onItemClick.
                    AppController.getInstance().start();
                    openRemote(pickedModel);
                    break;
                case 2020: // connect failed
                    Toast.makeText(DeviceListActivity.this, R.string.remote_connect_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 2021: // heartbeat lost
                    Toast.makeText(DeviceListActivity.this, R.string.remote_connection_lost, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        emptyView = findViewById(R.id.device_list_empty);
        ListView list = (ListView) findViewById(R.id.device_list);
        adapter = new ArrayAdapter<String>(this, R.layout.item_device, R.id.device_name, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        devices.clear();
        names.clear();
        // Iterates a copy so the shared list can change while the rows are rebuilt.
        for (RenderDevice item : new ArrayList<RenderDevice>(ClingConfig.renderItems)) {
            Device device = item.getDevice();
            String modelName = modelName(device);
            DeviceModel model = DeviceModelHelper.fromModelName(modelName);
            // Keeps only network devices with a known model that is either supported or a player;
            // a device without model details gives a null name and is dropped.
            if (device instanceof RemoteDevice && model != null
                    && (ClingConfig.isSupportedModel(modelName) || DeviceModelHelper.isPlayer(model))) {
                devices.add(device);
                names.add(item.toString());
            }
        }
        // The lists are rebuilt on every resume, so devices found while another screen was open
        // show up on return.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String modelName(Device device) {
        if (device == null || device.getDetails() == null || device.getDetails().getModelDetails() == null) {
            return null;
        }
        return device.getDetails().getModelDetails().getModelName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteDevice device = (RemoteDevice) devices.get(position);
        // Saved for the handler, which opens the remote once the connection succeeds.
        pickedModel = DeviceModelHelper.fromModelName(modelName(device));
        // Set globally because the remote screens read the model from DeviceModelHelper, not from
        // the intent.
        DeviceModelHelper.setDeviceModel(pickedModel);
        CommandSink sink = CommandSinks.getInstance();
        // The handler is set before connecting so that the result message reaches this screen.
        sink.setHandler(handler);
        // Connects to the host part of the device's description URL.
        sink.connect(device.getIdentity().getDescriptorURL().getHost());
    }

    private void openRemote(DeviceModel model) {
        // Solo models get the pad screen; every other model gets the tabbed remote.
        Class<?> host = model == DeviceModel.SOLO_MUSIC || model == DeviceModel.SOLO_MOVIE
                ? SoloPadMainActivity.class : RemoteMainActivity.class;
        startActivity(new Intent(this, host));
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered, so any click here closes the screen.
        finish();
    }
}
