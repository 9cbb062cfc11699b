/*
 * Hosts two child panels, an info panel and a playback panel, picking each one by the connected
 * device model, and passes the controls-locked message down to the playback panel. Both panels are
 * placed through the shared FragmentSwitcher, which is first pointed at this fragment's child
 * fragment manager so that they nest inside it.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.R;
import app.remote.control.Config;
import app.remote.control.controller.AppController;
import app.remote.control.model.DeviceModel;

/**
 * Fragment hosting the media info and playback panels.
 */

public class MediaFragment
		extends BaseRemoteFragment
{
	public static final String TAG = MediaFragment.class.getSimpleName();
	private BaseRemoteFragment playbackFragment, infoFragment;
	private FragmentSwitcher tabHelper;
	private View informationView;
	private View rootView = null;

	@Override
	protected void registerListeners()
	{
		// Adds this fragment's handler to the app controller and asks for a refresh, so that
		// messages such as the lock state reach handleMessage.
		super.registerListeners();
		AppController.getInstance().addHandler(handler);
		AppController.getInstance().refresh();
	}

	private void showInfoFragment()
	{
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.info, new InfoFragment());
		transaction.commit();
		// Runs the commit at once, so the new InfoFragment is attached before this method returns.
		fm.executePendingTransactions();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_media, container, false);
		tabHelper = FragmentSwitcher.getInstance();
		// This must be set before showFragment is called, so that both panels land in this
		// fragment's child manager.
		tabHelper.setFragmentManager(getChildFragmentManager());

		if (getDeviceModel() == DeviceModel.AVR390 || getDeviceModel() == DeviceModel.AVR380 ||
			getDeviceModel() == DeviceModel.AVR450_750 || getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
			infoFragment = tabHelper.showFragment(InfoFragment.class, null, R.id.information, InfoFragment.TAG, false);
		else
			infoFragment = tabHelper.showFragment(InfoFragment2.class, null, R.id.information, InfoFragment2.TAG, false);

		// The AVR test comes first, so Config.forceMoviePlayback only affects other models. A
		// model that matches no branch leaves playbackFragment null, which handleMessage checks
		// for.
		if (getDeviceModel() == DeviceModel.AVR390 || getDeviceModel() == DeviceModel.AVR380 ||
			getDeviceModel() == DeviceModel.AVR450_750|| getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40)
			playbackFragment = tabHelper.showFragment(PlaybackFragment.class, null, R.id.playback,PlaybackFragment.TAG, false);
		else if(Config.forceMoviePlayback || getDeviceModel() == DeviceModel.SOLO_MOVIE)
			 playbackFragment = tabHelper.showFragment(SoloMoviePlaybackFragment.class, null, R.id.playback, SoloMoviePlaybackFragment.TAG, false);
		else if(getDeviceModel() == DeviceModel.SOLO_MUSIC)
			 playbackFragment = tabHelper.showFragment(SoloMusicPlaybackFragment.class, null, R.id.playback, SoloMusicPlaybackFragment.TAG, false);
		informationView = rootView.findViewById(R.id.information);

		registerButton(informationView);
		return rootView;
	}

	@Override
	protected void handleMessage(final Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case 2026:
				// obj is a Boolean: true locks both this fragment and its playback panel, and
				// false unlocks them.
				if((Boolean)msg.obj) {
					if(playbackFragment != null)
						playbackFragment.disableControls();
					MediaFragment.this.disableControls();
				}
				else {
					if(playbackFragment != null)
						playbackFragment.enableControls();
					MediaFragment.this.enableControls();
				}
				break;
		}
	}


}
