/*
 * Drives the device's menu navigation: a directional pad and a row of menu buttons each send one
 * command through commandSink when pressed. onCreateView adjusts the layout for each device model,
 * and on the AVR10 and AVR20_40 models the home button opens the device's web setup page instead
 * of sending a command. Messages with what 2026 lock or unlock the pad and the buttons together,
 * through pauseNavigation and resumeNavigation.
 */
package app.remote.fragment;

import android.content.Intent;
import android.net.Uri;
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
import app.net.transport.HostedDevice;
import app.remote.control.util.Logger2;

/**
 * Fragment with the navigation pad and the menu buttons.
 */
public class NavigationFragment
		extends BaseRemoteFragment
		implements View.OnClickListener
{
	public static final String TAG = NavigationFragment.class.getSimpleName();

	private NavigationView navigationView;
	private RemoteControlButton syncButton;
	private RemoteControlButton dispButton;
	private RemoteControlButton homeButton;
	private RemoteControlButton menuButton;
	private RemoteControlButton popupButton;
	private RemoteControlButton rtnButton;
	private View rootView;

	private View indicator;
	private View popupView;
	private View rtnView;
	private View spaceView;

	/**
	 * Locks both the base class controls and the pad. The pad needs its own call because it is
	 * never passed to registerButton.
	 */
	private void pauseNavigation()
	{
		this.disableControls();
		this.navigationView.setAvailible(false);
	}

	/**
	 * Only sync, disp, home and menu are registered here; the popup and return buttons are not.
	 */
	private void attachButtonIndicators()
	{
		this.registerButton(syncButton);
		this.registerButton(dispButton);
		this.registerButton(homeButton);
		this.registerButton(menuButton);
	}

	/**
	 * Undoes pauseNavigation: re-enables the base class controls and marks the pad available
	 * again.
	 */
	private void resumeNavigation()
	{
		this.enableControls();
		this.navigationView.setAvailible(true);
	}

	/**
	 * Only a HostedDevice exposes an IP to open; for any other command sink the press does
	 * nothing. The view intent carries an http URL built from that IP and the /setup/ path.
	 */
	private void openSetupPage()
	{
		if (this.commandSink instanceof HostedDevice) {
			final String address = ((HostedDevice) commandSink).getIp();
			final String url =  "http://"+address + "/setup/";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}

	@Override
	protected void registerListeners()
	{
		// Registers the handler with the app controller and requests a refresh, so that the
		// current lock state arrives.
		super.registerListeners();
		AppController.getInstance().addHandler(handler);
		AppController.getInstance().refresh();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
		this.indicator = rootView.findViewById(R.id.indicator);
		navigationView = (NavigationView) rootView.findViewById(R.id.navigationView);
		// One indicator view is shared by the pad and by every button set up below.
		navigationView.setIndicatorView(indicator);

		navigationView.setOnNavClickListner(new NavigationView.NavigationListener()
		{
			@Override
			public void onNavigate(int button_id)
			{
				Logger2.log("", "click " + button_id);
				// The pad's ids: left, right, up, down and OK for enter. Any other id sends nothing.
				switch (button_id)
				{
				case NavigationView.DIRECTION_LEFT:
					commandSink.send(Commands.navigateLeft());
					break;
				case NavigationView.DIRECTION_RIGHT:
					commandSink.send(Commands.navigateRight());
					break;
				case NavigationView.DIRECTION_UP:
					commandSink.send(Commands.navigateUp());
					break;
				case NavigationView.DIRECTION_DOWN:
					commandSink.send(Commands.navigateDown());
					break;
				case NavigationView.DIRECTION_OK:
					commandSink.send(Commands.navigateEnter());
					break;
				}
			}

		});

		this.syncButton = (RemoteControlButton) this.rootView.findViewById(R.id.sync);
		this.dispButton = (RemoteControlButton) this.rootView.findViewById(R.id.disp);
		this.homeButton = (RemoteControlButton) this.rootView.findViewById(R.id.home);
		this.menuButton = (RemoteControlButton) this.rootView.findViewById(R.id.menu);
		this.syncButton.setOnClickListener(this);
		this.dispButton.setOnClickListener(this);
		this.homeButton.setOnClickListener(this);
		this.menuButton.setOnClickListener(this);
		this.syncButton.setIndicatorView(indicator);
		this.dispButton.setIndicatorView(indicator);
		this.homeButton.setIndicatorView(indicator);
		this.menuButton.setIndicatorView(indicator);

		this.popupView = this.rootView.findViewById(R.id.popup);
		this.popupButton = (RemoteControlButton) this.rootView.findViewById(R.id.popup_btn);
		this.popupButton.setIndicatorView(indicator);
		this.popupButton.setOnClickListener(this);

		this.rtnView = this.rootView.findViewById(R.id.rtn);
		this.rtnButton = (RemoteControlButton) this.rootView.findViewById(R.id.rtn_btn);
		this.rtnButton.setIndicatorView(indicator);
		this.rtnButton.setOnClickListener(this);

		this.spaceView = this.rootView.findViewById(R.id.space);
		// The AVR models have no popup or return keys here, so those are hidden and a spacer takes
		// their place.
		if (getDeviceModel() == DeviceModel.AVR390 || getDeviceModel() == DeviceModel.AVR380 ||
			getDeviceModel() == DeviceModel.AVR450_750 || getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
		{
			this.spaceView.setVisibility(View.VISIBLE);
			this.popupView.setVisibility(View.GONE);
			this.rtnView.setVisibility(View.GONE);
		}
		// For these two models the home button is relabelled as setup. onClick repeats the same
		// model test to open the setup page instead of sending home.
		if (getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
			this.homeButton.setText(R.string.setup);
		this.attachButtonIndicators();
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		// Each known id sends exactly one command; an id not listed does nothing.
		int id = v.getId();
		if (id == R.id.sync)
			this.commandSink.send(Commands.sync());
		else if (id == R.id.disp)
			this.commandSink.send(Commands.display());
		else if (id == R.id.home)
		{
			if (getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
				this.openSetupPage();
			else
				this.commandSink.send(Commands.home());
		}
		else if (id == R.id.menu)
			this.commandSink.send(Commands.menu());
		else if (id == R.id.popup_btn)
			this.commandSink.send(Commands.popupMenu());
		else if (id == R.id.rtn_btn)
			this.commandSink.send(Commands.returnKey());
	}

	@Override
	protected void handleMessage(final Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 2026:
			// obj is a Boolean: true pauses navigation and false resumes it.
			if ((Boolean) msg.obj)
				this.pauseNavigation();
			else
				this.resumeNavigation();
			break;
		}
	}
}
