/*
 * Drives a remote-control screen with a volume dial, a subwoofer seek bar, standby and mute icons
 * and navigation buttons. onCreateView wires each control to commandSender, adjusts the layout for
 * the SOLO_MUSIC or SOLO_MOVIE model, and sends state queries. Replies come back through
 * handleMessage, which decodes the function byte of each frame and updates the matching view. A
 * separate message switches every control between standby and active. registerListeners adds the
 * message handler to the shared AppController before starting it, and showZoneDialog keeps a
 * single zone dialog for reuse.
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
import app.remote.control.model.DeviceModel;
import app.remote.control.model.MuteState;
import app.remote.control.model.PowerState;
import app.net.transport.Commands;
import app.remote.control.util.Logger2;
import com.quavorio.remotecontrolcore.ui.views.HarmanSeekBar;
import com.quavorio.remotecontrolcore.ui.views.RemoteControlOperatingImageView;
import com.quavorio.remotecontrolcore.ui.views.VolumeView;

public class SubwooferFragment2 extends BaseRemotePlaybackFragment implements View.OnClickListener {
	public static final String TAG = SubwooferFragment2.class.getSimpleName();

	private HarmanSeekBar subwooferSeekBar;
	private RemoteControlOperatingImageView standbyIcon;
	private RemoteControlOperatingImageView muteIcon;

	private View homeButton, menuButton, popupButton, rtnButton;
	private VolumeView volumeView;
	private TextView valueText;
	private View rootView;
	private View spaceView;

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// The handler is added before start() so replies to the queries sent in onCreateView reach
		// handleMessage.
		AppController.getInstance().addHandler(messageHandler);
		AppController.getInstance().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_solo_subwoofer, container, false);

		volumeView = (VolumeView)rootView.findViewById(R.id.volume_view);
		valueText = (TextView)rootView.findViewById(R.id.value);
		subwooferSeekBar = (HarmanSeekBar)rootView.findViewById(R.id.subwoofer);
		standbyIcon = ((RemoteControlOperatingImageView)rootView.findViewById(R.id.standby_remote_icon));
		standbyIcon.setOnClickListener(this);

		muteIcon = ((RemoteControlOperatingImageView)rootView.findViewById(R.id.mute_remote_icon));
		muteIcon.setOnClickListener(this);

		homeButton = rootView.findViewById(R.id.home);
		homeButton.setOnClickListener(this);
		menuButton = rootView.findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		popupButton = rootView.findViewById(R.id.popup);
		popupButton.setOnClickListener(this);
		rtnButton = rootView.findViewById(R.id.rtn);
		rtnButton.setOnClickListener(this);


		// valueText becomes the volume readout. Both the move and end callbacks send a volume
		// command, so dragging the dial sends one command per step and a final one on release.
		volumeView.setHideIndicator(false);
		volumeView.setTextView(valueText);
		volumeView.setOnMoveListner(new VolumeView.VolumeMoveListener() {
			@Override
			public void onVolumeChanged(int volume) {
				commandSender.send(Commands.volumeCommand(volume));
			}

			@Override
			public void onVolumeChangeEnd(int volume) {
				commandSender.send(Commands.volumeCommand(volume));
			}

			@Override
			public void onTouchOutside() {

			}

		});

		subwooferSeekBar = (HarmanSeekBar)rootView.findViewById(R.id.subwoofer);
		// Only onSeekStop sends, so one subwoofer command goes out per drag and the intermediate
		// positions are never transmitted.
		subwooferSeekBar.setOnSeekListenter(new HarmanSeekBar.SeekListener() {

			@Override
			public void onSeekStart() {

			}

			@Override
			public void onSeekMove(double percent) {

			}

			@Override
			public void onSeekStop(double percent) {
				commandSender.send(Commands.subwooferCommand(percent));
			}

		});

		spaceView = rootView.findViewById(R.id.space);

		// Models other than these two keep the menu, popup and spacer visibility from the inflated
		// layout.
		if(getDeviceModel()==DeviceModel.SOLO_MUSIC) {
			rootView.findViewById(R.id.menu_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.popup_layout).setVisibility(View.GONE);
			spaceView.setVisibility(View.VISIBLE);
		} else if(getDeviceModel()==DeviceModel.SOLO_MOVIE) {
			rootView.findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
			spaceView.setVisibility(View.GONE);
		}

		// These queries ask the device for its current state; the replies are applied to the views
		// in handleMessage.
		commandSender.send(Commands.volumeQuery());
		commandSender.send(Commands.subwooferQuery());
		commandSender.send(Commands.powerQuery());
		commandSender.send(Commands.muteQuery());

		commandSender.send(Commands.sourceQuery());
		refreshViews();
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment again re-queries only volume and subwoofer, while power, mute and
		// source are not asked again.
		if(!hidden) {
			commandSender.send(Commands.volumeQuery());
			commandSender.send(Commands.subwooferQuery());
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.standby_remote_icon) {
			// standby icon clicked
			commandSender.send(Commands.standbyCommand());
			boolean standbyStatus;
			if (!standbyIcon.isSelected()) {
				standbyIcon.setSelected(true);
				standbyStatus = true;
			} else {
				standbyIcon.setSelected(false);
				standbyStatus = false;
			}
			if (indicatorListener != null) {
				indicatorListener.onStandbyChanged(standbyStatus);
			}
		} else if (v.getId() == R.id.zone) {
			// zone clicked, bring the zone selection dialog
			showZoneDialog();
		} else if (v.getId() == R.id.mute_remote_icon) {
			// mute icon clicked
			commandSender.send(Commands.muteCommand());
			// Toggled locally; a later mute reply in handleMessage sets the icon from the value
			// the device sends.
			if (!muteIcon.isSelected()) {// enable mute.
				muteIcon.setSelected(true);
			} else {
				muteIcon.setSelected(false);
			}
		} else if(v.getId() == R.id.home) {
			commandSender.send(Commands.homeCommand());
		} else if(v.getId() == R.id.menu) {
			commandSender.send(Commands.menuCommand());
		} else if(v.getId() == R.id.sync) {
			commandSender.send(Commands.syncCommand());
		} else if(v.getId() == R.id.disp) {
			commandSender.send(Commands.displayCommand());
		} else if(v.getId() == R.id.popup) {
			commandSender.send(Commands.popupCommand());
		} else if(v.getId() == R.id.rtn) {
			commandSender.send(Commands.returnCommand());
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 2025: // data received from the device
			byte[] data = (byte[])msg.obj;
			Logger2.logBytes(TAG, data);
			// Frames are read by fixed positions: index 1 is the header, index 2 the function code
			// and index 5 the value, so at least six bytes are needed. A frame whose header byte
			// is 2 is dropped before the function code is checked.
			byte functionCode = data[2];
			byte commandHeader = data[1];
			if(commandHeader==2)
				break;
			// The function code is compared with the first byte of each Commands constant, and
			// only the first match is handled.
			if(functionCode == Commands.SUBWOOFER[0]) {
				Logger2.log(TAG, "subwoofer receive data subwoofer = " + data[5]);
				// The raw subwoofer byte is converted to seek bar progress, whereas volume below
				// is passed to the view as the raw byte.
				subwooferSeekBar.setProgress(Commands.toSubwooferProgress(data[5]));
			} else if(functionCode == Commands.VOLUME[0]) { //glasnoca
				Logger2.log(TAG, "subwoofer receive data volume = " + data[5]);
				volumeView.setVolume(data[5]);
			} else if(functionCode == Commands.POWER[0]) { //napajanje
				Logger2.log(TAG, "subwoofer receive data power = " + data[5]);
				// Power values other than POW_ON and STAND_BY change nothing.
				if(data[5]==PowerState.POW_ON.getValue()) {
					if(indicatorListener != null)
						indicatorListener.onStandbyChanged(false);
				} else if(data[5]==PowerState.STAND_BY.getValue()) {
					if(indicatorListener != null)
						indicatorListener.onStandbyChanged(true);
				}
			} else if(functionCode == Commands.MUTE[0]) {
				Logger2.log(TAG, "subwoofer receive data mute = " + data[5]);
				// Mute values other than MUTE_ON and MUTE_OFF leave the icon as it is.
				if(data[5]==MuteState.MUTE_ON.getValue()) {
					muteIcon.setSelected(true);;
				} else if(data[5]==MuteState.MUTE_OFF.getValue()) {
					muteIcon.setSelected(false);
				}
			} else if(functionCode == Commands.SOURCE[0]) {
				// Source replies are only logged and change no view.
				Logger2.log(TAG, "subwoofer receive data source = " + data[5]);
			}
			break;
		case 2026: // standby state changed
			// msg.obj is expected to be a Boolean: true enters standby and false leaves it.
			if((Boolean)msg.obj)
				enterStandbyMode();
			else
				exitStandbyMode();
			break;
		}
	}
	/**
	 * Besides disabling the controls, standby stops the volume dial from rotating and the seek bar
	 * from seeking; exitStandbyMode reverses each step.
	 */
	private void enterStandbyMode() {
		disableControls();
		if(standbyIcon != null)
			standbyIcon.setSelected(true);
		volumeView.setRotatable(false);
		subwooferSeekBar.setSeekable(false);
	}
	private void exitStandbyMode() {
		enableControls();
		if(standbyIcon != null)
			standbyIcon.setSelected(false);
		volumeView.setRotatable(true);
		subwooferSeekBar.setSeekable(true);
	}

	private void refreshViews() {
		refreshView(valueText);
		refreshView(muteIcon);
		refreshView(homeButton);
		refreshView(menuButton);
		refreshView(popupButton);
		refreshView(rtnButton);
	}

	/**
	 * Created on first use and reused afterwards, so each later click shows the same instance,
	 * with SourceFragment as its content.
	 */
	private ZoneSelectFragment zoneDialog;
	private void showZoneDialog() {
		if (zoneDialog == null) {
			zoneDialog = new ZoneSelectFragment();
			zoneDialog.setContentFragment(SourceFragment.class, null,SourceFragment.TAG);
		}
		zoneDialog.show(getParentFragmentManager(), ZoneSelectFragment.TAG);
	}

}
