/*
 * Drives the main remote screen: volume knob, subwoofer slider, mute, standby and key buttons send
 * commands through commandSink, and device replies redraw the controls. onCreateView wires each
 * control, adapts the zone and home buttons to the device model, and queries volume, mute, power,
 * subwoofer and source. Replies reach handleMessage once registerListeners has attached
 * messageListener to AppController and started it. Standby is split: clicks and power replies only
 * report to indicatorListener, while the standby message runs enterStandbyMode or exitStandbyMode
 * to lock or unlock the controls. Showing the fragment again re-queries volume and mute.
 */
package app.remote.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.remote.control.controller.AppController;
import app.remote.control.model.DeviceModel;
import app.remote.control.model.MuteState;
import app.remote.control.model.PowerState;
import app.net.transport.Commands;
import app.net.transport.HostedDevice;
import app.remote.control.util.DeviceModelHelper;
import app.remote.control.util.Logger2;
import com.quavorio.remotecontrolcore.ui.views.HarmanSeekBar;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlButton;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlOperatingImageView;
import com.quavorio.remotecontrolcore.ui.views.VolumeView;

public class SubwooferFragment extends BaseRemotePlaybackFragment implements View.OnClickListener {
    public static final String TAG = SubwooferFragment.class.getSimpleName();

    private RemoteControlOperatingImageView standbyIcon;
    private RemoteControlOperatingImageView muteIcon;

    private RemoteControlButton zoneButton;
    private RemoteControlButton homeButton;
    private RemoteControlButton menuButton;
    private RemoteControlButton syncButton;
    private RemoteControlButton dispButton;

    private HarmanSeekBar subwooferSeekBar;
    private TextView valueText;
    private VolumeView volumeView;

    /**
     * Created on the first Zone click with SourceFragment as its content, then reused for later
     * clicks.
     */
    private ZoneSelectFragment zoneFragment;

    private View rootView;

    /**
     * Locks the knob and slider in addition to the base class's disableControls, and selects the
     * standby icon; exitStandbyMode reverses each of these steps.
     */
    private void enterStandbyMode() {
        disableControls();

        if (null != standbyIcon)
            standbyIcon.setSelected(true);

        volumeView.setRotatable(false);
        subwooferSeekBar.setSeekable(false);
    }

    /**
     * Hands the value text, the zone and mute controls and the four key buttons to registerButton;
     * the standby icon is not registered.
     */
    private void initButtonStates() {
        registerButton(valueText);
        registerButton(zoneButton);
        registerButton(muteIcon);
        registerButton(homeButton);
        registerButton(menuButton);
        registerButton(syncButton);
        registerButton(dispButton);
    }

