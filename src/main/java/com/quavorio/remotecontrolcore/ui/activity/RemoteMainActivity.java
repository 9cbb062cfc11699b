/*
 * Builds the remote's tabs from the device model that was stored globally when the device was
 * picked. SA10 and SA20 get a single volume tab. CDS27, UDP411 and CDS50 get navigation, playback
 * and info tabs. Any other model, including none, gets volume, navigation and media tabs.
 */
package com.quavorio.remotecontrolcore.ui.activity;

import java.util.ArrayList;
import java.util.List;

import app.R;
import app.remote.control.model.DeviceModel;
import app.remote.control.util.DeviceModelHelper;
import app.remote.core.model.TabItem;
import app.remote.fragment.AmpRemoteFragment;
import app.remote.fragment.Cds27NavigationFragment;
import app.remote.fragment.Cds27PlaybackFragment;
import app.remote.fragment.Cds50NavigationFragment;
import app.remote.fragment.InfoFragment;
import app.remote.fragment.MediaFragment;
import app.remote.fragment.NavigationFragment;
import app.remote.fragment.SubwooferFragment;

/**
 * The tabbed remote for the receivers, amplifiers and disc players: the tabs are the remote
 * screens there are for the connected model.
 */
public class RemoteMainActivity extends AvrMainActivity {

    @Override
    protected List<TabItem> getTabItems() {
        List<TabItem> tabs = new ArrayList<TabItem>();
        DeviceModel model = DeviceModelHelper.getDeviceModel();
        if (model == DeviceModel.SA10 || model == DeviceModel.SA20) {
            tabs.add(new TabItem(AmpRemoteFragment.class, getString(R.string.remote_tab_volume), R.mipmap.knob));
        } else if (model == DeviceModel.CDS27 || model == DeviceModel.UDP411 || model == DeviceModel.CDS50) {
            // CDS50 has its own navigation screen but shares the playback and info screens with
            // the other two players.
            tabs.add(new TabItem(model == DeviceModel.CDS50 ? Cds50NavigationFragment.class : Cds27NavigationFragment.class,
                    getString(R.string.remote_tab_navigation), R.mipmap.up_arrow));
            tabs.add(new TabItem(Cds27PlaybackFragment.class, getString(R.string.remote_tab_media), R.mipmap.knob));
            tabs.add(new TabItem(InfoFragment.class, getString(R.string.remote_tab_info), R.mipmap.knob));
        } else {
            // This fallback is also reached when no model is set, so the screen always has tabs.
            tabs.add(new TabItem(SubwooferFragment.class, getString(R.string.remote_tab_volume), R.mipmap.knob));
            tabs.add(new TabItem(NavigationFragment.class, getString(R.string.remote_tab_navigation), R.mipmap.up_arrow));
            tabs.add(new TabItem(MediaFragment.class, getString(R.string.remote_tab_media), R.mipmap.knob));
        }
        return tabs;
    }
}
