/*
 * Plays local media with the service's own MediaPlayer and otherwise drives playback through the
 * application's player controller. For each track it chooses between that controller and
 * AirableServiceManager, based on the cast device type and on whether the item's parent id is
 * "airable". Clients bind through LocalBinder and set a UI handler, which receives playback state
 * and position messages. Control comes as sticky PlayControlEvents on EventBus, as broadcasts from
 * the notification's previous, play and next buttons, or as direct calls from bound clients.
 * Showing the playback notification makes the service foreground and starts a one-second loop that
 * tears the service down once the app package leaves the foreground.
 */
package com.quavorio.musiclife.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import dlna.control.core.Config;
import dlna.control.core.model.PlayControlEvent;
import dlna.control.core.model.PlayControlType;
import dlna.control.core.model.RenderDevice;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.BrowseEntry;

import org.fourthline.cling.model.meta.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MediaPlayerService extends Service
{
    private static final String TAG = "MediaPlayerService";

    /**
     * Created in onCreate, then released and set to null in onDestroy; play and playLocal build a
     * new one when it is null.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    private Context appContext;
    /**
     * The track duration as a time string, set through setCurrentDuration and parsed in
     * sendPlayPosition; it stays null until a caller sets it.
     */
    private String currentDuration;
    private MusicLifeApplication app;
    private PlaylistManager playlist;
    /**
     * Set by setUiHandler; updateNotification and sendPlayPosition post to it, so it must be set
     * before either of them runs.
     */
    private Handler uiHandler;
    /**
     * Both locks are taken in playNext only while the app is in the background, so that tracks can
     * keep advancing there.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * showPlaybackNotification sets remoteViews, the builder, notification and notificationManager
     * together. resumePlayback and resumeAirable treat a null notificationManager as "not shown
     * yet", and updateNotification does the same with a null remoteViews.
     */
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private NotificationManager notificationManager;
    private ButtonReceiver buttonReceiver;

    private LocalBinder binder = new LocalBinder();
    /**
     * The broadcast action shared by the notification button intents and the ButtonReceiver
     * filter; both sides must use the same string.
     */
    private String controlAction = "audio_control";

    private static final int MSG_CHECK_APP = 0;

    /**
     * Each MSG_CHECK_APP message runs scheduleAppCheck, which posts the next one, and that is what
     * keeps the one-second loop going.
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


    /**
     * Compares, by friendly name and ignoring case, the device selected in ClingConfig with the
     * active renderer in the dlna Config. For example, "Living Room" matches "living room". A
     * missing device, missing details or an empty name on either side gives false, so
     * onPlayControl drops events until both sides are known.
     */
    private boolean isSameDeviceAsCurrent()
    {
        Device currentDevice = ClingConfig.getCurrentDevice();
        RenderDevice activeRender = Config.activeRender;
        if (currentDevice == null
                || currentDevice.getDetails() == null
                || TextUtils.isEmpty(currentDevice.getDetails().getFriendlyName())
                || activeRender == null
                || TextUtils.isEmpty(activeRender.getFriendlyName()))
        {
            return false;
        }

        return currentDevice.getDetails().getFriendlyName().equalsIgnoreCase(activeRender.getFriendlyName());
    }


    /**
     * Checks every 1000 ms whether the app package is in the foreground, and calls onDestroy
     * directly once it is not. resumePlayback and resumeAirable start this loop when they first
     * show the notification.
     */
    private void scheduleAppCheck()
    {
        if (!AppUtils.isAppInForeground(appContext, "com.quavorio.musiclife"))
        {
            LogUtils.debug("app didn't run, stop service.");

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
     * Refreshes the artist, the title and the play button icon in the existing remote views and
     * posts notification 208 again. It also sends the UI handler a message with what = 18, whose
     * obj is "play" while paused and "pauce" while playing. The icon shows what a tap would do:
     * play while paused, pause while playing.
     */
    public void updateNotification()
    {
        if (remoteViews != null)
        {
            remoteViews.setTextViewText(R.id.tv_custom_song_singer,app.getPlayerController().getCurrentArtist());
            remoteViews.setTextViewText(R.id.tv_custom_song_name, app.getPlayerController().getCurrentTitle());
            if (app.getPlayerController().isPaused())
            {
                remoteViews.setImageViewResource(R.id.btn_custom_play, R.mipmap.play_dark);
                Message message = new Message();
                message.what = 18;
                message.obj = "play";
                uiHandler.sendMessage(message);
                notificationManager.notify(208, notification);
            }
            else
            {
                remoteViews.setImageViewResource(R.id.btn_custom_play, R.mipmap.pause_dark);
                Message message = new Message();
                message.what = 18;
                message.obj = "pauce";
                uiHandler.sendMessage(message);
                notificationManager.notify(208, notification);

            }
        }
        else
        {
            if (app != null && app.getPlayerController() != null && app.getPlayerController().isPaused()){

            }
        }
    }

    /**
     * 播放
     */
    public void play()
    {
        // An existing player is resumed with start(). A null player is only created, together with
        // the focus listener, and has no data source, so it plays nothing until playLocal sets
        // one.
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.start();
            }
            else if (mediaPlayer == null)
            {
                mediaPlayer = new MediaPlayer();
                audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioFocusListener = new AudioFocusListener();
            }
            else
            {
                LogUtils.debug(TAG, "mediaPlayer is null.");
            }
        }
        catch (Exception ex)
        {
            // When start() throws, for example IllegalStateException in a state where it isn't
            // allowed, preparation is attempted and a listener starts playback once preparation
            // finishes.
            try
            {
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        LogUtils.debug(TAG, "Start to play file.");
                        mediaPlayer.start();
                    }
                });

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Resume playback.
     */
    public void resumePlayback()
    {
        // The first resume, before any notification exists, shows the playback notification with
        // the controller's current artist and title and starts the app check loop; later calls
        // only hand play to the controller.
        if (notificationManager == null)
        {
            showPlaybackNotification(appContext, app.getPlayerController().getCurrentArtist(), app.getPlayerController().getCurrentTitle());
            scheduleAppCheck();
        }

        app.getPlayerController().play();
    }




    /**
     * Resume playback for airable.
     */
    public void resumeAirable()
    {
        if (notificationManager == null)
        {
            showPlaybackNotification(appContext, app.getPlayerController().getCurrentArtist(), app.getPlayerController().getCurrentTitle());
            scheduleAppCheck();
        }
        // The current playlist item decides the route: the controller or AirableServiceManager.
        BrowseEntry entry = MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem();

        // The controller plays when the device type is cast or supported, when there is no current
        // item, or when the item's parent is not "airable". Otherwise the airable item goes to
        // AirableServiceManager, and nothing happens if it has no first resource.
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType() || ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType() || entry == null || entry.getItem() == null || !entry.getItem().getParentID().equals("airable"))
        {
            app.getPlayerController().play();

        }
        else
        {
            if (entry.getItem().getFirstResource() != null)
            {
                AirableServiceManager.getInstance().playItem(appContext, entry, null, entry.getItem().getId());

            }
        }
    }



    /**
     * 播放下一首
     */
    public void playNext()
    {
        Log.d("arya", "MediaPlayerService::playNext");
        // Taken again from the application on every call, so a replaced playlist manager is picked
        // up.
        playlist = app.getPlaylistManager();

        // 退到后台时使后台继续工作
        if (!app.isForeground())
        {
            if ((wakeLock == null) || (!wakeLock.isHeld()))
            {
                wakeLock = AppUtils.acquireCpuWakeLock(MusicLifeApplication.getAppContext());
            }

            if (wifiLock != null && wifiLock.isHeld())
            {
                AppUtils.releaseWifiLock(wifiLock);
            }
            // 退到后台保持wifi一直工作
            wifiLock = AppUtils.createWifiLock2(MusicLifeApplication.getAppContext());
        }

        // With no playlist manager nothing happens, and the background locks taken above stay as
        // they are.
        if (playlist != null)
        {
            BrowseEntry entry = playlist.getNextItem();

            // A null entry (no next item) sets a 5-minute idle timeout (1000*60*5 = 300000 ms).
            // Execution still reaches playNext below.
            if (entry == null)
            {
                app.getPlayerController().stopBackgroundAlarm(1000 * 60 * 5);

            }

            // Device type 1 plays airable items through Airable. Device type 0 refuses them with a
            // toast and returns without advancing. Everything else goes to playNext.
            if (ClingConfig.DEVICE_TYPE_LOCAL == ClingConfig.getDeviceType() && entry != null && entry.getItem() != null && entry.getItem().getParentID().equals("airable"))
            {
                if (entry.getItem().getFirstResource() != null)
                {
                    AirableServiceManager.getInstance().playItem(appContext, entry, null, entry.getItem().getId());
                }

            }
            else
            {
                if (null != app && null != app.getPlayerController() && ClingConfig.DEVICE_TYPE_MEDIA == ClingConfig.getDeviceType() && entry != null && entry.getItem() != null && entry.getItem().getParentID().equals("airable"))
                {
                    Toast.makeText(app.getApplicationContext(), "File Not Supported ", Toast.LENGTH_SHORT).show();
                    return;
                }
                app.getPlayerController().playNext();

            }
        }
    }


    /**
     * 播放上一首
     */
    public void playPrevious()
    {

        // Routes like playNext but takes no locks, sets no idle timeout and refuses nothing. An
        // airable item on the local device type with a resource goes to AirableServiceManager;
        // everything else goes to the controller's playPrevious.
        BrowseEntry entry = MusicLifeApplication.getInstance().getPlaylistManager().getPreviousItem();
        if (ClingConfig.DEVICE_TYPE_LOCAL == ClingConfig.getDeviceType() && entry != null && entry.getItem() != null && entry.getItem().getParentID().equals("airable"))
        {

            if (entry.getItem().getFirstResource() != null)
            {
                AirableServiceManager.getInstance().playItem(appContext, entry, null, entry.getItem().getId());
            }
        }
        else
        {
            app.getPlayerController().playPrevious();

        }
    }

    /**
     * 停止当前播放
     */
    public void stopIfPlaying()
    {
        // Stops only when the controller reports that it is playing, so a STOP event while paused
        // or stopped has no effect.
        if (app.getPlayerController().isPlaying())
        {
            app.getPlayerController().stop();
        }
    }



    /**
     * Stop and reset the background player
     */
    public void releasePlayer()
    {
        // Only a player that is playing is stopped and reset; a paused or idle player keeps its
        // state. Any exception thrown by the player is ignored.
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
        catch (Exception e)
        {
        }
    }


    public void finishService()
    {
        stopSelf();
    }


    /**
     * Gives clients in the same process a direct reference to the service; one binder is created
     * per instance and returned from every onBind.
     */
    public class LocalBinder extends Binder
    {
        public MediaPlayerService getService()
        {
            return MediaPlayerService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        // The application singletons are cached first, because every playback method reads them.
        appContext = MusicLifeApplication.getAppContext();
        app = MusicLifeApplication.getInstance();
        playlist = app.getPlaylistManager();
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener();
        }
        else
        {
            LogUtils.debug(TAG, "mediaPlayer is null.");
        }

        // onPlayControl is a sticky subscriber, so registering delivers the most recent sticky
        // PlayControlEvent at once, and it goes through the usual device and playing checks.
        EventBus.getDefault().register(this);

        // The button receiver must be registered before the notification buttons can reach it;
        // onDestroy unregisters it.
        registerButtonReceiver();
    }


    @Override
    public void onDestroy()
    {

        // Reached from the system and also directly from scheduleAppCheck, so this teardown can
        // run more than once.
        LogUtils.debug("Media Player service on destroy. ");
        stopForeground(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (notification != null)
                stopForeground(notification.flags);

        }
        // The player is stopped if it is playing, then released and set to null, so a later play
        // or playLocal call builds a new one.
        if (null != mediaPlayer)
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (null != buttonReceiver)
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as on a second teardown; that case is logged and skipped.
            try
            {
                unregisterReceiver(buttonReceiver);
            }
            catch (IllegalArgumentException e)
            {
                LogUtils.debug(TAG, "Receiver Not Registerd");
            }

        }
        // Asks the system to stop the service, which matters when onDestroy was reached from
        // scheduleAppCheck rather than from the system.
        stopSelf();
    }


    /**
     * Acts only on PRE, NEXT and STOP; other actions are ignored. Events are also dropped when
     * they concern another renderer or when the controller is not playing.
     */
    @Subscribe(sticky = true)
    public void onPlayControl(PlayControlEvent playControlEvent)
    {
        if (null == playControlEvent)
        {
            return;
        }
        if (!isSameDeviceAsCurrent() || !isPlaybackEnabled())
        {
            return;
        }

        // 处理上一首、下一首、停止动作
        if (playControlEvent.getAction() == PlayControlType.PRE)
        {
            playPrevious();
        }
        else if (playControlEvent.getAction() == PlayControlType.NEXT)
        {
            Log.d("arya", "playlist::onPlayControl:: playNext ");
            playNext();
        }
        else if (playControlEvent.getAction() == PlayControlType.STOP)
        {
            stopIfPlaying();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {


        // Adds nothing to the base class; the base class decides the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Removing the app's task stops this service, unlike HttpServerService, which may start
        // itself again.
        stopSelf();
    }


    /**
     * Resets the player and sets the new data source, then asks for music audio focus. Only when
     * focus is granted does it prepare asynchronously and attach the listeners. If setDataSource
     * fails the error is only logged, and the focus request and preparation still go ahead.
     */
    public void playLocal(final String uri)
    {
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }
        if (uri != null)
        {
            try
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.reset();
                    LogUtils.debug("Set Data Source, uri is: " + uri);
                    mediaPlayer.setDataSource(uri);
                }
            }
            catch (Exception ex)
            {
                LogUtils.debug(TAG, "failed to get file: " + ex);
            }


            // When focus is refused nothing is prepared and the player stays silent with the new
            // source set.
            if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                LogUtils.debug(TAG, "requestAudioFocus successfully.");

                try
                {
                    // After a failed setDataSource the player is still idle, where prepareAsync
                    // throws IllegalStateException; that is caught here.
                    mediaPlayer.prepareAsync();
                }
                catch (IllegalStateException e)
                {
                    e.fillInStackTrace();
                }

                // The listeners can be attached after prepareAsync because preparation finishes
                // asynchronously and the callbacks come later.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        LogUtils.debug(TAG, "Start to play file.");
                        mediaPlayer.start();
                    }
                });

                // When a track ends, the player is reset, playNext picks and starts the next
                // track, and the controller's startPosition is called.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        LogUtils.debug(TAG, "Completion play file.");
                        mediaPlayer.reset();
                        playNext();
                        Log.d("arya", "playlist::playLocal:: playNext ");
                        app.getPlayerController().startPosition();
                    }
                });
            }
            else
            {
                LogUtils.debug(TAG, "requestAudioFocus failed.");
            }

        }
        else
        {
            LogUtils.debug("play local uri is null.");
        }
    }


    /**
     * Converts seconds to milliseconds, so 90 becomes 90000. Playback resumes when the seek
     * completes, so seeking a paused player also starts it.
     */
    public void seekToSeconds(int position)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.seekTo(position * 1000);

            // 添加seekTo结束监听
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
            {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer)
                {
                    mediaPlayer.start();
                }
            });
        }
    }





    /**
     * True only while the controller is playing; onPlayControl uses it to ignore events while
     * paused or stopped.
     */
    public boolean isPlaybackEnabled()
    {
        return MusicLifeApplication.getInstance().getPlayerController().isPlaying();
    }


    /**
     * Pauses the local player only if it is playing; the controller is not told, and any exception
     * is ignored.
     */
    public void pausePlayback()
    {
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
        }
        catch (Exception e)
        {
        }
    }


    public void setCurrentDuration(String currentDuration)
    {
        this.currentDuration = currentDuration;
    }



    /**
     * 监听Audio焦点的改变（不做处理）
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
    {

        @Override
        public void onAudioFocusChange(int focusChange)
        {
        }
    }


    /**
     * Builds a new ButtonReceiver on each call and stores it in the field that onDestroy
     * unregisters; onCreate calls this once.
     */
    public void registerButtonReceiver()
    {
        buttonReceiver = new ButtonReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(controlAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // From Android 13 a runtime receiver must say whether other apps may reach it.
            registerReceiver(buttonReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(buttonReceiver, intentFilter);
        }
    }


    /**
     * Routes a notification button press using the EXTRA_BUTTON_ID that showPlaybackNotification
     * puts in each PendingIntent: BUTTON_PREV goes to playPrevious, BUTTON_PLAY to the
     * controller's toggle, BUTTON_NEXT to playNext.
     */
    public class ButtonReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(controlAction))
            {
                // A missing extra gives 0, which matches no case and is ignored. BUTTON_PLAY toggles
                // playback as the dashboard's play/pause does, then refreshes the notification.
                int buttonId = intent.getIntExtra(EXTRA_BUTTON_ID, 0);
                switch (buttonId)
                {
                    case BUTTON_PREV:
                        LogUtils.debug(TAG, "previous song");
                        playPrevious();
                        break;
                    case BUTTON_PLAY:
                        LogUtils.debug(TAG, "play");
                        app.getPlayerController().togglePlayPause();
                      updateNotification();

                        break;
                    case BUTTON_NEXT:
                        LogUtils.debug(TAG, "next song");
                        Log.d("arya", "playlist::onReceive:: playNext ");
                        playNext();
                        break;
                }
            }
        }
    }


    /**
     * Reads the local player's position, which is 0 when there is no player or the read fails, and
     * formats it. It then posts a message with what = 5 to the UI handler after 500 ms, holding
     * the strings result, TrackDuration and RelTime. TrackDuration is currentDuration parsed to
     * seconds and formatted again in the short form.
     */
    public void sendPlayPosition()
    {
        int currentPosition = 0;
        LogUtils.debug("getPlayPosition start. ");

        try
        {
            if (null != mediaPlayer)
            {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        }
        catch (IllegalStateException e)
        {
            LogUtils.debug("Media Player Service is Closed");
        }

        Message msg = new Message();
        String currentTime = AppUtils.formatMillis(currentPosition);

        msg.what = 5;
        Bundle data = new Bundle();
        data.putString("result", "success");
        data.putString("TrackDuration", AppUtils.formatSecondsShort(AppUtils.parseTimeToSeconds(currentDuration)));
        data.putString("RelTime", currentTime);
        msg.setData(data);
        // 方便将消息发送到UI界面
        uiHandler.sendMessageDelayed(msg, 500);
    }



    public void setUiHandler(Handler handler)
    {
        uiHandler = handler;
    }


    /**
     * Opens an activity from an intent with no component or action. The request code is fixed at
     * 1, the caller's flag bits are combined with FLAG_IMMUTABLE, and recent Android versions
     * require a PendingIntent to declare whether it is mutable.
     */
    public PendingIntent getActivityPendingIntent(int flag)
    {
        return PendingIntent.getActivity(this, 1, new Intent(), flag | PendingIntent.FLAG_IMMUTABLE);
    }




    /**
     * The button ids travel in EXTRA_BUTTON_ID and also serve as the PendingIntent request codes.
     * Intents that differ only in extras count as equal, so with a single request code the three
     * buttons would share one PendingIntent, and FLAG_UPDATE_CURRENT would leave every button with
     * the last extra.
     */
    public static final int BUTTON_PREV = 1;

    public static final int BUTTON_PLAY = 2;

    public static final int BUTTON_NEXT = 3;

    public static final String EXTRA_BUTTON_ID = "ButtonId";


    /**
     * Builds the custom remote-views notification with the artist, the title, a pause icon and
     * three broadcast buttons, then makes the service foreground under id 208, the id
     * updateNotification posts again. A second call replaces all the notification fields.
     */
    public void showPlaybackNotification(Context context, String artist, String currentSongTitle)
    {

        LogUtils.debug("MediaPlayerService showButtonNotifyExt start, title is " + currentSongTitle);

        notificationManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));
        remoteViews = new RemoteViews(getPackageName(), R.layout.remote_control_view);
        remoteViews.setImageViewResource(R.id.custom_song_icon, R.mipmap.noartwork_light);

        remoteViews.setTextViewText(R.id.tv_custom_song_singer,artist);
        remoteViews.setTextViewText(R.id.tv_custom_song_name, currentSongTitle);
        remoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
        remoteViews.setImageViewResource(R.id.btn_custom_play, R.mipmap.pause_dark);

        Intent intentPrev = new Intent(controlAction);
        intentPrev.putExtra(EXTRA_BUTTON_ID, BUTTON_PREV);
        PendingIntent prevIntent = PendingIntent.getBroadcast(this, BUTTON_PREV, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_prev, prevIntent);

        Intent intentPlay = new Intent(controlAction);
        intentPlay.putExtra(EXTRA_BUTTON_ID, BUTTON_PLAY);
        PendingIntent playIntent = PendingIntent.getBroadcast(this, BUTTON_PLAY, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_play, playIntent);

        Intent intentNext = new Intent(controlAction);
        intentNext.putExtra(EXTRA_BUTTON_ID, BUTTON_NEXT);
        PendingIntent nextIntent = PendingIntent.getBroadcast(this, BUTTON_NEXT, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_next, nextIntent);



        // Both branches build the same notification. On O and later the IMPORTANCE_MIN channel
        // must exist first, while older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANEL_ONE_ID = "CHANEL_MEDIA_PLAY_ID";
            String CHANEL_ONE_NAME = "CHANEL_MEDIA_PLAY_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(CHANEL_ONE_ID, CHANEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);


            notificationBuilder = new NotificationCompat.Builder(context, CHANEL_ONE_ID)
                    .setContent(remoteViews)
                    .setContentIntent(getActivityPendingIntent(2))
                    .setWhen(System.currentTimeMillis())
                    .setTicker("playing")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.noartwork_light);


            notification = notificationBuilder.build();
            // Assigning flags replaces all the flags the builder set with FLAG_ONGOING_EVENT
            // alone; onDestroy later passes these flags to stopForeground.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            startForeground(208, notification);
        }
        else
        {
            notificationBuilder = new NotificationCompat.Builder(context, "CHANEL_MEDIA_PLAY_ID")
                    .setContent(remoteViews)
                    .setContentIntent(getActivityPendingIntent(2))
                    .setWhen(System.currentTimeMillis())
                    .setTicker("playing")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.noartwork_light);

            notification = notificationBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            startForeground(208, notification);
        }
    }
}
