/*
 * Shows a direction pad and remote buttons that each send one command through the inherited
 * sender, with every control sharing one indicator view. The popup and menu rows are hidden on the
 * SOLO_MUSIC model and get button setup only on SOLO_MOVIE. When listeners are registered, the
 * fragment adds its message handler to the AppController and then calls refresh. Message 2026
 * later locks or unlocks both the pad and the base controls.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.remotecontrolcore.ui.views.NavigationView;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlButton;

import app.R;
import app.remote.control.controller.AppController;
import app.remote.control.model.DeviceModel;
import app.net.transport.Commands;
import app.remote.control.util.Logger2;

public class NavigationFragment2 extends BaseRemoteFragment implements View.OnClickListener {
    public static final String TAG = NavigationFragment2.class.getSimpleName();

    private View rootView;
    private View indicatorView;
    private NavigationView navigationView;
    private RemoteControlButton syncButton;
    private RemoteControlButton dispButton;
    private RemoteControlButton homeButton;
    private RemoteControlButton rtnButton;
    private View popupView;
    private RemoteControlButton popupButton;
    private View menuView;
    private RemoteControlButton menuButton;


    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Registers the inherited messageHandler with the shared controller and then asks it to
        // refresh, so the handler is in place before refresh is called.
        AppController.getInstance().addHandler(messageHandler);
        AppController.getInstance().refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_solo_navigation, container, false);

        indicatorView = rootView.findViewById(R.id.indicator);

        navigationView = (NavigationView) rootView.findViewById(R.id.navigationView);
        // One indicator view is shared by the pad and by every button set up below.
        navigationView.setIndicatorView(indicatorView);

        navigationView.setOnNavClickListner(new NavigationView.NavigationListener() {
            @Override
            public void onNavigate(int direction) {
                Logger2.log("", "click " + direction);
                // The pad's codes: up, right, left, down and OK for enter. Any other value
                // is logged but sends nothing.
                switch (direction) {
                    case NavigationView.DIRECTION_UP:
                        sender.send(Commands.navUp());
                        break;
                    case NavigationView.DIRECTION_RIGHT:
                        sender.send(Commands.navRight());
                        break;
                    case NavigationView.DIRECTION_LEFT:
                        sender.send(Commands.navLeft());
                        break;
                    case NavigationView.DIRECTION_DOWN:
                        sender.send(Commands.navDown());
                        break;
                    case NavigationView.DIRECTION_OK:
                        sender.send(Commands.navEnter());
                        break;
                }
            }
        });
        syncButton = (RemoteControlButton) rootView.findViewById(R.id.sync);
        dispButton = (RemoteControlButton) rootView.findViewById(R.id.disp);
        homeButton = (RemoteControlButton) rootView.findViewById(R.id.home);
        rtnButton = (RemoteControlButton) rootView.findViewById(R.id.rtn);

        syncButton.setOnClickListener(this);
        dispButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        rtnButton.setOnClickListener(this);

        syncButton.setIndicatorView(indicatorView);
        dispButton.setIndicatorView(indicatorView);
        homeButton.setIndicatorView(indicatorView);
        rtnButton.setIndicatorView(indicatorView);

        popupView = rootView.findViewById(R.id.popup);
        popupButton = (RemoteControlButton) rootView.findViewById(R.id.popup_btn);
        popupButton.setIndicatorView(indicatorView);
        popupButton.setOnClickListener(this);

        menuView = rootView.findViewById(R.id.menu);
        menuButton = (RemoteControlButton) rootView.findViewById(R.id.menu_btn);
        menuButton.setIndicatorView(indicatorView);
        menuButton.setOnClickListener(this);

        // INVISIBLE keeps the space of the popup and menu rows in the layout. Their buttons have
        // still been given click listeners above.
        if (getDeviceModel() == DeviceModel.SOLO_MUSIC) {
            popupView.setVisibility(View.INVISIBLE);
            menuView.setVisibility(View.INVISIBLE);
        }

        // Runs after every lookup, so each button passed to setupButton has already been assigned.
        setupRemoteButtons();

        return rootView;
    }

    private void setupRemoteButtons() {
        setupButton(syncButton);
        setupButton(dispButton);
        setupButton(homeButton);
        setupButton(rtnButton);
        // Menu and popup get button setup only on SOLO_MOVIE. On SOLO_MUSIC they are hidden
        // instead, and any other model gets neither step.
        if (getDeviceModel() == DeviceModel.SOLO_MOVIE) {
            setupButton(menuButton);
            setupButton(popupButton);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID, so each registered button maps to exactly one command. IDs not
        // listed here send nothing.
        int id = v.getId();
        if (id == R.id.sync) {
            sender.send(Commands.sync());
        } else if (id == R.id.disp) {
            sender.send(Commands.display());
        } else if (id == R.id.home) {
            sender.send(Commands.home());
        } else if (id == R.id.menu_btn) {
            sender.send(Commands.menu());
        } else if (id == R.id.popup_btn) {
            sender.send(Commands.popup());
        } else if (id == R.id.rtn) {
            sender.send(Commands.returnKey());
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // msg.obj must be a Boolean for this message, because the unboxing cast is the only
            // check made.
            case 2026:
                // true locks the navigation, false unlocks it
                if ((Boolean) msg.obj) {
                    disableNavigation();
                } else {
                    enableNavigation();
                }
                break;
        }
    }

    /**
     * Unlocking restores the base controls and makes the pad available again. disableNavigation
     * does the reverse in the same order.
     */
    private void enableNavigation() {
        enableControls();
        navigationView.setAvailible(true);
    }

    private void disableNavigation() {
        disableControls();
        navigationView.setAvailible(false);
    }

}
