/*
 * Builds a screen with a bottom tab bar whose tabs come from getTabItems, and attaches the standby
 * overlay held by the shared AppController to a view stub in its layout. onCreate inflates the
 * layout and looks up both stubs. It then configures the tab bar and adds one tab per item. It
 * calls attachStandby last, so showStandby and hideStandby work only after onCreate. Clicks on the
 * close and cancel views both lead to back navigation.
 */
package com.quavorio.remotecontrolcore.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import app.R;
import app.remote.core.model.TabItem;
import app.remote.control.controller.AppController;
import app.remote.core.standby.StandbyController;
import app.remote.core.standby.StandbyListener;
import shared.common.device.util.DeviceUtils;

import com.hjm.bottomtabbar.BottomTabBar;

import java.util.List;

public class AvrMainActivity extends BaseActivity implements View.OnClickListener, StandbyListener {


    private BottomTabBar tabBar;

    private ViewStub standbyStub;
    protected ViewStub processorModeStub;
    private StandbyController standbyController;

    /**
     * Stores the AppController singleton as the StandbyController and hands it the standby stub;
     * it must run after standbyStub is looked up in onCreate, because attach receives whatever the
     * field holds at that moment.
     */
    private void attachStandby() {
        standbyController = AppController.getInstance();
        standbyController.attach(standbyStub);
    }

    @Override
    public void onClick(View v) {
        // Both ids lead to the same back navigation; clicks on views with any other id are
        // ignored.
        if (v.getId() == R.id.close) {
            this.onBackPressed();
        } else if (v.getId() == R.id.remote_control_dashbord_cancel) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avr390_main);

        standbyStub = (ViewStub) findViewById(R.id.standby_layout_viewstub);
        processorModeStub = (ViewStub) findViewById(R.id.processor_mode_viewstub);

        tabBar = (BottomTabBar) findViewById(R.id.bottom_tab_bar);
        // The tab bar gets the fragment manager and the full screen size from DeviceUtils; the
        // selected and unselected colors are the parsed hex color and dark gray, and the tab
        // change listener does nothing.
        tabBar.init(getSupportFragmentManager(), DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this))
                .setTabPadding(DeviceUtils.dpToPx(this, 4.0F))
                .setChangeColor(Color.parseColor("#3b808f"), Color.DKGRAY)
                .isShowDivider(true)
                .setOnTabChangeListener(new BottomTabBar.OnTabChangeListener() {
                    @Override
                    public void onTabChange(int position, String title, View icon) {
                    }
                });
        // getTabItems is called twice, once for the null check and once for the loop; tabs are
        // added in list order.
        if (getTabItems() != null) {
            for (TabItem item : getTabItems()) {
                tabBar.addTabItem(item.getFragmentClass(), item.getTitle(), item.getIconRes());
            }

        }

        attachStandby();
    }

    @Override
    public void onStandbyEnter() {

    }

    @Override
    public void onStandbyExit() {

    }

    /**
     * Must only be called after onCreate has run attachStandby, because until then
     * standbyController is null.
     */
    public void hideStandby() {
        standbyController.hideStandby();
    }

    public void showStandby() {
        standbyController.showStandby();
    }

    /**
     * Returns null here, so no tabs are added unless a subclass overrides it with its own list.
     */
    protected List<TabItem> getTabItems() {
        return null;
    }

}