    /**
     * Acts only when commandSink is a HostedDevice, the type that exposes getIp. It opens a
     * browser on the device's IP with the /setup/ path; for any other sink the click does nothing.
     */
    private void openSetupPage() {
        if (commandSink instanceof HostedDevice) {
            String url = "http://" + ((HostedDevice) commandSink).getIp() + "/setup/";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Later clicks show the same dialog, so its content fragment is set only on the first open.
     */
    private void showZoneSelector() {
        if (null == zoneFragment) {
            zoneFragment = new ZoneSelectFragment();
            zoneFragment.setContentFragment(SourceFragment.class, null, SourceFragment.TAG);
        }
        zoneFragment.show(getParentFragmentManager(), ZoneSelectFragment.TAG);
    }

    private void exitStandbyMode() {
        enableControls();

        if (null != standbyIcon)
            standbyIcon.setSelected(false);

        volumeView.setRotatable(true);
        subwooferSeekBar.setSeekable(true);
    }

    @Override
    protected void registerListeners() {
        // super runs first; the handler is added to the shared AppController before start is
        // called on it.
        super.registerListeners();
        AppController.getInstance().addHandler(messageListener);
        AppController.getInstance().start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subwoofer, container, false);
        volumeView = (VolumeView) rootView.findViewById(R.id.volume_view);
        valueText = (TextView) rootView.findViewById(R.id.value);
        subwooferSeekBar = (HarmanSeekBar) rootView.findViewById(R.id.subwoofer);
        standbyIcon = (RemoteControlOperatingImageView) rootView.findViewById(R.id.standby_remote_icon);
        standbyIcon.setOnClickListener(this);

        muteIcon = (RemoteControlOperatingImageView) rootView.findViewById(R.id.mute_remote_icon);
        muteIcon.setOnClickListener(this);

        zoneButton = (RemoteControlButton) rootView.findViewById(R.id.zone);

        // On AVR10 the zone button is hidden and gets no listener, so the zone selector can't be
        // opened there.
        if (DeviceModelHelper.getDeviceModel() == DeviceModel.AVR10)
            zoneButton.setVisibility(View.GONE);
        else
            zoneButton.setOnClickListener(this);

        homeButton = (RemoteControlButton) rootView.findViewById(R.id.home);
        homeButton.setOnClickListener(this);

        menuButton = (RemoteControlButton) rootView.findViewById(R.id.menu);
        menuButton.setOnClickListener(this);

        syncButton = (RemoteControlButton) rootView.findViewById(R.id.sync);
        syncButton.setOnClickListener(this);

        dispButton = (RemoteControlButton) rootView.findViewById(R.id.disp);
        dispButton.setOnClickListener(this);

        // On AVR10 and AVR20_40 the home key is relabelled Setup, and onClick opens the setup page
        // for these models instead of sending homeKey.
        if (getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40) {
            homeButton.setText(R.string.setup);
        }
        // The indicator stays visible and the knob writes its value into valueText.
        volumeView.setHideIndicator(false);
        volumeView.setTextView(valueText);
        // Both drag and release send setVolume, so the receiver follows the knob while it turns
        // and gets the final value on release; touches outside are ignored.
        volumeView.setOnMoveListner(new VolumeView.VolumeMoveListener() {

            @Override
            public void onVolumeChanged(int volume) {
                commandSink.send(Commands.setVolume(volume));
            }

            @Override
            public void onVolumeChangeEnd(int volume) {
                commandSink.send(Commands.setVolume(volume));
            }

            @Override
            public void onTouchOutside() {
            }
        });

        subwooferSeekBar = (HarmanSeekBar) rootView.findViewById(R.id.subwoofer);
        // Start and move are empty, so one setSubwoofer command goes out per drag, on release.
        subwooferSeekBar.setOnSeekListenter(new HarmanSeekBar.SeekListener() {

            @Override
            public void onSeekStart() {
            }

            @Override
            public void onSeekMove(double progress) {
            }

            @Override
            public void onSeekStop(double progress) {
                commandSink.send(Commands.setSubwoofer(progress));
            }
        });

        // Each reply returns through handleMessage and sets its control, so the screen starts from
        // the device's state rather than from the layout defaults.
        commandSink.send(Commands.queryVolume());
        commandSink.send(Commands.queryMute());
        commandSink.send(Commands.queryPower());
        commandSink.send(Commands.querySubwoofer());
        commandSink.send(Commands.querySource());
        initButtonStates();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the fragment again re-queries only volume and mute; power, subwoofer and source
        // are not refreshed here.
        if (!hidden) {
            commandSink.send(Commands.queryVolume());
            commandSink.send(Commands.queryMute());
        }
    }

    @Override
    public void onClick(View view) {
        // isStandby ends true when the icon was unselected before this click. Only the icon and
        // the listener change here; the controls change only in enterStandbyMode and exitStandbyMode.
        boolean isStandby = true;
        if (view.getId() == R.id.standby_remote_icon) {
            commandSink.send(Commands.toggleStandby());
            if (!standbyIcon.isSelected()) {
                standbyIcon.setSelected(true);
            } else {
                standbyIcon.setSelected(false);
                isStandby = false;
            }
            // indicatorListener may be unset; when present it gets the state the icon now shows,
            // before any device reply.
            if (null != indicatorListener) {
                indicatorListener.onStandbyChanged(isStandby);
            }
        } else if (view.getId() == R.id.zone) {
            showZoneSelector();
        } else if (view.getId() == R.id.mute_remote_icon) {
            // Mute is updated before any reply: muting selects the icon and locks the slider and
            // knob, and unmuting reverses all three. The mute reply in handleMessage applies the
            // same changes from the device's value.
            commandSink.send(Commands.toggleMute());

            if (!muteIcon.isSelected()) {
                muteIcon.setSelected(true);
                subwooferSeekBar.setSeekable(false);
                volumeView.setRotatable(false);
            } else {
                muteIcon.setSelected(false);
                subwooferSeekBar.setSeekable(true);
                volumeView.setRotatable(true);
            }
        } else if (view.getId() == R.id.home) {
            // Same model check as the relabelling in onCreateView: AVR10 and AVR20_40 open the
            // setup page, and every other model sends the home key.
            if (getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
                openSetupPage();
            else
                commandSink.send(Commands.homeKey());
        } else if (view.getId() == R.id.menu) {
            commandSink.send(Commands.menuKey());
        } else if (view.getId() == R.id.sync) {
            commandSink.send(Commands.syncKey());
        } else if (view.getId() == R.id.disp) {
            commandSink.send(Commands.dispKey());
        } else if (view.getId() == R.id.popup) {
            commandSink.send(Commands.popupKey());
        } else if (view.getId() == R.id.rtn) {
            commandSink.send(Commands.returnKey());
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // standby state: true selects the standby icon
            case 2026:
                // msg.obj is unboxed from Boolean, so it must be non-null; this path changes the
                // controls, while a standby click changes only the icon and the listener.
                if ((Boolean) msg.obj)
                    enterStandbyMode();
                else
                    exitStandbyMode();
                break;
            // data received from the device: data[2] is the command id, data[5] its value
            case 2025:
                byte[] data = (byte[]) msg.obj;
                Logger2.logBytes(TAG, data);
                // data[1] carries the zone; only ZONE_2 frames are skipped, and any other zone
                // byte goes on to the command checks.
                if (data[1] == Commands.ZONE_2) {
                    return;
                }
                // Each branch compares the command id with the first byte of the matching command
                // constant and reads the value from data[5], so a frame needs at least six bytes.
                if (data[2] == Commands.SUBWOOFER_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data subwoofer = " + data[5]);
                    subwooferSeekBar.setProgress(Commands.toSubwooferProgress(data[5]));
                } else if (data[2] == Commands.VOLUME_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data volume = " + data[5]);
                    volumeView.setVolume(data[5]);
                } else if (data[2] == Commands.POWER_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data power = " + data[5]);
                    // Power replies only notify indicatorListener and do not call enterStandbyMode
                    // or exitStandbyMode; values other than POW_ON and STAND_BY are ignored.
                    if (data[5] == PowerState.POW_ON.getValue()) {
                        if (null != indicatorListener) {
                            indicatorListener.onStandbyChanged(false);
                        }
                    } else if (data[5] == PowerState.STAND_BY.getValue()) {
                        if (null != indicatorListener) {
                            indicatorListener.onStandbyChanged(true);
                        }
                    }
                } else if (data[2] == Commands.MUTE_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data mute = " + data[5]);
                    // MUTE_ON selects the icon and locks the slider and knob, MUTE_OFF undoes
                    // that, and any other value changes nothing.
                    if (data[5] == MuteState.MUTE_ON.getValue()) {
                        muteIcon.setSelected(true);
                        subwooferSeekBar.setSeekable(false);
                        volumeView.setRotatable(false);
                    } else if (data[5] == MuteState.MUTE_OFF.getValue()) {
                        muteIcon.setSelected(false);
                        subwooferSeekBar.setSeekable(true);
                        volumeView.setRotatable(true);
                    }
                } else if (data[2] == Commands.SOURCE_CMD[0]) {
                    // Source replies are only logged; no control on this screen shows the source.
                    Logger2.log(TAG, "subwoofer receive data source = " + data[5]);
                }
                break;
        }
    }
}
