/*
 * Shows a splash screen, then routes to the dashboard once the legal terms are accepted. onCreate
 * backdates a static start time, and onResume posts a delayed message to the inner Handler. That
 * message runs checkLegalStatus, which either opens DashboardActivity at once or shows the legal
 * dialog with this activity as its callback; onLegalResult then opens the dashboard whatever value
 * it receives. onPause removes the pending message, so the check runs only while the screen is in
 * front.
 */
package com.quavorio.musiclife.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.listener.LegalCallback;
import com.quavorio.musiclife.util.AppInfoUtils;
import com.quavorio.musiclife.util.LogUtils;
import shared.common.legal.ui.dialog.LegalDialogHelper;
import shared.common.device.util.DeviceUtils;

public class SplashActivity extends AppCompatActivity implements LegalCallback {
    private static long startTime;
    private static final long SPLASH_DURATION = 3000;

    private boolean resumed = false;


    private Handler handler = new Handler (){
        @Override
        public void handleMessage (@NonNull Message msg){
            super.handleMessage(msg);
            checkLegalStatus();
        }
    };

    private void checkLegalStatus(){
        // check if EULA is shown and approved
        boolean eulaApproved = AppPrefs.getBoolean("LEGAL_PERSIST");
        if (!eulaApproved){
            // If Legal info has not been accepted yet, show Legal Dialog
            LegalDialogHelper.Companion.showLegalDialog(this, this);
        }else {
            openDashboard();
        }
    }

    private void openDashboard (){
        Intent intent = new Intent();
        intent.setClass(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLegalResult(int value) {
        openDashboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DeviceUtils.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_splash);
        LogUtils.debug("onCreate");
        // Backdated by SPLASH_DURATION, so the elapsed time measured in onResume starts at 3000 ms
        // rather than 0.
        startTime = System.currentTimeMillis() - SPLASH_DURATION;
    }

    @Override
    public void onPause (){
        resumed = false;
        LogUtils.debug("onPause");
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResume (){
        super.onResume();
        resumed = true;
        long delayTime = System.currentTimeMillis() - startTime;
        // Example: resuming 50 ms after onCreate gives 3050, under the 3100 limit, so the check
        // waits 3050 ms. Resuming 200 ms after gives 3200, which is reset to 0 and fires
        // immediately, as does a return from any pause longer than 100 ms.
        if (delayTime > SPLASH_DURATION + 100){
            delayTime = 0;
        }
        LogUtils.debug("onResume.=delayTime" + delayTime);
        handler.sendEmptyMessageDelayed(0,delayTime);
        AppInfoUtils.logMemoryInfo();
    }
}
