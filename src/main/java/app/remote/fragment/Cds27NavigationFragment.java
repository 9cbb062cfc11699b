/*
 * Builds the navigation screen of a remote for two device models and turns pad and button presses
 * into commands sent over the inherited connection. onCreateView inflates the layout and gives
 * each control the shared indicator view. It reads the device model once into sourceModel and
 * shows the home, popup and return rows only for UDP411. The click handlers branch on sourceModel
 * to choose between a UDP command and the plain command. Device replies arrive in handleMessage: a
 * power-status reply shows or hides the standby overlay, and a standby-change message disables or
 * enables the controls together with the pad.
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

public class Cds27NavigationFragment extends BaseRemoteFragment implements View.OnClickListener {

    public static final String logTag = Cds27NavigationFragment.class.getSimpleName();
    private View rootView;
    private NavigationView navigationView;
    private RemoteControlOperatingImageView standbyIcon;
    private RemoteControlButton dispButton;
    private RemoteControlButton menuButton;
    private RemoteControlButton homeButton;
    private RemoteControlButton popupButton;
    private RemoteControlButton rtnButton;
    private View indicatorView;
    /**
     * Stays null until onCreateView reads it. Every send that branches on it sends nothing when it
     * is neither UDP411 nor CDS27, including while it is still null.
     */
    private DeviceModel sourceModel = null;

    /**
     * Runs the base registration first, then adds the inherited handler to the shared
     * AppController, and only then asks the controller to refresh.
     */
    @Override
    protected void registerListeners() {
        super.registerListeners();
        AppController.getInstance().addHandler(handler);
        AppController.getInstance().refresh();
    }

    /**
     * Switches the pad's availability alongside the base enable and disable calls, because the pad
     * is never passed to registerButton.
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
     * In standby the controls are disabled and the standby icon is selected. exitStandbyMode
     * restores both. handleMessage calls these for message 2026.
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
     * Registers all five buttons whether or not their rows are visible. The standby icon and the
     * pad are left out.
     */
    private void registerButtons() {
        registerButton(dispButton);
        registerButton(menuButton);
        registerButton(homeButton);
        registerButton(popupButton);
        registerButton(rtnButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the container adds the view itself. Every lookup
        // below runs on this root.
        rootView = inflater.inflate(
                R.layout.fragment_cds27_navigation, container, false);

        indicatorView = rootView.findViewById(R.id.indicator);
        /*********
         Navigation view
         */

        navigationView = (NavigationView) rootView.findViewById(R.id.navigationView);
        // The pad, the standby icon and every button share this one indicator view.
        navigationView.setIndicatorView(indicatorView);

        navigationView.setOnNavClickListner(new NavigationView.NavigationListener() {
            @Override
            public void onNavigate(int id) {

                Logger2.log("", "click " + id);
                // The pad's ids: up, down, OK for enter, right and left. Any other id is logged
                // and ignored.
                switch (id) {
                    // Example: UP while sourceModel is UDP411 sends Commands.udpUp(), and for
                    // CDS27 it sends Commands.up(). The other four cases follow the same pattern.
                    case NavigationView.DIRECTION_UP:
                        if (sourceModel == DeviceModel.UDP411) {
                            connection.send(Commands.udpUp());
                        } else if (sourceModel == DeviceModel.CDS27) {
                            connection.send(Commands.up());
                        }
                        break;
                    case NavigationView.DIRECTION_DOWN:
                        if (sourceModel == DeviceModel.UDP411) {
                            connection.send(Commands.udpDown());
                        } else if (sourceModel == DeviceModel.CDS27) {
                            connection.send(Commands.down());
                        }
                        break;
                    case NavigationView.DIRECTION_OK:
                        if (sourceModel == DeviceModel.UDP411) {
                            connection.send(Commands.udpEnter());
                        } else if (sourceModel == DeviceModel.CDS27) {
                            connection.send(Commands.enter());
                        }
                        break;
                    case NavigationView.DIRECTION_RIGHT:
                        if (sourceModel == DeviceModel.UDP411) {
                            connection.send(Commands.udpRight());
                        } else if (sourceModel == DeviceModel.CDS27) {
                            connection.send(Commands.right());
                        }
                        break;
                    case NavigationView.DIRECTION_LEFT:
                        if (sourceModel == DeviceModel.UDP411) {
                            connection.send(Commands.udpLeft());
                        } else if (sourceModel == DeviceModel.CDS27) {
                            connection.send(Commands.left());
                        }
                        break;
                }
            }
        });

        standbyIcon = (RemoteControlOperatingImageView) rootView.findViewById(R.id.standby_remote_icon);

        dispButton = (RemoteControlButton) rootView.findViewById(R.id.disp);
        menuButton = (RemoteControlButton) rootView.findViewById(R.id.menu_btn);

        standbyIcon.setIndicatorView(indicatorView);
        dispButton.setIndicatorView(indicatorView);
        menuButton.setIndicatorView(indicatorView);

        standbyIcon.setOnClickListener(this);
        dispButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // The status query goes out while the view is still being built. A power-status reply is
        // handled under 2025 in handleMessage.
        connection.send(Commands.queryStatus());

        homeButton = (RemoteControlButton) rootView.findViewById(R.id.home_btn);
        homeButton.setOnClickListener(this);
        popupButton = (RemoteControlButton) rootView.findViewById(R.id.popup_btn);
        popupButton.setOnClickListener(this);
        rtnButton = (RemoteControlButton) rootView.findViewById(R.id.rtn_btn);
        rtnButton.setOnClickListener(this);

        homeButton.setIndicatorView(indicatorView);
        popupButton.setIndicatorView(indicatorView);
        rtnButton.setIndicatorView(indicatorView);

        View homeView = rootView.findViewById(R.id.home);
        View popupView = rootView.findViewById(R.id.popup);
        View rtnView = rootView.findViewById(R.id.rtn);
        // The model is read here, after the pad listener was set. The listener reads the field
        // only when the pad is pressed, so it sees this value.
        sourceModel = DeviceModelHelper.getDeviceModel();
        // For any model other than these two, the three rows keep the visibility set in the
        // layout.
        if (sourceModel == DeviceModel.UDP411) {
            homeView.setVisibility(View.VISIBLE);
            popupView.setVisibility(View.VISIBLE);
            rtnView.setVisibility(View.VISIBLE);

        } else if (sourceModel == DeviceModel.CDS27) {

            homeView.setVisibility(View.GONE);
            popupView.setVisibility(View.GONE);
            rtnView.setVisibility(View.GONE);
        }
        registerButtons();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Standby sends the command and then flips the icon and standby overlay at once, without
        // waiting for the device. A later 2025 reply can call the listener again.
        if (v.getId() == R.id.standby_remote_icon) {
            if (sourceModel == DeviceModel.UDP411) {
                connection.send(Commands.udpStandby());
            } else if (sourceModel == DeviceModel.CDS27) {
                connection.send(Commands.standby());
            }
            // Selected means standby. An unselected icon becomes selected and shows the overlay; a
            // selected one is cleared and hides it.
            if (!standbyIcon.isSelected()) {
                standbyIcon.setSelected(true);
                getStandbyHandler().showStandby();
            } else {
                standbyIcon.setSelected(false);
                getStandbyHandler().hideStandby();
            }
        } else if (v.getId() == R.id.disp) {
            if (sourceModel == DeviceModel.UDP411) {
                connection.send(Commands.udpDisplay());
            } else if (sourceModel == DeviceModel.CDS27) {
                connection.send(Commands.display());
            }
        } else if (v.getId() == R.id.menu_btn) {
            if (sourceModel == DeviceModel.UDP411) {
                connection.send(Commands.udpMenu());
            } else if (sourceModel == DeviceModel.CDS27) {
                connection.send(Commands.menu());
            }
        } else if (v.getId() == R.id.home_btn) {
            // Home, popup and return send the same command for every model, even though their rows
            // are only shown for UDP411.
            connection.send(Commands.home());
        } else if (v.getId() == R.id.popup_btn) {
            connection.send(Commands.popup());
        } else if (v.getId() == R.id.rtn_btn) {
            connection.send(Commands.returnKey());
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 2025: // response data from the device
                // The reply is read at fixed offsets. The byte at index 2 is matched against the
                // first byte of Commands.powerStatus, and the byte at index 5 is then compared
                // with the PowerState values.
                byte[] data = (byte[]) msg.obj;
                Logger2.logBytes("amp", data);
                if (data[2] == Commands.powerStatus[0]) {
                    Logger2.log(logTag, "subwoofer receive data power = " + data[5]);

                    // A power value that is neither POW_ON nor STAND_BY leaves the overlay as it
                    // is.
                    if (data[5] == PowerState.POW_ON.getValue()) {
                        // The standby handler is not null-checked here, so one must be set before
                        // replies arrive.
                        getStandbyHandler().hideStandby();
                    } else if (data[5] == PowerState.STAND_BY.getValue()) {
                        getStandbyHandler().showStandby();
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
