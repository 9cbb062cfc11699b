/*
 * Presents the transport and sound-mode buttons of the remote. Each press maps a view id to one
 * command sent through commandSink, and the HDMI button opens a selection dialog whose choice is
 * sent as an HDMI output command. onCreateView looks up and wires every button, picks between the
 * audio and eq layouts by device model, and registers the buttons so the base class can enable and
 * disable them together.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavorio.remotecontrolcore.ui.views.SelectionDialog;

import app.R;
import app.remote.control.Config;
import app.remote.control.model.DeviceModel;
import app.remote.control.model.SelectionItem;
import app.net.transport.Commands;
import app.remote.control.util.Logger2;

public class PlaybackFragment
		extends BaseRemoteFragment
		implements View.OnClickListener
{
	public static final String TAG = PlaybackFragment.class.getSimpleName();
	private View audioView;
	private View eqView;
	private View directView;
	private View shuffleButton;
	private View stopView;
	private View playView;
	private View pauseButton;
	private View modeView;
	private View infoView;
	private View seekFwdView;
	private View seekBackView;
	private View skipFwdView;
	private View skipBwdView;
	private View rootView;
	private View audioLayout;
	private View eqLayout;
	private View hdmiView;
	private View volView;
	/**
	 * Created on the first HDMI press and reused on every later press.
	 */
	SelectionDialog hdmiDialog;

	/**
	 * Sends the chosen item's value as the HDMI output selection; cancelling the dialog sends
	 * nothing.
	 */
	private SelectionDialog.OnItemSelectedListener hdmiListener = new SelectionDialog.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(SelectionItem hdmi)
		{
			Logger2.log(TAG, "try to set hemi ---> data:" + hdmi.value);
			commandSink.send(Commands.selectHdmiOutput(hdmi.value));
		}

		@Override
		public void onCancel(){ }
	};

	/**
	 * Registers thirteen buttons with the base class, so these are the ones locked and unlocked
	 * together; hdmi and vol are not among them.
	 */
	private void attachIndicators()
	{
		this.registerButton(audioView);
		this.registerButton(eqView);
		this.registerButton(directView);
		this.registerButton(modeView);
		this.registerButton(infoView);
		this.registerButton(seekBackView);
		this.registerButton(seekFwdView);
		this.registerButton(skipFwdView);
		this.registerButton(skipBwdView);
		this.registerButton(stopView);
		this.registerButton(playView);
		this.registerButton(pauseButton);
		this.registerButton(shuffleButton);
	}

	/**
	 * Resets the reused dialog before filling it again, so each time it is shown it starts from
	 * the items in Config.HDMI_OUTPUTS, with this fragment's listener and title.
	 */
	private void showHdmiSelector(int id)
	{
		if (hdmiDialog == null)
			hdmiDialog = new SelectionDialog(getActivity());

		hdmiDialog.reset();
		String title = getString(R.string.select_hdmi_out);

		hdmiDialog.setItems(Config.HDMI_OUTPUTS);
		hdmiDialog.setListener(hdmiListener);
		hdmiDialog.setTitle(title);
		hdmiDialog.show();
	}

	/**
	 * Both overrides only delegate to the base class; MediaFragment calls them on its playback
	 * panel when the lock message arrives.
	 */
	@Override
	public void enableControls()
	{
		super.enableControls();
	}

	@Override
	public void disableControls()
	{
		super.disableControls();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// creates this fragments UI.
		this.rootView = inflater.inflate(R.layout.fragment_playback, container, false);

		this.audioView = this.rootView.findViewById(R.id.audio);
		this.audioView.setOnClickListener(this);

		this.eqView = this.rootView.findViewById(R.id.eq);
		this.eqView.setOnClickListener(this);
		this.directView = this.rootView.findViewById(R.id.direct);
		this.directView.setOnClickListener(this);

		this.modeView = this.rootView.findViewById(R.id.mode);
		this.modeView.setOnClickListener(this);

		this.infoView = this.rootView.findViewById(R.id.info);
		this.infoView.setOnClickListener(this);

		this.hdmiView = this.rootView.findViewById(R.id.hdmi);
		this.hdmiView.setOnClickListener(this);

		this.volView = this.rootView.findViewById(R.id.vol);
		this.volView.setOnClickListener(this);

		this.seekBackView = this.rootView.findViewById(R.id.seek_back_remote_icon);
		this.seekBackView.setOnClickListener(this);

		this.seekFwdView = this.rootView.findViewById(R.id.seek_fwd_remote_icon);
		this.seekFwdView.setOnClickListener(this);

		this.skipBwdView = this.rootView.findViewById(R.id.skip_bwd_remote_icon);
		this.skipBwdView.setOnClickListener(this);

		this.skipFwdView = this.rootView.findViewById(R.id.skip_fwd_remote_icon);
		this.skipFwdView.setOnClickListener(this);

		this.stopView = this.rootView.findViewById(R.id.stop_remote_icon);
		this.stopView.setOnClickListener(this);

		this.playView = this.rootView.findViewById(R.id.play_remote_icon);
		this.playView.setOnClickListener(this);

		this.pauseButton = this.rootView.findViewById(R.id.pause_remote_icon);
		this.pauseButton.setOnClickListener(this);

		this.shuffleButton = this.rootView.findViewById(R.id.shuf);
		this.shuffleButton.setOnClickListener(this);

		// The audio and eq layouts share one slot, and exactly one of them is visible.
		this.audioLayout = this.rootView.findViewById(R.id.audio_layout);
		this.eqLayout = this.rootView.findViewById(R.id.eq_layout);
		// Only AVR390 shows the audio layout; every other model shows the eq layout instead.
		if (getDeviceModel() == DeviceModel.AVR390)
		{
			this.audioLayout.setVisibility(View.VISIBLE);
			this.eqLayout.setVisibility(View.GONE);
		}
		else
		{
			this.eqLayout.setVisibility(View.VISIBLE);
			this.audioLayout.setVisibility(View.GONE);
		}
		this.attachIndicators();
		return rootView;
	}

	@Override
	public void onClick(final View v)
	{
		// Ids are tested in turn and each match sends one command. hdmi opens the selector instead
		// of sending, and an id that matches nothing does nothing.
		int id = v.getId();
		if (id == R.id.audio)
			this.commandSink.send(Commands.audio());
		else if (id == R.id.eq)
			this.commandSink.send(Commands.eq());
		else if (id == R.id.direct)
			this.commandSink.send(Commands.direct());
		else if (id == R.id.mode)
			this.commandSink.send(Commands.mode());
		else if (id == R.id.info)
			this.commandSink.send(Commands.info());
		else if (id == R.id.seek_back_remote_icon)
			this.commandSink.send(Commands.seekBack());
		else if (id == R.id.seek_fwd_remote_icon)
			this.commandSink.send(Commands.seekForward());
		else if (id == R.id.skip_bwd_remote_icon)
			this.commandSink.send(Commands.skipBack());
		else if (id == R.id.skip_fwd_remote_icon)
			this.commandSink.send(Commands.skipForward());
		else if (id == R.id.stop_remote_icon)
			this.commandSink.send(Commands.stop());
		else if (id == R.id.play_remote_icon)
			this.commandSink.send(Commands.play());
		else if (id == R.id.pause_remote_icon)
			this.commandSink.send(Commands.pause());
		else if (id == R.id.shuf)
			this.commandSink.send(Commands.shuffle());
		else if (id == R.id.subt)
			this.commandSink.send(Commands.subtitle());
		else if (id == R.id.eject_remote_icon)
			this.commandSink.send(Commands.eject());
		else if (id == R.id.hdmi)
			showHdmiSelector(id);
		else if (id == R.id.vol)
			this.commandSink.send(Commands.volume());
	}
}
