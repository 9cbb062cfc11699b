/*
 * Wires the music playback layout to the remote, where transport keys and an info key send one
 * command each through the inherited sender. On tablets, as reported by DeviceUtils.isTablet, the
 * sync and display keys are also looked up, given listeners and set up. On other devices their
 * fields stay null. enableControls and disableControls only pass through to the base class.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.net.transport.Commands;
import shared.common.device.util.DeviceUtils;

public class SoloMusicPlaybackFragment extends BaseRemoteFragment implements View.OnClickListener {
    public static final String TAG = SoloMusicPlaybackFragment.class.getSimpleName();

    /**
     * Root of the inflated layout, kept so the lookups can run against it and onCreateView can
     * return it.
     */
    private View rootView;
    private View spareView;
    private View placeholderView;

    // transport icon
    private View seekBackButton;
    private View seekFwdButton;
    private View skipBwdButton;
    private View skipFwdButton;
    private View stopButton;

    // menu
    private View syncButton;
    private View dispButton;
    private View infoButton;

    private View playButton;
    private View pauseButton;
    private View ejectButton;

    @Override
    public void enableControls() {
        super.enableControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_solo_music_playback, container, false);

        infoButton = rootView.findViewById(R.id.info);
        infoButton.setOnClickListener(this);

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

        // sync and disp buttons only where the device check allows them
        if (DeviceUtils.isTablet(getContext())) {
            syncButton = rootView.findViewById(R.id.sync);
            syncButton.setOnClickListener(this);

            dispButton = rootView.findViewById(R.id.disp);
            dispButton.setOnClickListener(this);
        }

        // Called after all lookups, so every field it passes has already been assigned.
        setupButtons();

        return rootView;
    }

    private void setupButtons() {
        // Repeats the tablet check so setupButton never receives the sync or display fields on
        // devices where they remain null.
        if (DeviceUtils.isTablet(getContext())) {
            setupButton(syncButton);
            setupButton(dispButton);
        }

        setupButton(infoButton);
        setupButton(seekFwdButton);
        setupButton(seekBackButton);
        setupButton(skipFwdButton);
        setupButton(skipBwdButton);
        setupButton(stopButton);
        setupButton(playButton);
        setupButton(pauseButton);
        setupButton(ejectButton);
    }

    @Override
    public void disableControls() {
        super.disableControls();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID to one command per key. The sync and display branches can fire
        // only on tablets, where those views were given this listener. Other IDs send nothing.
        int id = v.getId();
        // menu
        if (id == R.id.sync) {
            sender.send(Commands.sync());
        } else if (id == R.id.disp) {
            sender.send(Commands.display());
        } else if (id == R.id.info) {
            sender.send(Commands.info());
            // transport icon
        } else if (id == R.id.seek_back_remote_icon) {
            sender.send(Commands.seekBack());

        } else if (id == R.id.seek_fwd_remote_icon) {
            sender.send(Commands.seekForward());

        } else if (id == R.id.skip_bwd_remote_icon) {
            sender.send(Commands.skipBack());

        } else if (id == R.id.skip_fwd_remote_icon) {
            sender.send(Commands.skipForward());

        } else if (id == R.id.stop_remote_icon) {
            sender.send(Commands.stop());

        } else if (id == R.id.play_remote_icon) {
            sender.send(Commands.play());

        } else if (id == R.id.pause_remote_icon) {
            sender.send(Commands.pause());

        } else if (id == R.id.eject_remote_icon) {
            sender.send(Commands.eject());

        }
    }
}
