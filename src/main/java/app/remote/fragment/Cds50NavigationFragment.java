/*
 * Builds a navigation screen whose pad sends the plain up, down, enter, right and left commands.
 * The menu and the coax, optical, disc and USB buttons each send one fixed command, with no model
 * branching. onCreateView inflates the layout, gives each control the shared indicator view and
 * this fragment as click listener, sends a status query and registers the buttons. handleMessage
 * lets a power-status reply show or hide the standby overlay. A standby-change message disables or
 * enables the registered controls and the pad.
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
import app.remote.control.model.DeviceModel;
import app.remote.control.model.PowerState;
import app.remote.control.util.DeviceModelHelper;
import app.remote.control.util.Logger2;
import com.quavorio.remotecontrolcore.ui.views.NavigationView;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlButton;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlOperatingImageView;

public class Cds50NavigationFragment extends BaseRemoteFragment implements View.OnClickListener {

    public static final String logTag = Cds50NavigationFragment.class.getSimpleName();
    private View rootView;
    private NavigationView navigationView;
    private RemoteControlOperatingImageView standbyIcon;
    private RemoteControlButton menuButton;
    private RemoteControlButton coaxButton;
    private RemoteControlButton optButton;
    private RemoteControlButton discButton;
    private RemoteControlButton usbButton;
    private View indicatorView;
    private DeviceModel sourceModel = null;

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
     * The pad is never a registered button, so its availability is set next to the base enable and
     * disable calls.
     */
    private void enableNavigation() {
        enableControls();
        navigationView.setAvailible(true);
    }

    private void disableNavigation() {
        disableControls();
        navigationView.setAvailible(false);
    }

    /**
     * Called for message 2026. Standby disables the controls and the pad and selects the icon;
     * leaving standby restores both.
     */
    private void enterStandbyMode() {
        disableNavigation();
        standbyIcon.setSelected(true);
    }

    private void exitStandbyMode() {
        enableNavigation();
        standbyIcon.setSelected(false);
    }

    /**
     * Registers the menu button and the four input buttons. The standby icon is not registered.
     */
    private void registerButtons() {
        registerButton(menuButton);
        registerButton(coaxButton);
        registerButton(optButton);
        registerButton(discButton);
        registerButton(usbButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The device model is read before the layout is inflated.
        sourceModel = DeviceModelHelper.getDeviceModel();
        rootView = inflater.inflate(
                R.layout.fragment_cds50_navigation, container, false);

        indicatorView = rootView.findViewById(R.id.indicator);
        /**
         * Navigation view
         */
        navigationView = (NavigationView) rootView.findViewById(R.id.navigationView);
        navigationView.setIndicatorView(indicatorView);

        // Example: pressing the pad's OK logs the click id and then sends Commands.enter(). Every
        // id is logged before the switch.
        navigationView.setOnNavClickListner(new NavigationView.NavigationListener() {
            @Override
            public void onNavigate(int id) {

                Logger2.log("", "click " + id);
                // The pad's ids: up, down, OK for enter, right and left. Other ids are ignored.
                switch (id) {
                    case NavigationView.DIRECTION_UP:
                        connection.send(Commands.up());
                        break;
                    case NavigationView.DIRECTION_DOWN:
                        connection.send(Commands.down());
                        break;
                    case NavigationView.DIRECTION_OK:
                        connection.send(Commands.enter());
                        break;
                    case NavigationView.DIRECTION_RIGHT:
                        connection.send(Commands.right());
                        break;
                    case NavigationView.DIRECTION_LEFT:
                        connection.send(Commands.left());
                        break;
                }
            }
        });

        standbyIcon = (RemoteControlOperatingImageView) rootView.findViewById(R.id.standby_remote_icon);
        menuButton = (RemoteControlButton) rootView.findViewById(R.id.menu_btn);

        // The standby icon and every button share the one indicator view.
        standbyIcon.setIndicatorView(indicatorView);
        menuButton.setIndicatorView(indicatorView);

        standbyIcon.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // The status query is sent once the standby icon and menu are wired. Its power-status
        // reply is handled under 2025.
        connection.send(Commands.queryStatus());
        coaxButton = (RemoteControlButton) rootView.findViewById(R.id.coax_btn);
        coaxButton.setOnClickListener(this);
        optButton = (RemoteControlButton) rootView.findViewById(R.id.opt_btn);
        optButton.setOnClickListener(this);
        discButton = (RemoteControlButton) rootView.findViewById(R.id.disc_btn);
        discButton.setOnClickListener(this);
        usbButton = (RemoteControlButton) rootView.findViewById(R.id.usb_btn);
        usbButton.setOnClickListener(this);

        coaxButton.setIndicatorView(indicatorView);
        optButton.setIndicatorView(indicatorView);
        discButton.setIndicatorView(indicatorView);
        usbButton.setIndicatorView(indicatorView);

        registerButtons();
        return rootView;
    }

    @Override
    public void onClick(View v) {

        // The id is read once and compared with each button in turn. An id matching none of them
        // sends nothing.
        int id = v.getId();
        if (id == R.id.standby_remote_icon) {

            connection.send(Commands.standby());
            // The command is sent, then the icon and standby overlay flip at once. Selected means
            // standby, and a later device reply may report the state again.
            if (!standbyIcon.isSelected()) {
                standbyIcon.setSelected(true);
                getStandbyHandler().showStandby();
            } else {
                standbyIcon.setSelected(false);
                getStandbyHandler().hideStandby();
            }
        } else if (id == R.id.menu_btn) {
            connection.send(Commands.menu());

        } else if (id == R.id.coax_btn) {
            // Each input button sends its own fixed command: coax, optical, disc or USB.
            connection.send(Commands.coax());
        } else if (id == R.id.opt_btn) {
            connection.send(Commands.optical());
        } else if (id == R.id.disc_btn) {
            connection.send(Commands.disc());
        } else if (id == R.id.usb_btn) {
            connection.send(Commands.usb());
        }
    }


    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2025: // response data from the device

                // The byte at index 2 is matched against the first byte of Commands.powerStatus.
                // The byte at index 5 is then compared with the PowerState values, and any other
                // value changes nothing.
                byte[] data = (byte[]) msg.obj;
                Logger2.logBytes("amp", data);
                if (data[2] == Commands.powerStatus[0]) {
                    Logger2.log(logTag, "subwoofer receive data power = " + data[5]);

                    if (data[5] == PowerState.POW_ON.getValue()) {
                        // Unlike the click path, these calls are skipped when no standby handler is
                        // set.
                        if (getStandbyHandler() != null) {
                            getStandbyHandler().hideStandby();
                        }
                    } else if (data[5] == PowerState.STAND_BY.getValue()) {
                        if (getStandbyHandler() != null) {
                            getStandbyHandler().showStandby();
                        }
                    }
                }
                break;
            case 2026: // standby state changed
                // msg.obj is cast to Boolean: true enters standby and false leaves it.
                if ((Boolean) msg.obj) {
                    enterStandbyMode();
                } else {
                    exitStandbyMode();
                }
                break;
        }
    }
}
