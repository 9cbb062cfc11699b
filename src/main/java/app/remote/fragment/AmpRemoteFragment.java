/*
 * Drives the amplifier remote screen: volume, subwoofer, mute, standby and input actions become
 * commands on commandSink, and frames sent back by the device redraw the controls. onCreateView
 * inflates the layout and wires the listeners. It then queries volume, mute, power, subwoofer
 * level and source so the screen starts from the device's state. Replies reach handleMessage once
 * registerListeners has added messageListener to the AppController and started it. Mute and
 * standby are set twice: onClick flips the icon as soon as it sends a toggle, and handleMessage
 * sets it again from the device's answer.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;
import app.remote.control.controller.AppController;
import app.remote.control.model.MuteState;
import app.remote.control.model.PowerState;
import app.net.transport.Commands;
import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;
import com.quavorio.remotecontrolcore.ui.views.HarmanSeekBar;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlOperatingImageView;
import com.quavorio.remotecontrolcore.ui.views.VolumeView;

public class AmpRemoteFragment extends BaseRemoteFragment implements View.OnClickListener {

    public static final String TAG = AmpRemoteFragment.class.getSimpleName();

    private RemoteControlOperatingImageView standbyButton;
    private RemoteControlOperatingImageView muteButton;
    private RemoteControlOperatingImageView inputsButton;

    private View remoteLayout;
    private HarmanSeekBar subwooferSeekBar;
    private TextView volumeText;
    private VolumeView volumeView;

    private View rootView;

    /**
     * Stays null until the first input-button click, then is kept and reused; handleMessage can
     * only pass a source reply on once it exists.
     */
    private PopupRemoteFragment inputSelectDialog;

    /**
     * Turns the base class's controls back on and lets the subwoofer slider move; exitStandbyMode
     * pairs this with unlocking the volume knob.
     */
    private void enableSubwooferControls() {
        enableControls();
        subwooferSeekBar.setSeekable(true);
    }

    private void disableSubwooferControls() {
        disableControls();
        subwooferSeekBar.setSeekable(false);
    }

    /**
     * Runs when the standby message reports true. It locks the registered controls, the slider and
     * the knob, and selects the standby icon, so the next click on that icon sends the toggle and
     * unselects it.
     */
    private void enterStandbyMode() {
        disableSubwooferControls();
        standbyButton.setSelected(true);
        volumeView.setRotatable(false);
    }

    /**
     * Only the mute and input icons are handed to registerButton; the standby button is not
     * registered here.
     */
    private void initRemoteIcons() {
        registerButton(muteButton);
        registerButton(inputsButton);
    }

    /**
     * The popup is built only once. On that first open, the input icon's on-screen position
     * becomes anchor_x/anchor_y and the zone is fixed to ZONE_1, and later opens reuse those
     * arguments. A source query goes out before every show so that the reply, routed through
     * handleMessage to setSelectedSource, marks the current input.
     */
    private void showInputSelector() {
        if (null == inputSelectDialog) {
            inputSelectDialog = new PopupRemoteFragment();
            Bundle args = new Bundle();
            // getLocationOnScreen writes x into index 0 and y into index 1, in pixels.
            int[] location = new int[2];
            inputsButton.getLocationOnScreen(location);
            Logger2.log(TAG, "anhor view x:" + location[0] + " y:" + location[1] + " screen width:" + DeviceUtils.getScreenWidth(getActivity()));
            args.putFloat("anchor_x", location[0]);
            args.putFloat("anchor_y", location[1]);
            args.putByte("zone_num", Commands.ZONE_1);
            inputSelectDialog.setArguments(args);
        }
        commandSink.send(Commands.querySource());
        inputSelectDialog.show(getParentFragmentManager(), PopupRemoteFragment.TAG);
    }

    private void exitStandbyMode() {
        enableSubwooferControls();
        standbyButton.setSelected(false);
        volumeView.setRotatable(true);
    }

    /**
     * super runs first; the handler is added to the shared AppController before start is called on
     * it.
     */
    @Override
    protected void registerListeners() {
        super.registerListeners();
        AppController.getInstance().addHandler(messageListener);
        AppController.getInstance().start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_amp, container, false);
        remoteLayout = rootView.findViewById(R.id.remote_layout);
        volumeText = (TextView) rootView.findViewById(R.id.volume);
        volumeView = (VolumeView) rootView.findViewById(R.id.volume_view);
        standbyButton = (RemoteControlOperatingImageView) rootView.findViewById(R.id.standby_remote);
        muteButton = (RemoteControlOperatingImageView) rootView.findViewById(R.id.mute_remote);
        inputsButton = (RemoteControlOperatingImageView) rootView.findViewById(R.id.inputs_remote);

        standbyButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        inputsButton.setOnClickListener(this);
        volumeView.setTextView(volumeText);
        volumeView.setLayout(remoteLayout);
        // Both drag and release send setVolume, so the amp follows the knob while it turns and
        // receives the final value on release; touches outside the knob are ignored.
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
        // Only the release sends a level: start and move are empty, so one setSubwoofer command
        // goes out per drag. The two log lines print the raw slider progress and the device level
        // that toSubwooferLevel derives from it.
        subwooferSeekBar.setOnSeekListenter(new HarmanSeekBar.SeekListener() {

            @Override
            public void onSeekStart() {
            }

            @Override
            public void onSeekMove(double progress) {
            }

            @Override
            public void onSeekStop(double progress) {
                Logger2.log("remote", "onStopTrackingTouch before progress = " + progress);
                Logger2.log("remote", "onStopTrackingTouch after progress = " + (int) Commands.toSubwooferLevel(progress));
                commandSink.send(Commands.setSubwoofer(progress));
            }

        });

        // Each query's reply returns through handleMessage and sets its matching control, so the
        // screen shows the amp's actual state rather than the layout defaults.
        commandSink.send(Commands.queryVolume());
        commandSink.send(Commands.queryMute());
        commandSink.send(Commands.queryPower());
        commandSink.send(Commands.querySubwoofer());
        commandSink.send(Commands.querySource());
        // Runs after the lookups above so the found icon views are registered.
        initRemoteIcons();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View view) {

        // Standby sends a toggle and flips the icon without waiting for the device, showing or
        // hiding the standby handler's overlay to match; a later power reply in handleMessage
        // shows or hides it again from the device's value.
        if (view.getId() == R.id.standby_remote) {
            commandSink.send(Commands.toggleStandby());

            if (!standbyButton.isSelected()) {
                standbyButton.setSelected(true);
                getStandbyHandler().showStandby();
            } else {
                standbyButton.setSelected(false);
                getStandbyHandler().hideStandby();
            }
        } else if (view.getId() == R.id.mute_remote) {
            // Mute is also updated before any reply: muting selects the icon and locks the slider
            // and knob, and unmuting reverses all three. The mute reply in handleMessage applies
            // the same changes from the device's value.
            commandSink.send(Commands.toggleMute());

            if (muteButton.isSelected()) {
                muteButton.setSelected(false);
                subwooferSeekBar.setSeekable(true);
                volumeView.setRotatable(true);
            } else {
                muteButton.setSelected(true);
                subwooferSeekBar.setSeekable(false);
                volumeView.setRotatable(false);
            }
        } else if (view.getId() == R.id.inputs_remote)
            showInputSelector();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // standby state: true selects the standby button
            case 2026:
                // msg.obj is unboxed from Boolean, so this message must carry a non-null Boolean.
                if ((Boolean) msg.obj) {
                    enterStandbyMode();
                } else {
                    exitStandbyMode();
                }
                break;
            // data received from the device: data[2] is the command id, data[5] its value
            case 2025:
                byte[] data = (byte[]) msg.obj;
                Logger2.logBytes("amp", data);
                // data[1] carries the zone; only ZONE_2 frames are dropped, and any other zone
                // byte passes on to the command checks.
                if (data[1] == Commands.ZONE_2) {
                    return;
                }
                // Each branch compares the command id with the first byte of the matching command
                // constant and reads the value from data[5], so a frame must hold at least six
                // bytes.
                if (data[2] == Commands.SUBWOOFER_CMD[0]) {

                    Logger2.log("remote", "receive before progress = " + (int) data[5]);
                    Logger2.log("remote", "receive after progress = " + Commands.toSubwooferProgress(data[5]));
                    // toSubwooferProgress turns the device byte into slider progress; the two log
                    // lines print the byte and the converted value.
                    subwooferSeekBar.setProgress(Commands.toSubwooferProgress(data[5]));
                } else if (data[2] == Commands.VOLUME_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data volume = " + data[5]);
                    volumeView.setVolume(data[5]);
                } else if (data[2] == Commands.POWER_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data power = " + data[5]);
                    // Power replies leave the controls alone and only show or hide the standby
                    // overlay through the handler, which is null-checked here; values other than
                    // POW_ON and STAND_BY change nothing.
                    if (data[5] == PowerState.POW_ON.getValue()) {
                        if (null != getStandbyHandler()) {
                            getStandbyHandler().hideStandby();
                        }
                    } else if (data[5] == PowerState.STAND_BY.getValue()) {
                        if (null != getStandbyHandler()) {
                            getStandbyHandler().showStandby();
                        }
                    }
                } else if (data[2] == Commands.MUTE_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data mute = " + data[5]);
                    // MUTE_ON selects the icon and locks the slider and knob, MUTE_OFF undoes
                    // that, and any other value leaves them as they are.
                    if (data[5] == MuteState.MUTE_ON.getValue()) {
                        muteButton.setSelected(true);
                        subwooferSeekBar.setSeekable(false);
                        volumeView.setRotatable(false);
                    } else if (data[5] == MuteState.MUTE_OFF.getValue()) {
                        muteButton.setSelected(false);
                        subwooferSeekBar.setSeekable(true);
                        volumeView.setRotatable(true);
                    }
                } else if (data[2] == Commands.SOURCE_CMD[0]) {
                    Logger2.log(TAG, "subwoofer receive data source = " + data[5]);
                    // A source reply that arrives before the popup is first opened is dropped; the
                    // query sent in showInputSelector refreshes the selection on each open.
                    if (null != inputSelectDialog)
                        inputSelectDialog.setSelectedSource(data[5]);
                }
                break;
        }
    }
}
