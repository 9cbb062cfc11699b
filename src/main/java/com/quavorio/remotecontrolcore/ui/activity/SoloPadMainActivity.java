/*
 * Lays out four fragments in fixed containers through the shared FragmentSwitcher and ties whether
 * they are enabled to the standby overlay held by AppController. onCreate attaches the standby
 * stub and registers a state listener that re-enables the panels. It then adds the subwoofer,
 * source select, info and audio fragments, keeping the source and audio ones so enablePanels and
 * disablePanels can toggle them. Standby changes reported by the subwoofer fragment show or hide
 * the overlay and dim or restore the panels, and onDestroy releases the controller.
 */
package com.quavorio.remotecontrolcore.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import app.net.transport.Commands;
import app.R;
import app.remote.core.listener.IndicatorListener;
import app.remote.control.controller.AppController;
import app.remote.fragment.AudioFragment;
import app.remote.fragment.FragmentSwitcher;
import app.remote.fragment.InfoFragment2;
import app.remote.fragment.SourceSelectFragment;
import app.remote.fragment.SubwooferFragment2;

public class SoloPadMainActivity extends BaseActivity implements View.OnClickListener, IndicatorListener {

    private ViewStub standbyStub;
    private FragmentSwitcher componentManager;

    private SourceSelectFragment sourceController;

    private AudioFragment audioController;

    private View infoView;

    /**
     * Restores full opacity on the info container and reactivates source selection and audio
     * playback; disablePanels mirrors it, dimming the container to half opacity. Both need
     * sourceController and audioController, which are assigned only at the end of onCreate.
     */
    private void enablePanels() {
        infoView.setAlpha(1.0F);
        sourceController.setActive(true);
        audioController.setPlaybackActive(true);
    }

    private void disablePanels() {
        infoView.setAlpha(0.5F);
        sourceController.setActive(false);
        audioController.setPlaybackActive(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            this.onBackPressed();
        } else if (v.getId() == R.id.remote_control_dashbord_cancel) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avr390_pad_main);

        infoView = findViewById(R.id.info_con);

        standbyStub = (ViewStub) findViewById(R.id.standby_layout_viewstub);
        AppController.getInstance().attach(standbyStub);
        // Every state change reported by the controller re-enables the panels; the listener is an
        // anonymous instance with no kept reference.
        AppController.getInstance().addListener(new AppController.StateListener() {
            @Override
            public void onStateChanged() {
                enablePanels();
            }
        });

        componentManager = FragmentSwitcher.getInstance();
        // The switcher is a singleton, so it must receive this activity's fragment manager before
        // any addFragment call.
        componentManager.setFragmentManager(getSupportFragmentManager());

        // Only the subwoofer fragment gets this activity as its indicator listener, so it alone
        // drives onStandbyChanged.
        componentManager.addFragment(SubwooferFragment2.class, R.id.subwoofer_con, SubwooferFragment2.TAG, false).setIndicatorListener(this);
        // The source fragment receives zone 1 under the "zone_num" key in its argument bundle.
        Bundle extras = new Bundle();
        extras.putByte("zone_num", Commands.ZONE_1);
        // addFragment returns the added fragment, which is kept in a field so the panels can later
        // be toggled.
        sourceController = componentManager.addFragment(SourceSelectFragment.class, extras, R.id.source_con, SourceSelectFragment.TAG, false);
        componentManager.addFragment(InfoFragment2.class, R.id.info_con, InfoFragment2.TAG, false);
        audioController = componentManager.addFragment(AudioFragment.class, R.id.audio_con, AudioFragment.TAG, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared controller when the activity is destroyed; a later onCreate attaches
        // the stub to it again.
        AppController.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStandbyChanged(boolean isCoolingDown) {
        // True means the receiver reports cooling down: the overlay is shown and the panels dimmed
        // and deactivated; false hides the overlay and restores them.
        if (isCoolingDown) {
            AppController.getInstance().showStandby();
            disablePanels();
        } else {
            AppController.getInstance().hideStandby();
            enablePanels();
        }
    }
}
