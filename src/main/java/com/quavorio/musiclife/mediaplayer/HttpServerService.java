/*
 * Runs a MediaServer HTTP server inside an Android service and, on Android O and later, keeps the
 * service in the foreground with an empty notification on its own channel. Each start command
 * builds a new server on the MediaServer HTTP port. On O and later it then starts a polling loop
 * that checks once a second whether the app package is in the foreground. When that check fails,
 * the loop clears the static keepAlive flag, resets the cast renderers and the local-volume
 * setting, and tears the service down. While keepAlive stays true, destruction or removal of the
 * task starts the service again through the end-start intent.
 */
package com.quavorio.musiclife.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.mediaserver.http.MediaServer;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;

import java.io.IOException;

public class HttpServerService extends Service
{

    /**
     * Id for the notification that showNotification posts; it differs from the foreground id, so
     * the two are separate notifications.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int FOREGROUND_NOTIFICATION_ID = 2;

    private static final int TIMEOUT_MS = 60 * 1000;
    /**
     * Static, so every instance shares it. onDestroy and onTaskRemoved restart the service only
     * while it is true, and scheduleAppCheck sets it false before tearing down. Nothing in this
     * class sets it back to true.
     */
    public static boolean keepAlive = true;

    private static final String ACTION_START = "HttpServerService.Action.Start";
    private static final String ACTION_ALARM = "HttpServerService.Action.Alarm";
    private static final String ACTION_END_START = "HttpServerService.Action.EndStart";


    private static final int MSG_CHECK_APP = 0;
    private static final String TAG = HttpServerService.class.getSimpleName();


    /**
     * Holds the server from the last start whose constructor succeeded; an IOException leaves the
     * earlier value in place.
     */
    private MediaServer server;
    private boolean running = false;

    /**
     * Created without an explicit looper, so it uses the looper of the thread that builds the
     * service. Each MSG_CHECK_APP message runs scheduleAppCheck, which posts the next one, and
     * that keeps the loop going.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_CHECK_APP)
            {
                scheduleAppCheck();
            }
        }
    };

    Notification notification;



    /**
     * Used by restartService. onStartCommand never reads the action, so this intent starts the
     * service just as the start intent does.
     */
    public static Intent getEndStartIntent(Context context)
    {
        return buildIntent(context, ACTION_END_START);
    }


    public static Intent getStartIntent(Context context)
    {

        return buildIntent(context, ACTION_START);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        LogUtils.debug(TAG, "HttpServerService destroyed.");
        stopForeground(true);

        // On API 24 and later, stopForeground is called again with the notification's flags as its
        // int argument; this only happens if onStartCommand has built a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (notification != null)
                stopForeground(notification.flags);

        }

        // Removing every pending message ends the one-second check loop, so no check runs after
        // teardown.
        stopSelf();
        handler.removeCallbacksAndMessages(null);

        // scheduleAppCheck clears keepAlive before it calls onDestroy, so only a teardown from
        // some other source reaches restartService.
        if (keepAlive)
        {
            restartService();
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // Runs on every start command, including sticky recreation and the calls from
        // restartService, and builds a new MediaServer each time.
        startServer(app.mediaserver.MediaServer.HTTP_PORT);
        // 创建后台notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On O and later a channel must exist before startForeground. IMPORTANCE_NONE keeps
            // the notification, whose title and text are empty, from being shown.
            String CHANEL_ONE_ID = "musiclife_service_channel_id";
            String CHANEL_ONE_NAME = "MusicLife Service";
            NotificationChannel notificationChannel = new NotificationChannel(CHANEL_ONE_ID, CHANEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            notification = new NotificationCompat.Builder(this, CHANEL_ONE_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            // restartService uses startForegroundService on O and later, and the system expects
            // the service to call startForeground soon afterwards; this call does that.
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            // The foreground check loop starts only on O and later, so on older versions this
            // service is never stopped through scheduleAppCheck.
            scheduleAppCheck();
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent, which is accepted because the intent is never read.
        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Removing the app's task restarts the service unless scheduleAppCheck has already cleared
        // keepAlive.
        if (keepAlive)
        {
            restartService();
        }
    }


    private void restartService()
    {
        // From O on, background starts are restricted, so the foreground variant is used and
        // onStartCommand then promotes the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForegroundService(getEndStartIntent(getApplicationContext()));
        }
        else
        {
            startService(getEndStartIntent(getApplicationContext()));
        }
    }


    private void scheduleAppCheck()
    {
        // Runs once a second. If the fixed package is not in the foreground, the service disables
        // keepAlive, clears the renderers and the local-volume flag, and runs onDestroy directly.
        // Otherwise it posts the next check after 1000 ms.
        if (!AppUtils.isAppInForeground(MusicLifeApplication.getAppContext(), "com.quavorio.musiclife"))
        {
            LogUtils.debug("app didn't run, stop service.");

            stopForeground(true);
            // Cleared before onDestroy so that this teardown does not call restartService.
            keepAlive = false;
            ClingConfig.clearRenders();
            ClingConfig.setUseLocalVolume(false);

            onDestroy();

        }
        else
        {
            Message msg = new Message();
            msg.what = MSG_CHECK_APP;
            handler.sendMessageDelayed(msg, 1000);
        }
    }


    /**
     * Posts a notification that opens DashboardActivity with its parent stack rebuilt, so Back
     * leads to the declared parent activity. Request code 0 with FLAG_UPDATE_CURRENT makes
     * repeated calls update the same PendingIntent.
     */
    private void showNotification()
    {

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("musiclife");


        Intent intent = new Intent(this, DashboardActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DashboardActivity.class);

        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * On IOException the error goes to stderr and the service keeps running without a new server.
     */
    private void startServer(int port)
    {
        try
        {
            server = new MediaServer(port);
        }
        catch (IOException e)
        {
            System.err.println("Couldn't start server:\n" + e);
        }
    }


    /**
     * onStartCommand ignores the action, so this intent starts the service in the same way.
     */
    public static Intent getAlarmIntent(Context context)
    {
        return buildIntent(context, ACTION_ALARM);
    }


    /**
     * All three public intent factories end here: an explicit intent for this service that carries
     * only the action.
     */
    private static Intent buildIntent(Context context, String action)
    {
        Intent intent = new Intent(context, HttpServerService.class);
        intent.setAction(action);
        return intent;
    }
}
