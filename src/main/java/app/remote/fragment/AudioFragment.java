/*
 * Hosts the navigation pad and, under it, a playback panel chosen by device model. Pad presses
 * become navigation or play/pause commands on commandSink. onCreateView points the shared
 * FragmentSwitcher at this fragment's child manager and places the model's playback fragment into
 * R.id.playback. setPlaybackActive then enables or disables that panel and the pad together.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.remote.control.model.DeviceModel;
import app.net.transport.Commands;
import app.remote.control.util.Logger2;
import com.quavorio.remotecontrolcore.ui.views.NavigationView;

public class AudioFragment extends BaseRemoteFragment {

	public static final String TAG = AudioFragment.class.getSimpleName();

	private View rootView = null;
	private NavigationView navigationView = null;
	/**
	 * getInstance returns a shared switcher; setFragmentManager in onCreateView points it at this
	 * fragment's children.
	 */
	private FragmentSwitcher contentManager;
	private BaseRemoteFragment playbackFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_audio, container, false);
		navigationView = (NavigationView) rootView.findViewById(R.id.navigationView);
		navigationView.setOnNavClickListner(new NavigationView.NavigationListener() {

			@Override
			public void onNavigate(int arrow) {
				Logger2.log("", "click " + arrow);
				// The pad's codes: up, down, left, right and OK for play/pause. Any other
				// code sends nothing.
				switch (arrow) {
					case NavigationView.DIRECTION_UP:
						commandSink.send(Commands.navUp());
						break;
					case NavigationView.DIRECTION_DOWN:
						commandSink.send(Commands.navDown());
						break;
					case NavigationView.DIRECTION_LEFT:
						commandSink.send(Commands.navLeft());
						break;
					case NavigationView.DIRECTION_RIGHT:
						commandSink.send(Commands.navRight());
						break;
					case NavigationView.DIRECTION_OK:
						commandSink.send(Commands.playPause());
						break;
				}
			}
		});
		contentManager = FragmentSwitcher.getInstance();
		contentManager.setFragmentManager(getChildFragmentManager());

		// Solo Movie, Solo Music and the listed AVR models each get their own playback panel; any
		// other model leaves playbackFragment null.
		if (getDeviceModel() == DeviceModel.SOLO_MOVIE) {
			playbackFragment = contentManager.replaceFragment(SoloMoviePlaybackFragment.class, null, R.id.playback, SoloMoviePlaybackFragment.TAG, false);
		} else if (getDeviceModel() == DeviceModel.SOLO_MUSIC) {
			playbackFragment = contentManager.replaceFragment(SoloMusicPlaybackFragment.class, null, R.id.playback, SoloMusicPlaybackFragment.TAG, false);
		} else if (getDeviceModel() == DeviceModel.AVR390 || getDeviceModel() == DeviceModel.AVR380 || getDeviceModel() == DeviceModel.AVR450_750 || getDeviceModel() == DeviceModel.AVR10 || getDeviceModel() == DeviceModel.AVR20_40) {
			playbackFragment = contentManager.replaceFragment(PlaybackFragment.class, null, R.id.playback, PlaybackFragment.TAG, false);
		}

		return rootView;
	}

	/**
	 * Returns early when no panel was placed, so the pad's availability is left unchanged for
	 * other models; otherwise the panel's controls and the pad both follow active.
	 */
	public void setPlaybackActive(boolean active) {
		if (null == playbackFragment)
			return;
		if (active) {
			playbackFragment.enableControls();
			navigationView.setAvailible(true);
		} else {
			playbackFragment.disableControls();
			navigationView.setAvailible(false);
		}
	}
}
