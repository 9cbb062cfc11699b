/*
 * Wires the movie playback layout to the remote. Twelve views, split into menu keys and transport
 * keys, all use this fragment as click listener, and each click sends one command through the
 * inherited sender. Views are looked up and given listeners first, then handed to the base
 * setupButton in one pass. enableControls and disableControls only pass through to the base class.
 */
package app.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.net.transport.Commands;

public class SoloMoviePlaybackFragment extends BaseRemoteFragment implements View.OnClickListener {
    public static final String TAG = SoloMoviePlaybackFragment.class.getSimpleName();

    /**
     * Root of the inflated layout, kept so the lookups can run against it and onCreateView can
     * return it.
     */
    private View rootView;

    // transport icon
    private View seekBackButton;
    private View seekFwdButton;
    private View skipBwdButton;
    private View skipFwdButton;
    private View stopButton;

    // menu
    private View audioButton;
    private View subtitleButton;
    private View modeButton;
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
        // The layout is inflated with attachToRoot false, leaving the container to the fragment
        // machinery.
        rootView = inflater.inflate(R.layout.fragment_solo_movie_playback, container, false);

        audioButton = rootView.findViewById(R.id.audio);
        audioButton.setOnClickListener(this);

        modeButton = rootView.findViewById(R.id.mode);
        modeButton.setOnClickListener(this);

        infoButton = rootView.findViewById(R.id.info);
        infoButton.setOnClickListener(this);

        subtitleButton = rootView.findViewById(R.id.subt);
        subtitleButton.setOnClickListener(this);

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

        // Runs after every lookup, so each field passed to setupButton has already been assigned.
        setupButtons();

        return rootView;
    }

    private void setupButtons() {
        setupButton(audioButton);
        setupButton(modeButton);
        setupButton(infoButton);
        setupButton(subtitleButton);
        setupButton(seekFwdButton);
        setupButton(seekBackButton);
        setupButton(skipFwdButton);
        setupButton(skipBwdButton);
        setupButton(stopButton);
        setupButton(playButton);
        setupButton(pauseButton);
        setupButton(ejectButton);
    }

    /**
     * Only delegates to the base class, mirroring enableControls.
     */
    @Override
    public void disableControls() {
        super.disableControls();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID to one command per key. An ID outside these twelve sends nothing.
        int id = v.getId();
        // menu
        if (id == R.id.audio) {
            sender.send(Commands.audio());

        } else if (id == R.id.mode) {
            sender.send(Commands.mode());

        } else if (id == R.id.info) {
            sender.send(Commands.info());

        } else if (id == R.id.subt) {
            sender.send(Commands.subtitle());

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
