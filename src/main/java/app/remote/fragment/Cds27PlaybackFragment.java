/*
 * Builds the playback screen and sends one fixed command for each button over the inherited
 * connection, with no device-model branching. The menu, display and standby views are wired and
 * registered only when DeviceUtils reports a tablet, so on other devices standbyIcon stays null.
 * Standby is reported outward through indicatorListener rather than a standby handler, both on a
 * click and when a power-status reply arrives in handleMessage. A standby-change message disables
 * or enables the registered controls.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.net.transport.Commands;
import app.R;
import app.remote.control.controller.AppController;
import app.remote.control.model.PowerState;
import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlOperatingImageView;

public class Cds27PlaybackFragment extends BaseRemotePlaybackFragment implements View.OnClickListener {

    public static final String logTag = Cds27PlaybackFragment.class.getSimpleName();
    private View rootView;
    private RemoteControlOperatingImageView standbyIcon;
    private View shuffleButton;
    private View repeatButton;
    private View modeButton;
    private View seekBackButton;
    private View seekFwdButton;
    private View skipBwdButton;
    private View skipFwdButton;
    private View stopButton;
    private View playButton;
    private View pauseButton;
    private View ejectButton;

    /**
     * Runs the base registration, adds the inherited handler to the shared AppController, then
     * asks the controller to refresh.
     */
    @Override
    protected void registerListeners() {
        super.registerListeners();
        AppController.getInstance().addHandler(handler);
        AppController.getInstance().refresh();
    }


    /**
     * The null checks cover non-tablets, where standbyIcon is never assigned. The controls are
     * still disabled or enabled there.
     */
    private void enterStandbyMode() {
        disableControls();
        if (standbyIcon != null) {
            standbyIcon.setSelected(true);
        }
    }

    private void exitStandbyMode() {
        enableControls();
        if (standbyIcon != null) {
            standbyIcon.setSelected(false);
        }
    }

    private void registerButtons() {
        // The tablet-only views are looked up again here instead of being kept in fields. On a
        // non-tablet they are not registered.
        if (DeviceUtils.isTablet(getActivity())) {
            registerButton(rootView.findViewById(R.id.menu));
            registerButton(rootView.findViewById(R.id.disp));
        }
        registerButton(shuffleButton);
        registerButton(repeatButton);
        registerButton(modeButton);
        registerButton(seekBackButton);
        registerButton(seekFwdButton);
        registerButton(skipBwdButton);
        registerButton(skipFwdButton);
        registerButton(stopButton);
        registerButton(playButton);
        registerButton(pauseButton);
        registerButton(ejectButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every button except the tablet-only ones is looked up and given this fragment as its
        // click listener.
        rootView = inflater.inflate(
                R.layout.fragment_cds27_playback, container, false);

        /************
         * 
         * Middle buttons View
         *      
         */

        shuffleButton = rootView.findViewById(R.id.shuf);
        shuffleButton.setOnClickListener(this);
        repeatButton = rootView.findViewById(R.id.rpt);
        repeatButton.setOnClickListener(this);
        modeButton = rootView.findViewById(R.id.mode);
        modeButton.setOnClickListener(this);

        seekBackButton = rootView.findViewById(R.id.seek_back_remote_icon);
        seekBackButton.setOnClickListener(this);
        seekFwdButton = rootView.findViewById(R.id.seek_fwd_remote_icon);
        seekFwdButton.setOnClickListener(this);
        skipBwdButton = rootView.findViewById(R.id.skip_bwd_remote_icon);
        skipBwdButton.setOnClickListener(this);
        skipFwdButton = rootView.findViewById(R.id.skip_fwd_remote_icon);
        skipFwdButton.setOnClickListener(this);

        stopButton = rootView.findViewById(R.id.stop_remote_icon);
        stopButton.setOnClickListener(this);
        playButton = rootView.findViewById(R.id.play_remote_icon);
        playButton.setOnClickListener(this);
        pauseButton = rootView.findViewById(R.id.pause_remote_icon);
        pauseButton.setOnClickListener(this);

        ejectButton = rootView.findViewById(R.id.eject_remote_icon);
        ejectButton.setOnClickListener(this);

        // Example: on a tablet, standby, menu and display get listeners. On a non-tablet none of
        // them do, and standbyIcon remains null.
        if (DeviceUtils.isTablet(getActivity())) {
            rootView.findViewById(R.id.menu).setOnClickListener(this);
            standbyIcon = (RemoteControlOperatingImageView) rootView.findViewById(R.id.standby_remote_icon);
            standbyIcon.setOnClickListener(this);
            rootView.findViewById(R.id.disp).setOnClickListener(this);
        }
        // The status query is sent before the buttons are registered. Its power-status reply is
        // handled under 2025.
        connection.send(Commands.queryStatus());
        registerButtons();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each branch sends one fixed command. A view id matching no branch sends nothing.
        if (v.getId() == R.id.shuf) {
            connection.send(Commands.shuffle());
        } else if (v.getId() == R.id.rpt) {
            connection.send(Commands.repeat());
        } else if (v.getId() == R.id.mode) {
            connection.send(Commands.mode());
        } else if (v.getId() == R.id.seek_back_remote_icon) {
            connection.send(Commands.seekBack());
        } else if (v.getId() == R.id.seek_fwd_remote_icon) {
            connection.send(Commands.seekForward());
        } else if (v.getId() == R.id.skip_bwd_remote_icon) {
            connection.send(Commands.skipBack());
        } else if (v.getId() == R.id.skip_fwd_remote_icon) {
            connection.send(Commands.skipForward());
        } else if (v.getId() == R.id.stop_remote_icon) {
            connection.send(Commands.stop());
        } else if (v.getId() == R.id.play_remote_icon) {
            connection.send(Commands.play());
        } else if (v.getId() == R.id.pause_remote_icon) {
            connection.send(Commands.pause());
        } else if (v.getId() == R.id.eject_remote_icon) {
            connection.send(Commands.eject());
        } else if (v.getId() == R.id.menu) {
            connection.send(Commands.menu());
        } else if (v.getId() == R.id.standby_remote_icon) {
            connection.send(Commands.standby());
            // The new state is the opposite of the icon's current selection, so two taps return it
            // to where it began. This branch is reached only on tablets, where the icon has a
            // listener.
            boolean targetState = !standbyIcon.isSelected();

            if (targetState) {
                standbyIcon.setSelected(true);
            } else {
                standbyIcon.setSelected(false);
            }
            // The listener is told the same state the icon now shows. With no listener set, only
            // the icon changes.
            if (this.indicatorListener != null) {
                indicatorListener.onStandbyChanged(targetState);
            }
        } else if (v.getId() == R.id.disp) {
            connection.send(Commands.display());
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 2025: response data from the device, 2026: standby state changed
        if (msg.what == 2025) {
            byte[] data = (byte[]) msg.obj;
            Logger2.logBytes("amp", data);
            // Bytes 2 and 5 are read as in the navigation fragments. A reply is acted on only when
            // standbyIcon exists, so on a non-tablet it is only logged.
            if (data[2] == Commands.powerStatus[0]) {
                Logger2.log(logTag, "subwoofer receive data power = " + data[5]);
                if (data[5] == PowerState.POW_ON.getValue() && standbyIcon != null) {
                    if (this.indicatorListener != null) {
                        indicatorListener.onStandbyChanged(false);
                    }
                } else if (data[5] == PowerState.STAND_BY.getValue() && standbyIcon != null) {
                    if (this.indicatorListener != null) {
                        indicatorListener.onStandbyChanged(true);
                    }
                }
            }
        } else if (msg.what == 2026) {
            // Unlike the 2025 path, this runs on non-tablets too, because the standby mode methods
            // check the icon themselves.
            if ((Boolean) msg.obj) {
                enterStandbyMode();
            } else {
                exitStandbyMode();
            }
        }
    }
}
