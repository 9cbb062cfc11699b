/*
 * Drives playback of the app's play queue on whichever output is selected: an in-app player
 * reached through MediaPlayerService, a UPnP renderer controlled with Cling AVTransport actions, a
 * Cast receiver through CastControllerImpl and CastPlayerImpl, or a model accepted by
 * ClingConfig.isSupportedModel, controlled through ServiceClient API calls. The class keeps
 * current, next and previous snapshots of queue entries in step with PlaylistManager's index, and
 * it reports state to the UI by posting numbered Messages to NotifyView's handler. Cling callback
 * classes, timers, the cast listener and the media service are handed uiHandler, and its cases
 * drive position polling and track advance. setCurrentDevice or setCurrentRouteInfo picks the
 * output before play calls can reach it, and the device switch itself runs on an executor.
 */
package com.quavorio.musiclife.mediaplayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import app.cast.CastLifecycleBase;
import app.cast.api.PlaylistListener;
import app.cast.api.PositionListener;
import app.cast.api.RouteListener;
import app.cast.impl.CastControllerImpl;
import app.cast.impl.CastPlayerImpl;

import com.google.android.gms.cast.MediaStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.api.ResponseCallback;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.cling.MetaDataBuilder;
import com.quavorio.musiclife.mediaplayer.callback.PositionInfoCallback;
import com.quavorio.musiclife.mediaplayer.callback.ProtocolInfoCallback;
import com.quavorio.musiclife.mediaplayer.callback.SeekPositionCallback;
import com.quavorio.musiclife.mediaplayer.callback.TransportInfoCallback;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.storage.PlaylistStore;
import com.quavorio.musiclife.network.ApiConstants;
import com.quavorio.musiclife.network.ApiResponse;
import com.quavorio.musiclife.network.JsonRequestFactory;
import com.quavorio.musiclife.network.ResponseWrapper;
import com.quavorio.musiclife.network.ServiceClient;
import com.quavorio.musiclife.presenter.NotifyView;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.ToastUtils;
import com.wireme.activity.BrowseEntry;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public class MediaPlayerController {

    private static final String TAG = "MediaPlayerControlor";

    /**
     * AVTransport service of renderDevice, looked up by the device-switch task in
     * setCurrentDevice. Each use of this field is preceded by a null check, so UPnP transport
     * commands are skipped without error until a switch has set it.
     */
    private Service avTransportService;
    /**
     * Compared case-insensitively with the selected device's type string. A match marks the device
     * as the in-app player (isLocal true, DEVICE_TYPE_MEDIA saved); anything else is treated as a
     * renderer.
     */
    private String mediaDeviceType = "MediaDevice";
    /**
     * Selected UPnP device. It is written by the executor task in setCurrentDevice and set to null
     * by setCurrentDevice(null) and by setCurrentRouteInfo. playNewItem and playRadio refuse to
     * start a renderer while it is null.
     */
    private Device renderDevice;

    /**
     * Taken once in the constructor. setUpnpService replaces upnpService but not this field, so
     * after that call, actions sent through controlPoint and those sent through
     * upnpService.getControlPoint() can reach different control points.
     */
    private ControlPoint controlPoint;

    public AndroidUpnpService upnpService;
    /**
     * Source of the current index and of the neighbours that loadNextItem and loadPreviousItem
     * read; moveToNextItem and moveToPreviousItem move its index.
     */
    PlaylistManager playQueue;

    /**
     * Plays URIs in-app when isLocal is set. Handler case 7 and runUpnpSeekTimer advance the queue
     * by calling its playNext.
     */
    private MediaPlayerService mediaService;
    /**
     * Every UI update leaves through this view's handler as a Message whose what code selects the
     * update and whose bundle or obj carries the data; setNotifyView can swap the view at run
     * time.
     */
    NotifyView uiMessenger;

    /**
     * Created in initAlarm. Several Play-success callbacks test it for null to choose between an
     * alarm one second ahead (runAlarmTimer) and the remaining-time timer (updateUpnpSeekTimer).
     */
    AlarmManager alarmManager;
    /**
     * Broadcast PendingIntent for DashboardActivity.OnAlarmReceiver. runAlarmTimer and
     * stopBackgroundAlarm cancel it and replace it with a new one on each call, and cancelAlarm
     * cancels it without replacing it.
     */
    PendingIntent alarmIntent;

    /**
     * One-shot timer for a position query 700 ms after a position result (handler cases 5 and 51).
     * Every cancel is followed by setting it to null, because a cancelled java.util.Timer rejects
     * further schedule calls and the next use must create a fresh one.
     */
    private Timer seekTimer;
    /**
     * Per-second counter used while isFlacOnAvr is set: runPositionInfoForAvr advances
     * realTimeSeconds on it instead of asking the renderer. Code that cancels it for a real
     * position result also resets realTimeSeconds to 0.
     */
    private Timer positionTimer;
    /**
     * Fires at the estimated end of a renderer track (runUpnpSeekTimer). After that, transport
     * state is polled once per second until STOPPED. runAlarmTimer and cancelUpnpSeekTimer cancel
     * it.
     */
    public Timer upnpSeekTimer;

    /**
     * Host activity. It supplies the AlarmManager and PendingIntents, runOnUiThread for cast work
     * and resources for toasts. initAlarm, run by the constructor, needs it to be set.
     */
    Activity activity;

    /**
     * The current*, next* and previous* fields form three snapshots of queue entries: the entry,
     * the first resource's value as URI, DIDL metadata from MetaDataBuilder, artist and title.
     * loadNextItem and loadPreviousItem fill the outer two from playQueue's neighbours, and
     * moveToNextItem or moveToPreviousItem rotate all three together with the queue index.
     */
    BrowseEntry currentItem;
    private String currentUri;
    private String currentMetaData;
    String currentArtist;
    private String currentTitle;

    private String nextUri;
    private String nextMetaData;
    private String nextArtist;
    private String nextTitle;
    private BrowseEntry nextItem;

    private String previousUri;
    private String previousMetaData;
    private String previousArtist;
    private String previousTitle;
    private BrowseEntry previousItem;

    /**
     * SEC.TYPE property of the current item, set by setCurrentConItem and
     * setCurrentConItemForRadio and passed to the UI in setTexts.
     */
    private String dataType;

    /**
     * CPU wake lock acquired in handler cases 5 and 51 while the app is not in the foreground;
     * playNext releases it when the queue runs out in the background.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * playing and paused together describe the transport. playing with paused means a loaded track
     * on hold, which is the only state togglePlayPause resumes from; playing alone means sound is
     * running.
     */
    boolean playing = false;
    public boolean paused = false;
    /**
     * True after a switch to a device of the type in mediaDeviceType. play, pause, seek, stop and
     * the next and previous paths then go to mediaService instead of UPnP actions.
     */
    private boolean isLocal = false;

    /**
     * playNextPending and playPreviousPending are set after the Stop in playNext or playPrevious,
     * just before queryProtocolInfo. Handler case 3 reads them to pick which set-URI-and-Play
     * method runs, and each is cleared when its Play succeeds.
     */
    private boolean playNextPending = false;
    private boolean playPreviousPending = false;
    /**
     * Guard for automatic advance: handler case 7 moves to the next track only while it is true,
     * and clears it when it does. scheduleNextReset sets it back after 5 s, and handler cases 1
     * and 2 set it back at once.
     */
    private boolean canPlayNext = true;
    /**
     * Set by stopBackground and cleared by restartPosition. While it is set, queryPositionInfo and
     * sendLocalPlayPosition do nothing, so position reporting pauses.
     */
    private boolean backgroundStopped = false;

    /**
     * Set through setPlayState. While true, setCurrentDevice switches devices without stopping
     * what is playing on the old one.
     */
    private boolean isInit = true;
    /**
     * Last reported position in whole seconds, written by updatePositionInfo. Once it exceeds 3,
     * playPrevious restarts the current track instead of going back.
     */
    private int lastRelTime = 0;

    /**
     * Number of consecutive renderer position reports that repeated the same nonzero second; any
     * change resets it to 0.
     */
    private int sameTimeCount = 0;

    /**
     * Set when a UPnP Stop or Pause succeeds and cleared when a Play succeeds. While it is set,
     * queryPositionInfo and handler case 5 end the position polling chain.
     */
    private boolean stopped = false;
    /**
     * When set, the next renderer position that differs from lastRelTime sends "pauce" to the UI
     * and clears both this flag and paused.
     */
    private boolean pendingPause = false;

    /**
     * initialPlay and initialPause let handler case 48 send one UI command for the first PLAYING
     * or PAUSED_PLAYBACK report; later reports of the same state send nothing.
     */
    public boolean initialPlay = true;
    public boolean initialPause = true;

    /**
     * Copied from the current item. The cast position listener skips radio, while runRefreshTimer,
     * runAlarmTimer, runUpnpSeekTimer and stopBackgroundAlarm check the playlist manager's current
     * item for radio themselves.
     */
    private boolean isRadio = false;
    /**
     * Set by setNeedPlay, cleared by togglePlayPause when it resumes, and read back through
     * isNeedPlay.
     */
    private boolean needPlay = false;

    /**
     * True when the renderer's model number contains the string tested in the device switch;
     * together with a FLAC resource it turns on isFlacOnAvr in checkPositionInfo.
     */
    private boolean isAvr390 = false;
    /**
     * Set by checkPositionInfo for a FLAC item on that model. While it is set, the position comes
     * from the local counter, seekTo is ignored and restartPosition skips the renderer query.
     */
    private boolean isFlacOnAvr = false;
    /**
     * Seconds counted by runPositionInfoForAvr. The counter is incremented before it is formatted,
     * so a count starting from 0 shows 0:01 first. It starts at -1, and the Play-success paths
     * reset it to 0.
     */
    private int realTimeSeconds = -1;

    public boolean switchingToLocal = false;

    /**
     * Drives the remote play-time poll. runRefreshTimer schedules refreshAvatarPlayTime(true) 300
     * ms ahead, and that call schedules the next one, so polling continues until
     * cancelRefreshTimer or a radio entry ends it.
     */
    public Timer refreshTimer;

    /**
     * Three-minute timer started after some stops; see runAppQuitTimer.
     */
    private Timer appQuitTimer;

    /**
     * Cast route chosen by setCurrentRouteInfo. While it is set, stop() stops the cast player;
     * setCurrentDevice clears it when a UPnP device is chosen.
     */
    private MediaRouter.RouteInfo routeInfo;
    /**
     * Created on first use by the cast methods below or supplied by addCastManager. pauseCastPlay
     * and stopCastPlay test only castManager before using castPlayer, so every path in this class
     * sets the two together.
     */
    private CastControllerImpl castManager;
    private CastPlayerImpl castPlayer;

    /**
     * Delays the zero-position message in resetPosition. Unlike seekTimer it is never cancelled,
     * so each call adds another one-second task to the same timer.
     */
    private Timer resetTimer;

    // Subscription.
    private SubscriptionCallback subscriptionCallback;
    private Timer subscriptionTimer;
    /**
     * Latest GENA event sequence number, reset to 0 each time startSubscription runs.
     */
    private Long subscriptionSequence = 0L;
    /**
     * Actual subscription duration in seconds as reported with the latest event.
     */
    private int subscriptionDurationSeconds = 0;
    private String transportState = "";

    /**
     * Runs only the device-switch tasks from setCurrentDevice. release shuts it down, and after
     * that the executor rejects a new submit.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    /** The latest device switch handed to the executor, for a caller that must wait for it. */
    private Future<?> deviceSwitch;

    /**
     * Bound to the main looper, so every case below runs on the UI thread even when its message
     * comes from a Cling callback, a Timer or the cast listener. The callback classes
     * (PositionInfoCallback, TransportInfoCallback, ProtocolInfoCallback) and mediaService are
     * handed this handler.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 1 and 2 reopen the advance guard and ask for transport state in
                // MODE_STATE; the TransportInfoCallback is given this handler for its result.
                case 1:
                case 2:
                    canPlayNext = true;
                    queryTransportInfo(TransportInfoCallback.MODE_STATE);
                    break;

                // Case 3 picks one set-URI-and-Play path from the pending flags. Next wins if both
                // are set, and with neither set the current item is sent again.
                case 3:
                    LogUtils.debug(TAG, " playNext is " + playNextPending + " playPrevious is " + playPreviousPending);
                    if (playNextPending) {
                        setNextUriAndPlay();
                    } else if (playPreviousPending) {
                        setPreviousUriAndPlay();
                    } else {
                        setUriAndPlay();
                    }
                    break;

                case 4:
                    new Intent().setAction("need_update_device_list");
                    LogUtils.log(" MEDIA_TRANSPORTINFO_FAILED device size-");
                    break;

                // Case 5 handles a renderer or in-app position result. The early return also skips
                // the wake-lock step below.
                case 5:
                    if (stopped || !playing) {
                        return;
                    }
                    // In-app playback reports its own position. For a renderer, a follow-up query
                    // is scheduled 700 ms later, but only after a successful result, so a failed
                    // query ends the polling chain until another call restarts it.
                    if (isLocal) {
                        sendLocalPlayPosition();
                    } else {
                        if (seekTimer == null) {
                            seekTimer = new Timer();
                        }
                        TimerTask task = new TimerTask() {
                            public void run() {
                                // The task queries only while DEVICE_TYPE_LOCAL is still the
                                // current type, so switching output ends the chain.
                                if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                                    queryPositionInfo();
                                }
                            }
                        };

                        if ("success".equalsIgnoreCase(msg.getData().getString("result"))) {
                            try {
                                seekTimer.schedule(task, 700);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // A real position arrived, so the FLAC counter stops and its count is
                        // reset.
                        if (positionTimer != null) {
                            positionTimer.cancel();
                            positionTimer = null;
                            realTimeSeconds = 0;
                        }
                    }

                    Bundle bundle = msg.getData();

                    // For DEVICE_TYPE_SUPPORTED, positions come from refreshAvatarPlayTime, so
                    // results are not forwarded for that type.
                    if ("success".equalsIgnoreCase(bundle.getString("result"))
                            && ClingConfig.DEVICE_TYPE_SUPPORTED != ClingConfig.getDeviceType()) {
                        updatePositionInfo(bundle);
                    }

                    // A held lock is kept, so repeated ticks in the background reuse one lock
                    // instead of acquiring a new one each time.
                    if (!MusicLifeApplication.getInstance().isForeground()
                            && (wakeLock == null || !wakeLock.isHeld())) {
                        wakeLock = AppUtils.acquireCpuWakeLock(MusicLifeApplication.getAppContext());
                    }
                    break;

                // Case 7 is the end-of-track signal. It is posted by the cast listener, the FLAC
                // counter, refreshAvatarPlayTime, moveToNextFromAlarm and the initial position
                // query, and what it does depends on the device type, as below.
                case 7:
                    LogUtils.debug("MediaPlayerControlor PLAYNEXT", "PlayPosition Complete ");
                    // For DEVICE_TYPE_SUPPORTED nothing is sent to the device; setItemForAvatar
                    // reads its track index 1.5 s later and selects that queue entry.
                    if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                        setItemForAvatar();
                        return;
                    }
                    // For DEVICE_TYPE_LOCAL the signal only re-measures the position and re-arms
                    // the remaining-time timer; it is that timer's STOPPED check that calls
                    // playNext.
                    if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                        updateUpnpSeekTimer();
                        return;
                    }
                    // Cast and in-app playback advance here once per guard window: the first
                    // signal clears canPlayNext, and signals that arrive in the next 5 s are
                    // dropped.
                    if (canPlayNext) {
                        LogUtils.debug("PLAYNEXT", "PlayPosition Complete Enter");
                        canPlayNext = false;
                        advancePending = true;
                        Log.d("arya", "playlist::MEDIA_POSITION_PLAY_COMPELET:: playNext ");
                        mediaService.playNext();
                        scheduleNextReset();
                    }
                    break;

                // Case 48 carries a transport-state string in obj. A paused report marks the track
                // as loaded and on hold, and the first paused and first playing reports each send
                // one UI command.
                case 48:
                    if (msg.obj.toString().equals("PAUSED_PLAYBACK")) {
                        if (initialPause) {
                            sendTransportCommand("play");
                            initialPause = false;
                        }
                        paused = true;
                        playing = true;
                    } else if (msg.obj.toString().equals("PLAYING")) {
                        if (initialPlay) {
                            sendTransportCommand("pauce");
                            initialPlay = false;
                        }
                    }

                    if (transportState.equals("PLAYING") && "NO_MEDIA_PRESENT".equals(msg.obj.toString())) {
                        transportState = msg.obj.toString();
                    }
                    break;

                // Case 50 is the initial state report. Every state marks a track as loaded, and
                // only PLAYING counts as not paused; any other state, STOPPED included, is treated
                // like PAUSED_PLAYBACK.
                case 50:
                    LogUtils.log(" TRANSPORT_INFO_INITIAL " + transportState);
                    if (msg.obj.toString().equals("PAUSED_PLAYBACK")) {
                        LogUtils.debug(TAG, "pasedPlayback");
                        sendTransportCommand("play");
                        paused = true;
                        playing = true;
                    } else if (msg.obj.toString().equals("PLAYING")) {
                        LogUtils.debug(TAG, "playPlayback");
                        sendTransportCommand("pauce");
                        paused = false;
                        playing = true;
                    } else {
                        sendTransportCommand("play");
                        paused = true;
                        playing = true;
                    }
                    break;

                // Case 51 differs from case 5: the follow-up query is scheduled whatever the
                // result and without a device-type check. In the background, the wake lock is also
                // released and acquired again on every message.
                case 51:
                    if (seekTimer == null) {
                        seekTimer = new Timer();
                    }
                    TimerTask queryTask = new TimerTask() {
                        @Override
                        public void run() {
                            queryPositionInfo();
                        }
                    };
                    seekTimer.schedule(queryTask, 700);

                    if (positionTimer != null) {
                        positionTimer.cancel();
                        positionTimer = null;
                        realTimeSeconds = 0;
                    }

                    Bundle data = msg.getData();
                    if ("success".equalsIgnoreCase(data.getString("result"))) {
                        updatePositionInfo(data);
                    }

                    if (!MusicLifeApplication.getInstance().isForeground()) {
                        if (wakeLock != null && wakeLock.isHeld()) {
                            AppUtils.releaseCpuWakeLock(wakeLock);
                        }
                        wakeLock = AppUtils.acquireCpuWakeLock(MusicLifeApplication.getAppContext());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Cleared when playNewItem starts its renderer sequence. It is set again once Play or its
     * follow-up position query finishes, or when a set-URI or Play step fails.
     */
    public boolean readyForNext = true;
    /** Set while setUriAndPlay sends the URI a second time after the renderer refused it. */
    private boolean uriRetried;
    /**
     * When true, a Play success is followed by one PositionInfoCallback before readyForNext is set
     * and message 54 is sent; when false, both happen at once.
     */
    public boolean initialSeekEnabled = true;
    public boolean advancePending = false;
    /**
     * setDefaultCurrentItemForUpnp restores the stored item and runs its DEVICE_TYPE_LOCAL query
     * only while this is true; only the LOCAL branch clears it.
     */
    public boolean needSetDefault = true;
    /**
     * Reused for the 5 s canPlayNext reset in scheduleNextReset.
     */
    private Timer nextGuardTimer;

    //Cast.
    private boolean castSessionPending = false;

    /**
     * Registered by restoreCurrentItem, playToCast, playListToCast, startCastQueue and
     * prepareCast. Only sessionStarted and sessionEnded act; the other callbacks just log.
     */
    private PlaylistListener<CastLifecycleBase> castSessionListener = new PlaylistListener<CastLifecycleBase>() {
        @Override
        public void sessionStarted(CastLifecycleBase session, String sessionId) {
            Log.d(TAG, " onSessionStarted. var2: " + sessionId);
            if (castManager.getCastState() == 4) {
                // castPendingStart is set by the methods that sent a cast intent. The queue they
                // built is loaded at castStartPosition, which is then reset to 0, and playback
                // follows the paused flag.
                if (castPendingStart) {
                    castPlayer.loadQueueAt(castStartPosition);
                    castStartPosition = 0;
                    castPendingStart = false;
                    if (!paused) {
                        castPlayer.play();
                    } else {
                        castPlayer.pause();
                    }
                }
            } else {
                //Quit Session before start.
                castSessionPending = true;
                castPlayer.endSession();
            }
        }

        @Override
        public void sessionStarting(CastLifecycleBase session) {
            Log.d(TAG, " onSessionStarting. ");
        }

        @Override
        public void sessionSuspended(CastLifecycleBase session, int reason) {
            Log.d(TAG, " onSessionSuspended. reason is: " + reason);
        }

        @Override
        public void sessionStartFailed(CastLifecycleBase session, int error) {
            Log.d(TAG, " onSessionStartFailed. ");
        }

        @Override
        public void sessionResuming(CastLifecycleBase session, String sessionId) {
            Log.d(TAG, " onSessionResuming. sessionId is: " + sessionId);
        }

        @Override
        public void sessionEnded(CastLifecycleBase session, int error) {
            // Acts only after the end requested in sessionStarted: the route is selected again and
            // a new cast intent is sent, and any other session end is ignored.
            if (castSessionPending) {
                castSessionPending = false;
                castManager.selectRoute(ClingConfig.getCurrentRouteInfo());
                castManager.sendCastIntent();
            }
        }

        @Override
        public void sessionEnding(CastLifecycleBase session) {
            Log.d(TAG, " onSessionEnding. ");
        }

        @Override
        public void sessionResumeFailed(CastLifecycleBase session, int error) {
            Log.d(TAG, " onSessionResumeFailed. error is: " + error);
        }

        @Override
        public void sessionResumed(CastLifecycleBase session, boolean wasSuspended) {
            Log.d(TAG, " onSessionResumed. var2 is: " + wasSuspended);
        }

        @Override
        public void updatePosition(CastLifecycleBase session, long position) {
            Log.d(TAG, " onSessionPlaytime. position: " + position);
        }
    };

    private PositionListener castPlayListener = new PositionListener() {
        @Override
        public void onPositionChanged(long position) {
            // Radio entries are ignored here: they get no position message and no end check.
            if (isRadio || currentItem != null && currentItem.getItem().isRadio()) {
                return;
            }

            // position is used as whole seconds: it is formatted into RelTime next to the item's
            // duration string and sent as message 17.
            if (castPlayer.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING || playing) {
                String maxTimeStr = "";
                Message msg = new Message();
                msg.what = 17;
                if (currentItem != null && currentItem.getItem() != null) {
                    maxTimeStr = currentItem.getItem().getFirstResource().getDuration();
                }
                Bundle bundle = new Bundle();
                int currntTime = (int) position;
                bundle.putString("RelTime", AppUtils.formatSecondsShort(currntTime));
                bundle.putString("TrackDuration", maxTimeStr);
                msg.setData(bundle);
                uiMessenger.getHandler().sendMessage(msg);
                playing = true;

                // End check: with a duration that parses to 180 s, position 179 gives 179 + 1 >=
                // 180, so message 7 is posted 1 s later. Each later tick past that point posts
                // another, and the canPlayNext guard in case 7 lets one through per 5 s.
                if (AppUtils.parseTimeToSeconds(maxTimeStr) > 0 && currntTime + 1 >= AppUtils.parseTimeToSeconds(maxTimeStr)) {
                    final Message m = new Message();
                    m.what = 7;
                    Log.d("arya", "MEDIA_POSITION_PLAY_COMPELET::PlayPosition Complete From Cast Query");
                    LogUtils.debug("PLAYNEXT", "PlayPosition Complete From Cast Query");
                    uiHandler.sendMessageDelayed(m, 1000);
                }
            }
        }
    };

    /**
     * Only logs route events; the device is chosen through setCurrentRouteInfo.
     */
    private RouteListener castRouteListener = new RouteListener() {
        @Override
        public void onRouteCountChanged(int status) {
            Log.d(TAG, " onCurrDeviceStateChanged, status is: " + status);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteChanged, router is: " + router);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteRemoved, router is: " + router);
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteAdded, router is: " + router);
        }
    };

    /**
     * Set when a cast start has to wait for a session; it is consumed by sessionStarted or by the
     * last-item step of the queue builders.
     */
    boolean castPendingStart = false;
    /**
     * Queue index at which to start the cast queue. The DEVICE_TYPE_SUPPORTED paths also record
     * here the index they last sent.
     */
    int castStartPosition = 0;
    /**
     * Mirror of the last showProgress argument.
     */
    public boolean progressShown = false;
    public int pendingPlaylistMode = 0;

    /**
     * Order matters: activity must be set before initAlarm reads it. uiHandler, a field
     * initializer, already exists when it is handed to mediaService.
     */
    public MediaPlayerController(AndroidUpnpService androidUpnpService, PlaylistManager playlistManager, NotifyView notifyView, Activity parent) {
        upnpService = androidUpnpService;
        activity = parent;

        controlPoint = androidUpnpService.getControlPoint();
        playQueue = playlistManager;

        uiMessenger = notifyView;
        mediaService = MusicLifeApplication.getInstance().getMediaPlayerService();
        mediaService.setUiHandler(uiHandler);

        initAlarm();
    }

    private void cancelAppQuitTimer() {
        if (appQuitTimer != null) {
            appQuitTimer.cancel();
            appQuitTimer = null;
        }
    }

    /**
     * Only for the in-app player: cast and DEVICE_TYPE_SUPPORTED are excluded, and nothing is sent
     * while background-stopped or not playing.
     */
    private void sendLocalPlayPosition() {
        if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && ClingConfig.DEVICE_TYPE_SUPPORTED != ClingConfig.getDeviceType()) {
            if (mediaService != null && !backgroundStopped && playing) {
                mediaService.sendPlayPosition();
            }
        }
    }

    /**
     * Message 54 with hasitem false. The renderer play paths send it once the post-Play position
     * check has run or been skipped.
     */
    private void notifyNoCurrentItem() {
        Message m = new Message();
        m.what = 54;
        Bundle b = new Bundle();
        b.putBoolean("hasitem", false);
        m.setData(b);
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Resumes the in-app player. The flags are set before sendLocalPlayPosition because that
     * method sends nothing unless playing is true.
     */
    private void playLocal() {
        mediaService.play();
        sendTransportCommand("pauce");

        paused = false;
        playing = true;
        sendLocalPlayPosition();
    }

    /**
     * Rotation forward: the old current becomes previous and next becomes current before the queue
     * index advances. Only then is next reloaded, because loadNextItem overwrites the next* fields
     * that were just copied. Previous is not reloaded; it is the old current.
     */
    private void moveToNextItem() {
        previousItem = currentItem;
        previousUri = currentUri;
        previousMetaData = currentMetaData;
        previousTitle = currentTitle;
        previousArtist = currentArtist;

        currentUri = nextUri;
        currentMetaData = nextMetaData;
        currentItem = nextItem;
        currentArtist = nextArtist;
        currentTitle = nextTitle;

        playQueue.advanceIndex();

        isRadio = false;
        loadNextItem();
        setTexts(false);
    }

    /**
     * Rotation backward: the old current becomes next, previous becomes current, the index
     * retreats, and loadPreviousItem then refills previous from the new position.
     */
    private void moveToPreviousItem() {
        nextItem = currentItem;
        nextUri = currentUri;
        nextTitle = currentTitle;
        nextArtist = currentArtist;

        currentUri = previousUri;
        currentMetaData = previousMetaData;
        currentItem = previousItem;
        currentArtist = previousArtist;
        currentTitle = previousTitle;

        playQueue.retreatIndex();
        isRadio = false;

        loadPreviousItem();
        setTexts(false);
    }

    /**
     * Pauses the cast player only if the cast objects exist; callers set paused themselves.
     */
    private void pauseCastPlay() {
        Log.d(TAG, " pauseCastPlay start. ");

        if (castManager != null) {
            castPlayer.pause();
            sendTransportCommand("play");
        }
    }

    /**
     * Clears the position display and polling. A 0:00 position with the current duration is sent 1
     * s later from resetTimer, while the pending position query and the FLAC counter are cancelled
     * at once.
     */
    void resetPosition() {

        if (resetTimer == null) {
            resetTimer = new Timer();
        }

        TimerTask resetTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 17;
                String maxTimeStr = "";
                if (currentItem != null && currentItem.getItem() != null) {
                    maxTimeStr = currentItem.getItem().getFirstResource().getDuration();
                }
                Bundle bundle = new Bundle();
                bundle.putString("RelTime", "0:00");
                bundle.putString("TrackDuration", maxTimeStr);
                msg.setData(bundle);
                uiMessenger.getHandler().sendMessage(msg);
            }
        };
        resetTimer.schedule(resetTimerTask, 1000);

        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }

        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
            realTimeSeconds = 0;
        }
    }

    /**
     * Starts a 180 * 1000 = 180000 ms (three-minute) timer that posts message 66 to uiHandler. If
     * one is already running, it is cancelled and the method runs once more, so the wait restarts
     * from the latest call.
     */
    private void runAppQuitTimer() {
        Log.d("arya", "OnAlarmReceiver::runAppQuitTimer");
        if (appQuitTimer == null) {
            appQuitTimer = new Timer();
            appQuitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    sendAppQuitCommand();
                }
            }, 180 * 1000);

        } else {
            Log.d("arya", "OnAlarmReceiver::runAppQuitTimer in else part");
            cancelAppQuitTimer();
            runAppQuitTimer();
        }
    }

    private void sendAppQuitCommand() {
        Log.d("arya", "OnAlarmReceiver::sendAppQuitCommand");
        uiHandler.sendEmptyMessage(66);
    }

    /**
     * Shorter form of setTexts that sends only title, artist and the radio flag, without next
     * title or queue position; the radio selection path uses it.
     */
    private void sendTitleInfo() {
        Log.d("arya", "Artist::setTexts currentArtist =" + currentArtist);
        Message m = new Message();
        m.what = 8;
        Bundle b = new Bundle();
        b.putString("currentTitle", currentTitle);
        b.putString("currentArtist", currentArtist);
        b.putBoolean("isRadio", isRadio);
        m.setData(b);
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Stops the cast player on the UI thread and resets local state at once, without waiting for
     * the player. With no activity the player is not told, but the state is still reset.
     */
    private void stopCastPlay() {
        Log.d(TAG, " stop CastPlay start. ");

        if (castManager != null) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        castPlayer.stop();
                    }
                });
            }

            // The UI receives stop and then play, in that order.
            sendTransportCommand("stop");
            sendTransportCommand("play");

            playing = false;
            paused = false;
            resetPosition();
        }
    }

    /**
     * Called after a DEVICE_TYPE_SUPPORTED device has accepted a jump or control. It marks the
     * track as playing, starts the play-time poll and shows 0:00 with the duration of the entry at
     * the playlist manager's current index.
     */
    final void onAvatarPlay() {
        playing = true;
        paused = false;
        sendTransportCommand("pauce");
        runRefreshTimer();

        castStartPosition = MusicLifeApplication.getInstance().getPlaylistManager().getCurrentIndex();
        String maxTimeStr = "0:00";
        // The duration lookup needs a non-radio item and an index inside the list; for example,
        // index 5 in a list of 5 entries keeps "0:00".
        if (!isRadio) {
            if (MusicLifeApplication.getInstance().getPlaylistManager().getItems().size() != 0) {
                if (castStartPosition < MusicLifeApplication.getInstance().getPlaylistManager().getItems().size()) {
                    maxTimeStr = MusicLifeApplication.getInstance().getPlaylistManager().getItems()
                            .get(castStartPosition).getItem().getFirstResource().getDuration();
                }
            }
        }
        Message msg = new Message();
        msg.what = 17;
        Bundle bundle = new Bundle();
        bundle.putString("RelTime", "0:00");
        bundle.putString("TrackDuration", maxTimeStr);
        msg.setData(bundle);
        uiMessenger.getHandler().sendMessage(msg);
    }

    /**
     * Restores the stored item without playing and reads its play time once, without starting the
     * poll. Then, only with a non-empty access token, it asks the device for player data, which
     * PlayStateCallback handles, and checks the device's queue.
     */
    public void setCurrentItemForAvatar() {

        Log.d("arya", "artwork::tCurrentItemForAvatar");
        PlaylistStore store = new PlaylistStore(MusicLifeApplication.getAppContext(), "item-audio");
        Item storedItem = store.loadCurrentItem();
        if (storedItem != null) {
            setCurrentConItem(new BrowseEntry(storedItem, MusicLifeApplication.getInstance().getMediaServer().getService()), false);
        }
        if (storedItem != null && !storedItem.isRadio()) {
            refreshAvatarPlayTime(false);
        }

        if (ApiConstants.INSTANCE.getAccessToken().equals("")) {
            return;
        }
        ServiceClient.getInstance().getApiServices()
                .getPlayerData("/player/data", "value")
                .enqueue(new ResponseCallback<>(null, new PlayStateCallback(this, storedItem)));
        checkAvatarQueue();
    }

    /**
     * For cast, the listeners are reattached on the UI thread and the current entry is taken from
     * the cast player; otherwise the stored item is restored when a media server is known. The
     * stored item is loaded in both cases but used only in the second.
     */
    public void restoreCurrentItem() {
        final PlaylistStore store = new PlaylistStore(MusicLifeApplication.getAppContext(), "item-audio");
        Item storedItem = store.loadCurrentItem();

        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (castManager == null) {
                                castManager = new CastControllerImpl();
                                castManager.init(MusicLifeApplication.getAppContext());
                            }

                            if (castPlayer == null) {
                                castPlayer = new CastPlayerImpl();
                                castPlayer.attach(activity, MusicLifeApplication.getAppContext());
                            }

                            castManager.setRouteListener(castRouteListener);
                            castManager.discover(castRouteListener);
                            castManager.startListening();
                            castManager.setPlaylistListener(castSessionListener);
                            if (castManager.hasNoSession()) {
                                castPlayer.endSession();
                            }
                            castPlayer.setPositionListener(castPlayListener);

                            // A playing or buffering receiver marks local state as playing without
                            // sending a new command.
                            if (castPlayer.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING || castPlayer.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                                playing = true;
                                paused = false;
                                sendTransportCommand("pauce");
                            }

                            if (!castManager.hasNoSession()) {
                                // The cast player's current item ID is used directly as the queue
                                // index; for example, ID 3 selects playQueue.getItemAt(3).
                                setCurrentConItem(playQueue.getItemAt((int) castPlayer.getCurrentItemId()), false);
                                Message msg = new Message();
                                msg.what = 38;
                                uiMessenger.getHandler().sendMessage(msg);
                            }
                        }
                    }
            );
        } else if (storedItem != null && MusicLifeApplication.getInstance().getMediaServer() != null) {
            setCurrentConItem(new BrowseEntry(storedItem, MusicLifeApplication.getInstance().getMediaServer().getService()), false);
            mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), storedItem.getAlbumArtist(), storedItem.getTitle());
            Message msg = new Message();
            msg.what = 38;
            uiMessenger.getHandler().sendMessage(msg);
        }
    }

    /**
     * One-time restore for renderers, guarded by needSetDefault. With no stored item the UI is
     * told the playlist is empty. For DEVICE_TYPE_LOCAL it also queries transport state and
     * position, so the UI and the polling pick up a track already loaded on the renderer.
     */
    public void setDefaultCurrentItemForUpnp() {
        PlaylistStore store = new PlaylistStore(MusicLifeApplication.getAppContext(), "item-audio");
        Item storedItem = store.loadCurrentItem();
        if (storedItem != null) {
            if (MusicLifeApplication.getInstance().getMediaServer() != null && needSetDefault) {
                setCurrentConItem(new BrowseEntry(storedItem, MusicLifeApplication.getInstance().getMediaServer().getService()), false);

                Message msg = new Message();
                msg.what = 38;
                uiMessenger.getHandler().sendMessage(msg);

                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), storedItem.getAlbumArtist(), storedItem.getTitle());
            }
        } else {
            notifyEmptyPlaylist();
        }

        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL && needSetDefault) {

            queryTransportInfo(TransportInfoCallback.MODE_PAUSE);
            try {
                if (avTransportService != null) {
                    upnpService.getControlPoint().execute(new PositionInfoCallback(avTransportService, uiHandler) {

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            super.failure(invocation, operation, defaultMsg);
                        }

                        @Override
                        public void success(ActionInvocation invocation) {
                            super.success(invocation);
                            PositionInfo positionInfo = new PositionInfo(invocation.getOutputMap());

                            String maxTimeStr = positionInfo.getTrackDuration();
                            String realTimeStr = positionInfo.getRelTime();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", "success");
                            bundle.putString("TrackDuration", maxTimeStr);
                            // RelTime is normalised by parsing it and reformatting it in the short
                            // form used elsewhere.
                            String relativeTimePositionShort = AppUtils.formatSecondsShort(AppUtils.parseTimeToSeconds(realTimeStr));
                            bundle.putString("RelTime", relativeTimePositionShort);

                            Message msg = new Message();
                            int maxTimeSec = AppUtils.parseTimeToSeconds(maxTimeStr);
                            // Within a second of the end, the track counts as finished: a duration
                            // of 240 s with position 239 gives 240 <= 240, so message 7 is sent. A
                            // zero duration never counts as finished. Otherwise the position is
                            // shown and message 5 starts the polling chain.
                            if (maxTimeSec <= AppUtils.parseTimeToSeconds(relativeTimePositionShort) + 1 && maxTimeSec > 0) {
                                msg.what = 7;
                                Log.d("arya", "setDefaultCurrentItemForUpnp::MEDIA_POSITION_PLAY_COMPELET");
                                LogUtils.debug("PLAYNEXT", "PlayPosition Complete From Initial Query");
                            } else if ("success".equalsIgnoreCase(bundle.getString("result"))) {
                                updatePositionInfo(bundle);
                                msg.what = 5;
                            }
                            msg.setData(bundle);
                            uiHandler.sendMessage(msg);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Cleared only in the DEVICE_TYPE_LOCAL branch, so for other types the restore part
            // can run again on a later call.
            needSetDefault = false;
        }
    }

    public void endCastSession() {
        if (castPlayer != null) {
            castPlayer.endSession();
        }
    }

    /**
     * After 1.5 s, asks the device for player data and selects the queue entry at its reported
     * track index without playing; a missing value at any level leaves the selection unchanged.
     * setCurrentConItemAt does not stop for DEVICE_TYPE_SUPPORTED, so the device keeps running.
     */
    public void setItemForAvatar() {
        Log.d("arya", "setItemForAvatar");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ServiceClient.getInstance().getApiServices()
                        .getPlayerData("/player/data", "value")
                        .enqueue(new ResponseCallback<>(null, new ResponseListener<List<ApiResponse>>() {
                            @Override
                            public void onSuccess(AirableServiceManager.RequestType requestType, List<ApiResponse> response) {
                                if (response != null && !response.isEmpty()) {
                                    ApiResponse apiResponse = response.get(0);

                                    if (apiResponse != null && apiResponse.getTrackRoles() != null
                                            && apiResponse.getTrackRoles().getValue() != null
                                            && apiResponse.getTrackRoles().getValue().getInt32Value() != null) {
                                        setCurrentConItemAt(apiResponse.getTrackRoles().getValue().getInt32Value().intValue(), false);
                                    }
                                }
                            }

                            @Override
                            public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                            }
                        }));
            }
        }, 1500);
    }

    /**
     * Runs from handler case 3 after playNext's Stop. The snapshots rotate first, so currentUri is
     * already the next track when SetAVTransportURI is sent. The rotation, including the queue
     * index, is not undone when the renderer refuses.
     */
    public void setNextUriAndPlay() {

        moveToNextItem();

        //Set AVTransport URI. Next
        if (avTransportService != null) {
            controlPoint.execute(new SetAVTransportURI(avTransportService, currentUri, currentMetaData) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    // Entries with the parent ID tested here are handed to
                    // AirableServiceManager.playItem with their SEC.TYPE value and ID; the null
                    // test on the parent ID keeps equals from being called on null.
                    if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && currentItem.getItem().getParentID() != null
                            && currentItem.getItem().getParentID().equals("airable")) {
                        AirableServiceManager.getInstance().playItem(MusicLifeApplication.getAppContext(), currentItem,
                                currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue(),
                                currentItem.getItem().getId());
                    }
                }

                @Override
                public void success(ActionInvocation invocation) {
                    controlPoint.execute(new Play(avTransportService) {
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            LogUtils.error(TAG, "playNewItem failed");
                            if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && currentItem.getItem().getParentID() != null
                                    && currentItem.getItem().getParentID().equals("airable")) {
                                AirableServiceManager.getInstance().playItem(MusicLifeApplication.getAppContext(), currentItem,
                                        currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue(),
                                        currentItem.getItem().getId());
                            }
                        }

                        // Play succeeded, so the counters and the pending flag are cleared. The
                        // end check is armed (an alarm 1 s ahead when alarmManager exists, else a
                        // position query that sets the remaining-time timer), the entry is saved
                        // and polling starts with queryPositionInfo.
                        @Override
                        public void success(ActionInvocation invocation) {
                            realTimeSeconds = 0;
                            stopped = false;
                            readyForNext = true;
                            sendTransportCommand("pauce");

                            playing = true;
                            paused = false;
                            playNextPending = false;

                            if (alarmManager != null) {
                                runAlarmTimer(1000);
                            } else {
                                updateUpnpSeekTimer();
                            }

                            saveDefaultCurrentItem();
                            queryPositionInfo();

                            LogUtils.debug(TAG, "Set Next Play76 success ...");

                            //Update Rich Notification.
                            mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                        }
                    });
                    LogUtils.debug(TAG, "setNextURI success ..." + currentUri);
                }
            });
        }
    }

    /**
     * Counterpart of setNextUriAndPlay for playPrevious. Failures are only logged, and on success
     * it goes through checkPositionInfo and always re-arms the remaining-time timer rather than
     * the alarm.
     */
    public void setPreviousUriAndPlay() {

        moveToPreviousItem();

        if (avTransportService != null) {
            controlPoint.execute(new SetAVTransportURI(avTransportService, currentUri, currentMetaData) {

                @Override
                public void success(ActionInvocation invocation) {

                    controlPoint.execute(new Play(avTransportService) {
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            LogUtils.error(TAG, "playNewItem failed");
                        }

                        @Override
                        public void success(ActionInvocation invocation) {
                            realTimeSeconds = 0;
                            stopped = false;
                            checkPositionInfo();
                            sendTransportCommand("pauce");
                            playing = true;
                            paused = false;
                            playPreviousPending = false;

                            updateUpnpSeekTimer();
                            saveDefaultCurrentItem();

                            LogUtils.error(TAG, "PlayNewItem success:");
                            //Update Rich Notification.
                            mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                        }
                    });

                    LogUtils.debug(TAG, "setURI success ..." + currentUri);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                }
            });
        }
    }

    /**
     * Sends currentUri and currentMetaData to the renderer, then Play. On a failed
     * SetAVTransportURI, "airable" items go to AirableServiceManager, and for device type 1 this
     * whole method runs once more; a second refusal stands.
     */
    public void setUriAndPlay() {
        if (avTransportService != null) {

            controlPoint.execute(new SetAVTransportURI(avTransportService, currentUri, currentMetaData) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && currentItem.getItem().getParentID() != null
                            && currentItem.getItem().getParentID().equals("airable")) {
                        AirableServiceManager.getInstance().playItem(MusicLifeApplication.getAppContext(), currentItem,
                                currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue(),
                                currentItem.getItem().getId());
                    } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL && !uriRetried) {
                        uriRetried = true;
                        setUriAndPlay();
                    } else {
                        // Clearing the flag here and on success lets the next separate call start
                        // with its own single retry.
                        uriRetried = false;
                    }
                }

                @Override
                public void success(ActionInvocation invocation) {
                    uriRetried = false;

                    controlPoint.execute(new Play(avTransportService) {
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            LogUtils.debug(TAG, "play failed ...");
                            // A failed Play sets readyForNext as the success path does, then falls
                            // back to the playItem hand-off for the same entries as above.
                            readyForNext = true;
                            if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && currentItem.getItem().getParentID() != null
                                    && currentItem.getItem().getParentID().equals("airable")) {
                                AirableServiceManager.getInstance().playItem(MusicLifeApplication.getAppContext(), currentItem,
                                        currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue(),
                                        currentItem.getItem().getId());
                            }
                        }

                        @Override
                        public void success(ActionInvocation invocation) {
                            playing = true;
                            paused = false;
                            realTimeSeconds = 0;
                            stopped = false;

                            sendTransportCommand("pauce");
                            saveDefaultCurrentItem();
                            if (alarmManager != null) {
                                runAlarmTimer(1000);
                            } else {
                                updateUpnpSeekTimer();
                            }

                            LogUtils.debug(TAG, "play success ...");

                            if (initialSeekEnabled) {
                                controlPoint.execute(new PositionInfoCallback(avTransportService, uiHandler) {

                                    @Override
                                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                        super.failure(invocation, operation, defaultMsg);
                                    }

                                    @Override
                                    public void success(ActionInvocation invocation) {
                                        super.success(invocation);
                                        readyForNext = true;
                                        notifyNoCurrentItem();
                                    }
                                });

                            } else {
                                readyForNext = true;
                                notifyNoCurrentItem();
                            }

                            //Update Rich Notification.
                            mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                        }
                    });

                    LogUtils.debug(TAG, "setURI success ..." + currentUri + ". currentTitle is " + currentTitle);
                }
            });
        }
    }

    /**
     * Restarts position reporting for in-app playback only; other outputs are left as they are.
     */
    public void startPosition() {
        LogUtils.log("startPosition start." + playing);
        if (isLocal) {
            sendLocalPlayPosition();
        } else if (isFlacOnAvr) {
        }
    }

    /**
     * The stop is chosen by output. In-app with no cast route releases the player and returns. A
     * cast route stops the cast player and continues. DEVICE_TYPE_SUPPORTED then stops through the
     * API and returns, and everything else ends in stopUpnp, so a cast route with a renderer type
     * stops both.
     */
    public void stop() {
        LogUtils.log("Stop start.");

        if (routeInfo == null && isLocal) {
            mediaService.releasePlayer();

            sendTransportCommand("play");

            playing = false;
            paused = false;

            resetPosition();
            return;
        }

        if (routeInfo != null) {
            stopCastPlay();
        }

        if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
            stopAvatar();
            return;
        }

        stopUpnp();
    }

    /**
     * With an empty access token nothing is sent and the state stays as it was. Local state is
     * reset only when the device confirms; that also stops the play-time poll and starts the
     * three-minute quit timer. Errors are ignored.
     */
    public void stopAvatar() {
        JsonObject obj = new JsonObject();
        obj.addProperty("control", "stop");

        if (ApiConstants.INSTANCE.getAccessToken().equals("")) {
            return;
        }

        String uploadData = JsonRequestFactory.INSTANCE.urlEncode(obj.toString());

        ServiceClient.getInstance().getApiServices()
                .postControl("/player/control", "activate", uploadData)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {

                        sendTransportCommand("play");

                        playing = false;
                        paused = false;

                        resetPosition();
                        cancelRefreshTimer();

                        runAppQuitTimer();
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                    }
                }));
    }

    /**
     * Releases the in-app player and resets the state without checking which output is active;
     * setCurrentDevice and setCurrentRouteInfo use it for the in-app case.
     */
    public void stopLocal() {
        LogUtils.log("Stop Local.");
        mediaService.releasePlayer();

        sendTransportCommand("play");

        playing = false;
        paused = false;

        resetPosition();
    }

    /**
     * Direct renderer Stop. Both outcomes reset local state and send message 52, but only success
     * sets stopped, which ends position polling.
     */
    public void stopPlayback() {
        LogUtils.log("Stop Playback.");
        if (avTransportService != null) {
            controlPoint.execute(new Stop(avTransportService) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    sendTransportCommand("play");
                    playing = false;
                    paused = false;
                    resetPosition();

                    Message m = new Message();
                    m.what = 52;
                    uiMessenger.getHandler().sendMessage(m);

                    Log.i(TAG, "Stop failed ...");
                }

                @Override
                public void success(ActionInvocation invocation) {
                    sendTransportCommand("play");
                    playing = false;
                    paused = false;
                    stopped = true;

                    Log.i(TAG, "Stop success ...");
                    resetPosition();

                    Message m = new Message();
                    m.what = 52;
                    uiMessenger.getHandler().sendMessage(m);
                }
            });
        }
    }

    /**
     * Pauses position reporting until restartPosition.
     */
    public void stopBackground() {
        backgroundStopped = true;
    }

    /**
     * Asks for transport state first. STOPPED only resets local state, any other state sends Stop,
     * and a failed query sends Stop directly. Only a successful Stop after a non-STOPPED state
     * starts the quit timer.
     */
    public void stopUpnp() {

        LogUtils.log("Stop Upnp.");
        if (avTransportService != null) {
            controlPoint.execute(new TransportInfoCallback(avTransportService, TransportInfoCallback.MODE_IDLE, uiHandler) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    super.failure(invocation, operation, defaultMsg);

                    //Stop Directly.
                    controlPoint.execute(new Stop(avTransportService) {
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            sendTransportCommand("play");
                            playing = false;
                            paused = false;
                            resetPosition();

                            Log.i(TAG, "Stop failed ...");
                        }

                        @Override
                        public void success(ActionInvocation invocation) {
                            sendTransportCommand("play");
                            playing = false;
                            paused = false;

                            Log.i(TAG, "stop Upnp success ...");
                            resetPosition();
                        }
                    });
                }

                @Override
                public void success(ActionInvocation invocation) {
                    TransportInfo transportInfo = new TransportInfo(invocation.getOutputMap());
                    if (transportInfo.getCurrentTransportState() != null) {
                        LogUtils.debug(TAG, "success to getTransportInfo for upnp playback. " + transportInfo.getCurrentTransportState().getValue());
                        if (transportInfo.getCurrentTransportState().getValue().equals("STOPPED")) {
                            sendTransportCommand("play");

                            resetPosition();
                            playing = false;
                            paused = false;
                        } else {
                            //Stop Directly.
                            controlPoint.execute(new Stop(avTransportService) {
                                @Override
                                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                    sendTransportCommand("play");
                                    playing = false;
                                    paused = false;
                                    resetPosition();

                                    Log.i(TAG, "Stop failed ...");
                                }

                                @Override
                                public void success(ActionInvocation invocation) {
                                    sendTransportCommand("play");
                                    playing = false;
                                    paused = false;

                                    Log.i(TAG, "stop Upnp success ...");
                                    resetPosition();
                                    runAppQuitTimer();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloads the next snapshot from the queue and sends message 16 with its title, which is null
     * at the end of the queue.
     */
    public void updateNextTitle() {
        loadNextItem();

        Message m = new Message();
        m.what = 16;
        Bundle b = new Bundle();
        b.putString("nextTitle", nextTitle);
        m.setData(b);
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Measures the remaining time and arms runUpnpSeekTimer with it: a 210 s duration at position
     * 120 s gives (210 - 120) * 1000 = 90000 ms. A position equal to the duration gives 0, which
     * runUpnpSeekTimer turns into 50 ms. The position is also shown through updatePositionInfo.
     */
    public void updateUpnpSeekTimer() {

        Log.d("arya", "updateUpnpSeekTimer");
        if (avTransportService != null) {
            LogUtils.log("MediaPlayerControlor Max time");
            upnpService.getControlPoint().execute(new PositionInfoCallback(avTransportService, uiHandler) {

                @Override
                public void received(ActionInvocation invocation, PositionInfo positionInfo) {

                    String maxTimeStr = positionInfo.getTrackDuration();
                    String realTimeStr = positionInfo.getRelTime();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "success");
                    bundle.putString("TrackDuration", maxTimeStr);
                    String relativeTimePositionShort = AppUtils.formatSecondsShort(AppUtils.parseTimeToSeconds(realTimeStr));
                    bundle.putString("RelTime", relativeTimePositionShort);

                    int maxTimeSec = AppUtils.parseTimeToSeconds(maxTimeStr);
                    int realTimeSec = AppUtils.parseTimeToSeconds(relativeTimePositionShort);

                    updatePositionInfo(bundle);
                    LogUtils.debug("MediaPlayerControlor Max time" + maxTimeSec, "RealTime " + realTimeSec);

                    if (upnpSeekTimer != null) {
                        upnpSeekTimer.cancel();
                        runUpnpSeekTimer((maxTimeSec - realTimeSec) * 1000);
                    } else {
                        runUpnpSeekTimer((maxTimeSec - realTimeSec) * 1000);
                    }
                }
            });
        }
    }

    /**
     * Jumps the DEVICE_TYPE_SUPPORTED device to the queue's current index, but only when a current
     * entry with a URI exists.
     */
    public void playAvatarItem() {

        if (currentUri != null && currentItem != null && currentItem.getItem() != null) {
            castStartPosition = playQueue.getCurrentIndex();
            jumpToAvatarItem();
            return;
        }
        LogUtils.log("currentConItem is null, or currentConItem.getItem() is null.");
    }

    /**
     * Starts the current snapshot on the active output, checking in this order: cast jump,
     * render-device check, in-app player, renderer.
     */
    public void playNewItem() {

        LogUtils.log("playNewItem start." + currentItem);
        if (currentUri != null && currentItem != null && currentItem.getItem() != null) {
            // Cast plays by moving its own queue to the same index instead of sending a URI.
            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {

                castPlayer.setCurrentIndex(playQueue.getCurrentIndex());
                playToCast(CastPlayerImpl.ACTION_JUMP);
                sendTransportCommand("pauce");

                paused = false;
                playing = true;
                return;
            }

            // Equivalent to renderDevice == null with type DEVICE_TYPE_MEDIA or DEVICE_TYPE_LOCAL;
            // in that case the user is asked to select a renderer.
            if ((renderDevice == null && ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA || ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL)
                    && renderDevice == null) {
                ToastUtils.show(activity.getResources().getString(R.string.please_select_render));
                return;
            }

            Log.d(TAG, "playNewItem currentMetaData is " + currentMetaData + " Current Uri is " + currentUri);

            if (isLocal) {
                stopped = false;
                playLocalItem(currentItem.getItem().getFirstResource().getDuration(), currentUri);
                saveDefaultCurrentItem();
                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                return;
            }

            if (avTransportService != null) {
                readyForNext = false;
                // Renderer path: the transport state decides whether a Stop is needed first, and a
                // failed query goes straight to setUriAndPlay.
                controlPoint.execute(new TransportInfoCallback(avTransportService, TransportInfoCallback.MODE_PAUSE, uiHandler) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        LogUtils.debug(TAG, "play failed ...");
                        setUriAndPlay();
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        TransportInfo transportInfo = new TransportInfo(invocation.getOutputMap());
                        if (transportInfo.getCurrentTransportState() != null) {
                            LogUtils.debug(TAG, "success to getTransportInfo for new Item. " + transportInfo.getCurrentTransportState().getValue());
                            // An idle renderer takes the URI at once. Otherwise the current play
                            // is stopped, and the URI, Play and position steps run inline as in
                            // setUriAndPlay but without its retry. If that Stop fails,
                            // setUriAndPlay runs anyway.
                            if (transportInfo.getCurrentTransportState().getValue().equals("STOPPED") || transportInfo.getCurrentTransportState().getValue().equals("NO MEDIA PRESENT")) {
                                if (seekTimer != null) {
                                    seekTimer.cancel();
                                    seekTimer = null;
                                }
                                setUriAndPlay();
                            } else {
                                //Stop Current Play.
                                controlPoint.execute(new Stop(avTransportService) {
                                    @Override
                                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                        setUriAndPlay();
                                        Log.e(TAG, "is playing but stop failed");
                                    }

                                    @Override
                                    public void success(ActionInvocation invocation) {

                                        //Set AVTransport URI. New Item.
                                        controlPoint.execute(new SetAVTransportURI(avTransportService, currentUri, currentMetaData) {

                                            @Override
                                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                                Log.e(TAG, "SetAVTransportURI failed");
                                                readyForNext = true;
                                                if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && currentItem.getItem().getParentID() != null
                                                        && currentItem.getItem().getParentID().equals("airable")) {
                                                    AirableServiceManager.getInstance().playItem(MusicLifeApplication.getAppContext(), currentItem,
                                                            currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue(),
                                                            currentItem.getItem().getId());
                                                }
                                            }

                                            @Override
                                            public void success(ActionInvocation invocation) {
                                                if (seekTimer != null) {
                                                    seekTimer.cancel();
                                                    seekTimer = null;
                                                }

                                                controlPoint.execute(new Play(avTransportService) {
                                                    @Override
                                                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                                        LogUtils.debug(TAG, "play failed ...");
                                                        readyForNext = true;
                                                        if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && currentItem.getItem().getParentID() != null
                                                                && currentItem.getItem().getParentID().equals("airable")) {
                                                            AirableServiceManager.getInstance().playItem(MusicLifeApplication.getAppContext(), currentItem,
                                                                    currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue(),
                                                                    currentItem.getItem().getId());
                                                        }
                                                    }

                                                    @Override
                                                    public void success(ActionInvocation invocation) {
                                                        playing = true;
                                                        paused = false;
                                                        realTimeSeconds = 0;
                                                        stopped = false;
                                                        // Arms the end check the same way as
                                                        // setNextUriAndPlay.
                                                        if (alarmManager != null) {
                                                            runAlarmTimer(1000);
                                                        } else {
                                                            updateUpnpSeekTimer();
                                                        }

                                                        if (initialSeekEnabled) {
                                                            controlPoint.execute(new PositionInfoCallback(avTransportService, uiHandler) {

                                                                @Override
                                                                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                                                    super.failure(invocation, operation, defaultMsg);
                                                                    readyForNext = true;
                                                                    notifyNoCurrentItem();
                                                                }

                                                                @Override
                                                                public void success(ActionInvocation invocation) {
                                                                    super.success(invocation);
                                                                    readyForNext = true;
                                                                    notifyNoCurrentItem();
                                                                }
                                                            });
                                                        } else {
                                                            readyForNext = true;
                                                            notifyNoCurrentItem();
                                                        }

                                                        sendTransportCommand("pauce");
                                                        saveDefaultCurrentItem();

                                                        LogUtils.debug(TAG, "play success ...");
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });
            }
            return;
        }
        LogUtils.log("currentConItem is null, or currentConItem.getItem() is null.");
    }

    /**
     * Advances to the following entry. next* is reloaded first because the queue may have changed
     * since it was last read, and any pending position query is cancelled.
     */
    public void playNext() {
        loadNextItem();
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }

        if (nextUri != null && nextItem != null && nextItem.getItem() != null) {
            LogUtils.debug(TAG, "play next item Current Uri is " + nextUri + " Current title is " + nextTitle);

            // Cast: current* is filled from the next entry so that setTexts shows it, the cast
            // queue skips forward, and moveToNextItem then moves the queue index and the
            // snapshots.
            if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
                currentUri = nextItem.getItem().getFirstResource().getValue();
                currentTitle = nextItem.getItem().getTitle();
                currentArtist = nextItem.getItem().getAlbumArtist();
                try {
                    MetaDataBuilder builder = new MetaDataBuilder();
                    currentMetaData = builder.build(nextItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                isRadio = nextItem.getItem().isRadio();
                loadNextItem();
                loadPreviousItem();
                setTexts(true);
                playToCast(CastPlayerImpl.ACTION_NEXT);
                sendTransportCommand("pauce");
                paused = false;
                playing = true;
                moveToNextItem();
                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                return;
            }

            // DEVICE_TYPE_SUPPORTED: the same local update, after which the index reached by the
            // move is recorded and the device is told "next".
            if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                currentUri = nextItem.getItem().getFirstResource().getValue();
                currentTitle = nextItem.getItem().getTitle();
                currentArtist = nextItem.getItem().getAlbumArtist();
                try {
                    MetaDataBuilder builder = new MetaDataBuilder();
                    currentMetaData = builder.build(nextItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                isRadio = nextItem.getItem().isRadio();
                loadNextItem();
                loadPreviousItem();
                setTexts(true);
                moveToNextItem();
                castStartPosition = playQueue.getCurrentIndex();
                sendAvatarControl("next");
                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                return;
            }

            // In-app: the next URI starts before the snapshots rotate, since playLocalItem takes
            // its arguments from next*.
            if (isLocal) {
                playLocalItem(nextItem.getItem().getFirstResource().getDuration(), nextUri);
                moveToNextItem();
                saveDefaultCurrentItem();
                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
                return;
            }

            // Renderer: Stop comes first. Success and failure both set playNextPending and run
            // queryProtocolInfo, so handler case 3, when it runs, picks setNextUriAndPlay.
            if (avTransportService != null) {
                controlPoint.execute(new Stop(avTransportService) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        LogUtils.error(TAG, "next failed");
                        playNextPending = true;
                        stopped = false;
                        queryProtocolInfo();
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        LogUtils.error(TAG, "stop next success");
                        playNextPending = true;
                        stopped = false;
                        queryProtocolInfo();
                    }
                });
            }
            return;
        }

        // Queue exhausted: non-cast outputs stop and, in the background, release the wake lock;
        // cast only resets local state.
        LogUtils.debug(TAG, "No Next Item, Stop play. ");
        if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType()) {
            stop();
            if (!MusicLifeApplication.getInstance().isForeground()) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } else {
            sendTransportCommand("play");
            playing = false;
            paused = false;
            resetPosition();
        }
        // With repeat mode 32 the first entry is selected without playing; for renderer and in-app
        // outputs, setCurrentConItemAt then calls stop() once more.
        if (playQueue.getRepeatMode() == 32) {
            setCurrentConItemAt(0, false);
        }
    }

    /**
     * Resumes only from playing-and-paused; every other state, including nothing playing, goes to
     * pause(). The flag is read right after the call, so for a renderer, where paused changes only
     * in the Pause callback, it still shows the state from before the call.
     */
    public boolean togglePlayPause() {
        if (playing && paused) {
            play();
            needPlay = false;
        } else {
            pause();
        }
        return paused;
    }

    /**
     * Goes to the previous entry, or restarts the current one once more than 3 s have played. With
     * no previous entry nothing happens.
     */
    public void playPrevious() {
        LogUtils.debug(TAG, "START TO PLAY PREVIOUS ITEM");
        previousItem = loadPreviousItem();

        if (previousUri == null || previousItem == null || previousItem.getItem() == null) {
            LogUtils.debug(TAG, "No Previous Item, Stop play");
            return;
        }

        // DEVICE_TYPE_SUPPORTED sends "previous" straight away, without the restart rule.
        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            sendAvatarControl("previous");
            return;
        }

        // Past the first seconds of a track, restart it instead of going back.
        if (lastRelTime > 3) {
            // A lastRelTime of 4 restarts the current track with playNewItem; 3 or less goes back
            // to the previous entry.
            playNewItem();
            return;
        }

        // Cast: current* is filled from the previous entry for display, the cast queue skips back,
        // and moveToPreviousItem moves the index and the snapshots.
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {

            currentUri = previousItem.getItem().getFirstResource().getValue();
            currentTitle = previousItem.getItem().getTitle();
            currentArtist = previousItem.getItem().getAlbumArtist();
            try {
                MetaDataBuilder builder = new MetaDataBuilder();
                currentMetaData = builder.build(previousItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            isRadio = previousItem.getItem().isRadio();
            setTexts(true);

            playToCast(CastPlayerImpl.ACTION_PREVIOUS);
            currentItem = previousItem;
            sendTransportCommand("pauce");
            paused = false;
            playing = true;
            moveToPreviousItem();
            return;
        }

        if (isLocal) {
            playLocalItem(previousItem.getItem().getFirstResource().getDuration(), previousUri);
            moveToPreviousItem();
            saveDefaultCurrentItem();
            mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
            return;
        }

        // Renderer: after a successful Stop, playPreviousPending routes handler case 3 to
        // setPreviousUriAndPlay; a failed Stop does nothing.
        if (avTransportService != null) {
            controlPoint.execute(new Stop(avTransportService) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                }

                @Override
                public void success(ActionInvocation invocation) {
                    playPreviousPending = true;
                    stopped = false;
                    queryProtocolInfo();
                }
            });
        }
    }

    /**
     * Plays the current entry as radio. On the renderer path it starts no end check or position
     * timer and saves no item; cast jumps to the queue index as playNewItem does.
     */
    public void playRadio() {
        if (currentItem == null) {
            return;
        }

        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {

            castPlayer.setCurrentIndex(playQueue.getCurrentIndex());
            playToCast(CastPlayerImpl.ACTION_JUMP);
            sendTransportCommand("pauce");

            paused = false;
            playing = true;
            return;
        }

        if (renderDevice == null) {

            // Without a renderer, the configured device is selected first and the caller waits on
            // the switch. If setCurrentDevice returned early, deviceSwitch is an earlier
            // submission.
            setCurrentDevice(ClingConfig.getCurrentDevice());
            // The switch sets renderDevice on the executor; it is read once the switch is done.
            try {
                if (deviceSwitch != null) {
                    deviceSwitch.get();
                }
            } catch (Exception e) {
                Log.e(TAG, "device switch failed", e);
            }

            if (renderDevice == null) {
                ToastUtils.show(activity.getResources().getString(R.string.please_select_render));
                return;
            }
        }

        Log.d(TAG, "playRadio currentMetaData is " + currentMetaData);

        Log.d(TAG, "dis identity = " + renderDevice.getIdentity());

        if (avTransportService != null) {

            // A running play is stopped before the new URI is sent; otherwise the URI is set
            // directly. Failures at any step are only logged.
            if (playing) {
                //Stop Current Play.
                controlPoint.execute(new Stop(avTransportService) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.e(TAG, "stop failed");
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        //Set AVTransport URI. New Item.
                        controlPoint.execute(new SetAVTransportURI(avTransportService, currentUri, currentMetaData) {

                            @Override
                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                Log.e(TAG, "SetAVTransportURI failed");
                            }

                            @Override
                            public void success(ActionInvocation invocation) {
                                controlPoint.execute(new Play(avTransportService) {
                                    @Override
                                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                        LogUtils.debug(TAG, "play failed ...");
                                    }

                                    @Override
                                    public void success(ActionInvocation invocation) {
                                        playing = true;
                                        paused = false;

                                        sendTransportCommand("pauce");
                                        LogUtils.debug(TAG, "play success ...");
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                //Set AVTransport URI. New Item.
                controlPoint.execute(new SetAVTransportURI(avTransportService, currentUri, currentMetaData) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        Log.e(TAG, "SetAVTransportURI failed");
                    }

                    @Override
                    public void success(ActionInvocation invocation) {

                        controlPoint.execute(new Play(avTransportService) {
                            @Override
                            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                LogUtils.debug(TAG, "play failed ...");
                            }

                            @Override
                            public void success(ActionInvocation invocation) {
                                playing = true;
                                paused = false;

                                sendTransportCommand("pauce");
                                LogUtils.debug(TAG, "play success ...");
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Reopens the advance window 5 s from now. At the last entry (for example 10 entries with
     * index 9), the UI also gets a 0:00 position with the current duration.
     */
    public void scheduleNextReset() {

        if (playQueue.getItemCount() == playQueue.getCurrentIndex() + 1) {
            Bundle bundle = new Bundle();
            bundle.putString("RelTime", "0:00");
            bundle.putString("TrackDuration", currentItem.getItem().getFirstResource().getDuration());
            updatePositionInfo(bundle);
        }

        if (nextGuardTimer == null) {
            nextGuardTimer = new Timer();
        }

        TimerTask resetTimerTask = new TimerTask() {
            @Override
            public void run() {
                canPlayNext = true;
            }
        };
        nextGuardTimer.schedule(resetTimerTask, 5000);
    }

    public void cancelSeekTimer() {

        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    /**
     * Stores the token of the first response element in AppPrefs under the key given here; errors
     * are ignored.
     */
    public void fetchAirableToken() {
        ServiceClient.getInstance().getApiServices()
                .getAccessToken("airable:accessToken", "value")
                .enqueue(new ResponseCallback<>(null, new ResponseListener<List<ApiResponse>>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, List<ApiResponse> response) {
                        AppPrefs.putString("AirableToken", response.get(0).getAirableAccessToken().getAccessToken());
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                    }
                }));
    }

    /**
     * Resumes reporting after stopBackground: in-app playback sends a position, a renderer gets a
     * new query, and the FLAC counter keeps running on its own.
     */
    public void restartPosition() {

        LogUtils.log("restartPosition start.");

        backgroundStopped = false;

        if (isLocal) {
            sendLocalPlayPosition();
        } else {
            if (isFlacOnAvr) {
                return;
            }
            queryPositionInfo();
        }
    }

    /**
     * Schedules refreshAvatarPlayTime(true) 300 ms ahead. That call comes back here before sending
     * its request, so the poll repeats until cancelRefreshTimer, and a radio entry ends the loop
     * at the next round.
     */
    public void runRefreshTimer() {

        if (MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem() != null
                && MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem().getItem().isRadio()) {
            return;
        }

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshAvatarPlayTime(true);
            }
        }, 300);
    }

    /**
     * Persists the current entry's item in the "item-audio" PlaylistStore, where the restore
     * methods read it back. With no current entry nothing is saved.
     */
    public void saveDefaultCurrentItem() {
        Log.d("arya", "artwork::saveFaultCurrentItem");
        if (currentItem == null) {
            LogUtils.log("save default current item failed with currentConItem is null");
            return;
        }
        Log.d("arya", "artwork::saveFaultCurrentItem before setCurrentItemToFile");

        PlaylistStore store = new PlaylistStore(MusicLifeApplication.getAppContext(), "item-audio");
        store.saveCurrentItem(currentItem.getItem());
    }

    /**
     * Prepares the alarm PendingIntent with request code 0. runAlarmTimer uses the same code and
     * replaces it, while stopBackgroundAlarm uses 66.
     */
    public void initAlarm() {
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, DashboardActivity.OnAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Restores the stored item like setDefaultCurrentItemForUpnp, but without the once-only flag,
     * the empty-playlist message or any renderer query.
     */
    public void setDefaultCurrentItem() {
        Log.d("arya", "artwork::setDefaultCurrentItem");
        PlaylistStore store = new PlaylistStore(MusicLifeApplication.getAppContext(), "item-audio");
        Item storedItem = store.loadCurrentItem();
        if (storedItem != null && MusicLifeApplication.getInstance().getMediaServer() != null) {
            setCurrentConItem(new BrowseEntry(storedItem, MusicLifeApplication.getInstance().getMediaServer().getService()), false);
            Message msg = new Message();
            msg.what = 38;
            uiMessenger.getHandler().sendMessage(msg);
        }
    }

    /**
     * Resets the queue index to 0, clears the snapshots, refreshes the UI text and erases the
     * stored item. Playback keeps running; clearAndStop is the variant that also stops.
     */
    public void clearCurrentItems() {
        playQueue.setCurrentIndex(0);
        currentItem = null;
        currentUri = null;
        currentTitle = null;
        currentArtist = null;
        nextItem = null;
        nextArtist = null;
        nextTitle = null;
        nextUri = null;
        nextMetaData = null;
        previousItem = null;
        previousArtist = null;
        previousTitle = null;
        dataType = null;
        setTexts(false);
        clearSavedCurrentItem();
    }

    public void setLastRelTime(int lastRelTime) {
        this.lastRelTime = lastRelTime;
    }

    public String getCurrentArtist() {
        return currentArtist;
    }

    public BrowseEntry getCurrentItem() {
        return currentItem;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public boolean isNeedPlay() {
        return needPlay;
    }

    /**
     * Reads playQueue's next entry; a missing entry or item clears all four next* strings. The
     * entry is returned so that callers can test it.
     */
    public BrowseEntry loadNextItem() {
        nextItem = playQueue.getNextItem();
        if (nextItem == null || nextItem.getItem() == null) {
            nextUri = null;
            nextTitle = null;
            nextArtist = null;
            nextMetaData = null;
        } else {
            if (nextItem.getItem().getFirstResource() != null) {
                nextUri = nextItem.getItem().getFirstResource().getValue();
            }

            nextArtist = nextItem.getItem().getAlbumArtist();
            nextTitle = nextItem.getItem().getTitle();

            try {
                MetaDataBuilder builder = new MetaDataBuilder();
                nextMetaData = builder.build(nextItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return nextItem;
    }

    /**
     * Sends one renderer position query, whose result reaches uiHandler. The query is skipped when
     * stopped, not playing or background-stopped, and exceptions from execute are caught and
     * logged.
     */
    public void queryPositionInfo() {
        if (stopped || !playing || backgroundStopped) {
            return;
        }

        try {
            if (avTransportService != null) {
                upnpService.getControlPoint().execute(new PositionInfoCallback(avTransportService, uiHandler));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the local per-second counter from realTimeSeconds as it stands, after cancelling any
     * pending query and earlier counter so that only one runs.
     */
    public void playFlacOnAvr() {
        String maxTimeStr = currentItem.getItem().getFirstResource().getDuration();
        int maxTimeSec = AppUtils.parseTimeToSeconds(maxTimeStr);

        LogUtils.log("play in avr, and flac file. ");
        Bundle bundle = new Bundle();

        LogUtils.log("maxTimeStr is " + maxTimeStr + " and realTimeStr is " + realTimeSeconds);

        bundle.putString("TrackDuration", maxTimeStr);
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }

        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }

        runPositionInfoForAvr(maxTimeSec, bundle);
    }

    /**
     * Mirror of loadNextItem for the preceding entry.
     */
    public BrowseEntry loadPreviousItem() {
        previousItem = playQueue.getPreviousItem();
        if (previousItem == null || previousItem.getItem() == null) {
            previousTitle = null;
            previousArtist = null;
            previousUri = null;
            previousMetaData = null;
        } else {
            if (previousItem.getItem().getFirstResource() != null) {
                previousUri = previousItem.getItem().getFirstResource().getValue();
            }
            previousArtist = previousItem.getItem().getAlbumArtist();
            previousTitle = previousItem.getItem().getTitle();

            try {
                MetaDataBuilder builder = new MetaDataBuilder();
                previousMetaData = builder.build(previousItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return previousItem;
    }

    /**
     * Asks the renderer's ConnectionManager for protocol info, with uiHandler for the result. A
     * null renderDevice throws inside the try, so nothing is sent and any pending flag stays set.
     */
    public void queryProtocolInfo() {
        try {
            Service cmService = renderDevice.findService(new UDAServiceType("ConnectionManager"));
            if (cmService != null) {
                upnpService.getControlPoint().execute(new ProtocolInfoCallback(cmService, upnpService.getControlPoint(), uiHandler));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Tells the DEVICE_TYPE_SUPPORTED device to play the queue's current index. On success the
     * play state and the poll start, and the progress indicator is hidden. Then, 3 s later, the
     * repeat mode is sent: 25 as repeatAll, anything else as normal.
     */
    public void jumpToAvatarItem() {
        int index = castStartPosition = playQueue.getCurrentIndex();
        String timeParam = JsonRequestFactory.INSTANCE.buildPlayIndexJson(index);
        ServiceClient.getInstance().getApiServices().jumpControl("/player/control", "activate", timeParam)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {
                        onAvatarPlay();

                        showProgress(false);

                        // Updates the bottom player controls.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAvatarPlayMode(playQueue.getRepeatMode() == 25);
                            }
                        }, 3000);

                        LogUtils.debug(TAG, "JUMP TO Avatar Item Sucess");
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug("MediaPlayerControlor ", "Play Failed");
                        showProgress(false);
                    }
                }));
    }

    /**
     * Alarm-driven end check for renderers. STOPPED posts message 7 and closes the advance window
     * for 5 s; any other state sets the alarm again 1 s ahead, so the renderer is polled once a
     * second. For DEVICE_TYPE_LOCAL, case 7 then re-measures and arms the remaining-time timer.
     */
    public void moveToNextFromAlarm() {

        if (avTransportService != null) {

            LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo Enter Alarm ");

            upnpService.getControlPoint().execute(new TransportInfoCallback(avTransportService, TransportInfoCallback.MODE_IDLE, uiHandler) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    super.failure(invocation, operation, defaultMsg);
                    LogUtils.debug(TAG, "onFailed for next");
                }

                @Override
                public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                    super.received(invocation, transportInfo);
                    LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo called ");
                    if (transportInfo != null) {

                        LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo. " + transportInfo.getCurrentTransportState().getValue());
                        if (transportInfo != null && transportInfo.getCurrentTransportState() != null) {
                            LogUtils.debug(TAG, "success to getTransportInfo. " + transportInfo.getCurrentTransportState().getValue());
                            if (transportInfo.getCurrentTransportState().getValue().equals("STOPPED")) {
                                Log.d("arya", "moveToNextFromAlarm::MEDIA_POSITION_PLAY_COMPELET");
                                Log.d("arya", " checking one moveToNextFromAlarm");
                                uiHandler.sendEmptyMessage(7);
                                LogUtils.debug("PLAYNEXT", "PlayPosition Complete Enter");
                                canPlayNext = false;
                                advancePending = true;
                                if (DashboardActivity.appStopped) {
                                    Log.d("arya", "playlist::playNext one");
                                }
                                scheduleNextReset();
                            } else {
                                runAlarmTimer(1000);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Pauses on the active output. Cast and in-app set paused at once, a renderer sets it only
     * after Pause succeeds, and a failed Pause leaves the state unchanged.
     */
    public void pause() {
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
            pauseCastPlay();
            paused = true;

            if (seekTimer != null) {
                seekTimer.cancel();
                seekTimer = null;
            }
            return;
        }

        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            syncAvatarPlayState(true);
        }
        if (isLocal) {
            mediaService.pausePlayback();
            sendTransportCommand("play");
            paused = true;
            if (seekTimer != null) {
                seekTimer.cancel();
                seekTimer = null;
            }
            return;
        }

        if (avTransportService != null) {
            controlPoint.execute(new Pause(avTransportService) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                }

                @Override
                public void success(ActionInvocation invocation) {
                    sendTransportCommand("play");
                    paused = true;
                    // stopped ends the position chain and the cancels below stop the end check, so
                    // nothing advances while paused.
                    stopped = true;
                    cancelUpnpSeekTimer();
                    cancelAlarm();
                    if (seekTimer != null) {
                        seekTimer.cancel();
                        seekTimer = null;
                    }

                    if (positionTimer != null) {
                        positionTimer.cancel();
                        positionTimer = null;
                    }

                    LogUtils.debug(TAG, "pause success ...");
                }
            });
        }
    }

    /**
     * Resumes or starts the current entry; with no current entry nothing happens.
     */
    public void play() {

        if (currentItem == null) {
            return;
        }

        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
            startCastPlay(0L);
            return;
        }

        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            syncAvatarPlayState(false);
            return;
        }

        if (isLocal) {
            LogUtils.log("start to play local.");
            playLocal();
            stopped = false;
            return;
        }

        // playing set means a track is loaded. If the renderer is idle the URI is sent again;
        // otherwise Play resumes it, and a failed resume queries protocol info and sends the URI
        // again. With nothing loaded only queryProtocolInfo runs, so handler case 3, with no
        // pending flag set, would pick setUriAndPlay.
        if (playing) {
            if (avTransportService != null) {
                controlPoint.execute(new TransportInfoCallback(avTransportService, TransportInfoCallback.MODE_PAUSE, uiHandler) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        LogUtils.debug(TAG, "play failed ..." + currentUri);
                        setUriAndPlay();
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        TransportInfo transportInfo = new TransportInfo(invocation.getOutputMap());
                        if (transportInfo.getCurrentTransportState() != null) {
                            LogUtils.debug(TAG, "success to getTransportInfo for play. " + transportInfo.getCurrentTransportState().getValue());
                            if (transportInfo.getCurrentTransportState().getValue().equals("STOPPED") || transportInfo.getCurrentTransportState().getValue().equals("NO MEDIA PRESENT")) {
                                setUriAndPlay();
                            } else {
                                controlPoint.execute(new Play(avTransportService) {

                                    @Override
                                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                                        LogUtils.debug(TAG, "play failed ..." + currentUri);
                                        queryProtocolInfo();
                                        setUriAndPlay();
                                    }

                                    @Override
                                    public void success(ActionInvocation invocation) {
                                        playing = true;
                                        paused = false;
                                        stopped = false;
                                        checkPositionInfo();

                                        sendTransportCommand("pauce");
                                        LogUtils.debug(TAG, "play success ..." + currentUri);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            queryProtocolInfo();
        }
    }

    /**
     * Without a session the start waits: castPendingStart and castStartPosition are set, the route
     * is selected, and sessionStarted later loads the queue. With a session the cast queue skips
     * by the given action at once.
     */
    private void playToCast(final int type) {
        Log.d(TAG, " playToCast. ");
        if (castManager == null) {
            castManager = new CastControllerImpl();
            castManager.init(MusicLifeApplication.getAppContext());
        }

        if (castPlayer == null) {
            castPlayer = new CastPlayerImpl();
            castPlayer.attach(activity, MusicLifeApplication.getAppContext());
        }

        castManager.setRouteListener(castRouteListener);
        castManager.discover(castRouteListener);

        castManager.setPlaylistListener(castSessionListener);
        if (castManager.hasNoSession()) {
            castPendingStart = true;
            castStartPosition = playQueue.getCurrentIndex();
            castManager.selectRoute(ClingConfig.getCurrentRouteInfo());
            castManager.sendCastIntent();
        } else {
            castPlayer.skipQueue(type);
            sendTransportCommand("pauce");
            paused = false;
            playing = true;
        }

        castPlayer.setPositionListener(castPlayListener);

        new Thread(new Runnable() {

            @Override
            public void run() {
                sendTransportCommand("pauce");
                Log.d(TAG, " playToCast enter. ");
            }
        }).start();
    }

    /**
     * Selecting the index that is already current does nothing, even when needPlay is true.
     */
    public void setCurrentItemIfChanged(int position, boolean needPlay) {
        if (position == playQueue.getCurrentIndex()) {
            return;
        }
        setCurrentConItemAt(position, needPlay);
    }

    /**
     * Clears the device playlist with plid 0; success stops the play-time poll.
     */
    public void clearAvatarPlaylist() {
        JsonObject clearObj = new JsonObject();
        clearObj.addProperty("plid", 0);
        String uploadData = JsonRequestFactory.INSTANCE.urlEncode(clearObj.toString());

        ServiceClient.getInstance().getApiServices()
                .clearPlaylist("playlists:pl/clear", "activate", uploadData)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {
                        cancelRefreshTimer();
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug(TAG, "Clear Failed");
                    }
                }));
    }

    /**
     * Does the same as clearCurrentItems and then calls stop().
     */
    public void clearAndStop() {
        playQueue.setCurrentIndex(0);
        currentItem = null;
        currentUri = null;
        currentTitle = null;
        currentArtist = null;
        nextItem = null;
        nextArtist = null;
        nextTitle = null;
        nextUri = null;
        nextMetaData = null;
        previousItem = null;
        previousArtist = null;
        previousTitle = null;
        dataType = null;
        setTexts(false);
        clearSavedCurrentItem();
        stop();
    }

    /**
     * A time that formatSecondsShort rejects with null is ignored. In-app playback seeks in
     * seconds. A renderer gets a Seek and, 2 s later, a fresh remaining-time measurement; with a
     * null renderDevice the Seek throws inside the try and is logged.
     */
    public void seekTo(int intTime) {

        if (AppUtils.formatSecondsShort(intTime) == null) {
            return;
        }

        if (isLocal) {
            mediaService.seekToSeconds(intTime);
        } else if (isFlacOnAvr) {
            // FLAC on that model is not seeked, because its position is counted locally.
            LogUtils.log("AVR is playing flac files.");
            return;
        } else {
            try {
                String relativeTimePosition = AppUtils.formatSecondsHms(intTime);
                Device dis = renderDevice;
                LogUtils.debug("control action", "seekBarPosition");
                Service avs = dis.findService(new UDAServiceType("AVTransport"));
                if (avs != null) {
                    upnpService.getControlPoint().execute(new SeekPositionCallback(avs, relativeTimePosition));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUpnpSeekTimer();
                        }
                    }, 2000);
                } else {
                    LogUtils.debug("null", "null");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acts only while the device type is cast.
     */
    public void startCastPlayAt(int intTime) {
        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
            startCastPlay(intTime);
            LogUtils.log(" startCastPlay, and paramTime is " + intTime);
        }
    }

    /**
     * Reads the device's queue with the listed fields and the "0" and "500" arguments. An empty,
     * row-less or missing answer clears the local playlist and sends message 65; errors are
     * ignored.
     */
    public void checkAvatarQueue() {
        ServiceClient.getInstance().getApiServices()
                .getPlaylistItems("playlists:pq/getitems", "title,icon,id,mediaData,path", "0", "500")
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ApiResponse>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ApiResponse response) {

                        if (response == null || response.getRows() == null || response.getRows().size() == 0) {
                            MusicLifeApplication.getInstance().getPlaylistManager().clearPlaylist();
                            notifyEmptyPlaylist();
                        }
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                    }
                }));
    }

    /**
     * Same as setCurrentConItemAt, except that needPlay false leaves the output running. The queue
     * index moves before the entry is read, so a missing entry still changes it.
     */
    public void setCurrentConItemForUpnp(int position, boolean needPlay) {

        LogUtils.log("setCurrentConItem position is : " + position);
        playQueue.setCurrentIndex(position);

        currentItem = playQueue.getItemAt(position);
        if (currentItem == null) {
            LogUtils.log("currentConItem is null with position: " + position);
            return;
        }
        LogUtils.log("currentConItem is null with position: " + currentItem.getItem().getTitle());
        isRadio = currentItem.getItem().isRadio();
        if (currentItem.getItem() != null && currentItem.getItem().getFirstResource() != null) {
            currentUri = currentItem.getItem().getFirstResource().getValue();
            currentTitle = currentItem.getItem().getTitle();
            currentArtist = currentItem.getItem().getAlbumArtist();
            try {
                MetaDataBuilder builder = new MetaDataBuilder();
                currentMetaData = builder.build(currentItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            isRadio = currentItem.getItem().isRadio();
            loadNextItem();
            loadPreviousItem();
            Log.d("arya", "artwork::Artist::setCurrentConItemForUpnp currentArtist =" + currentArtist);

            setTexts(true);

            if (needPlay) {
                if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                    playAvatarItem();
                } else {
                    playNewItem();
                }
                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
            }
        }

        saveDefaultCurrentItem();
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
    }

    /**
     * Switches output to a UPnP device. Null drops the device and stops playback unless in init,
     * and the same device does nothing. Otherwise the old output is stopped, any cast route is
     * dropped and the new device is applied on the executor.
     */
    public void setCurrentDevice(final Device dev) {
        LogUtils.log("setCurrentDevice enter. " + isPlaying() + " isInit " + isInit);

        if (dev == null) {
            renderDevice = null;
            if (playing && !isInit) {
                stop();
            }
            return;
        }

        if (AppUtils.isSameDevice(renderDevice, dev)) {
            return;
        }

        // The stop method follows AppUtils.getDeviceType(). LOCAL stops the renderer (stopPlayback
        // under MEDIA or LOCAL, stopUpnp under CAST or SUPPORTED), CAST uses stopCastPlay,
        // SUPPORTED uses stopAvatar and anything else uses stopLocal. Outer types other than these
        // four stop nothing.
        if (playing && !isInit) {
            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA) {
                if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                    playing = false;
                    stopPlayback();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                    stopCastPlay();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    stopAvatar();
                } else {
                    stopLocal();
                }
            } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                    switchingToLocal = true;
                    stopPlayback();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                    stopCastPlay();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    stopAvatar();
                } else {
                    playing = false;
                    stopLocal();
                }
            } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                    stopUpnp();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                    stopCastPlay();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    stopAvatar();
                } else {
                    stopLocal();
                }
            } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                    stopUpnp();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                    stopCastPlay();
                } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    stopAvatar();
                } else {
                    stopLocal();
                }
            }
        }

        if (routeInfo != null) {
            routeInfo = null;
        }

        // Switch Stop to start.
        deviceSwitch = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (renderDevice != null) {
                    boolean isLocalDevice = renderDevice instanceof LocalDevice;
                }

                // Runs off the caller's thread: renderDevice, isLocal, the saved type,
                // avTransportService and isAvr390 change here, and message 41 with the display
                // name tells the UI. Callers that need the new device must wait on deviceSwitch.
                renderDevice = dev;
                if (renderDevice != null) {
                    if (renderDevice.getType().getType().equalsIgnoreCase(mediaDeviceType)) {
                        isLocal = true;
                        AppUtils.saveDeviceType(ClingConfig.DEVICE_TYPE_MEDIA);
                    } else {
                        isLocal = false;
                        // Renderers of any other type are classed by model name: supported models
                        // become DEVICE_TYPE_SUPPORTED and others DEVICE_TYPE_LOCAL.
                        if (ClingConfig.isSupportedModel(renderDevice.getDetails().getModelDetails().getModelName())) {
                            AppUtils.saveDeviceType(ClingConfig.DEVICE_TYPE_SUPPORTED);
                        } else {
                            AppUtils.saveDeviceType(ClingConfig.DEVICE_TYPE_LOCAL);
                        }
                    }
                    avTransportService = renderDevice.findService(new UDAServiceType("AVTransport"));

                    //Notify UI.
                    Message m = new Message();
                    m.what = 41;
                    Bundle bundle = new Bundle();
                    bundle.putString("renderName", AppUtils.getDeviceDisplayName(renderDevice));
                    m.setData(bundle);
                    uiMessenger.getHandler().sendMessage(m);

                    if (renderDevice.getDetails() != null && renderDevice.getDetails().getModelDetails() != null &&
                            renderDevice.getDetails().getModelDetails().getModelNumber() != null) {
                        isAvr390 = renderDevice.getDetails().getModelDetails().getModelNumber().contains("AVR390");
                    }
                }

                boolean isLocalDevice = renderDevice instanceof LocalDevice;
            }
        });
    }

    /**
     * Chooses the position source. A FLAC subtype on the model flagged by isAvr390 starts the
     * local counter; anything else resets the counter and queries the renderer.
     */
    public void checkPositionInfo() {

        LogUtils.log("checkPositionInfo start.");

        if (currentItem != null && currentItem.getItem() != null && currentItem.getItem().getFirstResource() != null &&
                currentItem.getItem().getFirstResource().getProtocolInfo() != null &&
                currentItem.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType() != null) {
            String mimeType = currentItem.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().getSubtype();
            if (mimeType != null && mimeType.contains("flac") && isAvr390) {
                isFlacOnAvr = true;
                playFlacOnAvr();
                return;
            }
        }

        isFlacOnAvr = false;
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
            realTimeSeconds = 0;
        }
        queryPositionInfo();
    }

    public void notifyEmptyPlaylist() {
        Message m = new Message();
        m.what = 65;
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Sets an exact wake-up alarm intTime ms ahead (0 becomes 50) with request code 66 and extra
     * id 66. The old alarm is cancelled first, and below Android M no new one is set. Radio
     * entries get no alarm.
     */
    public void stopBackgroundAlarm(int intTime) {
        if (MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem() != null
                && MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem().getItem().isRadio()) {
            return;
        }

        if (intTime == 0) {
            intTime = 50;
        }

        if (alarmManager != null) {
            alarmIntent.cancel();
            alarmManager.cancel(alarmIntent);
            alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, DashboardActivity.OnAlarmReceiver.class);
            intent.putExtra("id", 66);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmIntent = PendingIntent.getBroadcast(activity, 66, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + intTime, alarmIntent);
            }
        }

        LogUtils.debug("MediaPlayerControlor StopBackground", Calendar.getInstance().getTimeInMillis() + " Real " + intTime);
    }

    public void setNotifyView(NotifyView notifyView) {
        uiMessenger = notifyView;
    }

    public void setUpnpService(AndroidUpnpService androidUpnpService) {
        upnpService = androidUpnpService;
    }

    /**
     * Switches output to a cast route. The current output is stopped according to the saved type,
     * with any unknown type handled as cast. Then the UPnP device is dropped, the type is saved as
     * cast and message 41 shows the route name. A null route is ignored.
     */
    public void setCurrentRouteInfo(MediaRouter.RouteInfo routeInfo) {

        if (routeInfo == null) {
            return;
        }

        if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA) {
            stopLocal();
        } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
            stopUpnp();
        } else if (AppUtils.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            stopAvatar();
        } else {
            stopCastPlay();
        }

        this.routeInfo = routeInfo;
        this.renderDevice = null;

        AppUtils.saveDeviceType(ClingConfig.DEVICE_TYPE_CAST);

        Message m = new Message();
        m.what = 41;
        Bundle bundle = new Bundle();
        bundle.putString("renderName", this.routeInfo.getName());
        m.setData(bundle);
        uiMessenger.getHandler().sendMessage(m);

        LogUtils.log("setCurrentRouteInfo enter. currentRouteInfo.getName() is " + this.routeInfo.getName());
    }

    /**
     * Saving null erases the stored item.
     */
    public void clearSavedCurrentItem() {
        PlaylistStore store = new PlaylistStore(MusicLifeApplication.getAppContext(), "item-audio");
        store.saveCurrentItem(null);
    }

    /**
     * On a new thread, sends queue entries from startIndex onward to the cast queue or, for
     * DEVICE_TYPE_SUPPORTED, through queueTrack with mode 2. The queue size is read again on each
     * pass.
     */
    public void queueItemsFrom(final int startIndex) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
                    for (int i = startIndex; i < playQueue.getItems().size(); i++) {
                        addItemToCast(playQueue.getItemAt(i), i);
                    }
                } else if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                    for (int i = startIndex; i < playQueue.getItems().size(); i++) {
                        queueTrack(playQueue.getItemAt(i), 2);
                    }
                }
            }
        }).start();
    }

    /**
     * Reads player data and lets PauseOrResumeCallback act on it with the pause flag.
     */
    private void syncAvatarPlayState(boolean pause) {

        ServiceClient.getInstance().getApiServices()
                .getPlayerData("/player/data", "value")
                .enqueue(new ResponseCallback<>(null, new PauseOrResumeCallback(this, pause)));
    }

    /**
     * Message 8 with current and next titles, queue index, data type and radio flag.
     * sourcePlatform comes from the RefID of playQueue's current entry when that is present.
     */
    private void setTexts(boolean needPlay) {

        LogUtils.log("Start to set texts." + currentTitle);
        Log.d("arya", "Artist::setTexts with parameter currentArtist =" + currentArtist);
        Message m = new Message();
        m.what = 8;
        Bundle b = new Bundle();
        b.putString("currentTitle", currentTitle);
        b.putString("currentArtist", currentArtist);
        b.putString("nextTitle", nextTitle);
        b.putInt("position", playQueue.getCurrentIndex());
        b.putBoolean("needPlay", true);
        b.putString("dataType", dataType);
        b.putString("arableFolder", "Deezer");
        b.putBoolean("isRadio", isRadio);

        if (playQueue.getCurrentItem() != null && playQueue.getCurrentItem().getItem() != null &&
                playQueue.getCurrentItem().getItem().getRefID() != null) {
            b.putString("sourcePlatform", playQueue.getCurrentItem().getItem().getRefID());
        }
        m.setData(b);
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Arms the alarm-based end check. Radio gets none, 0 becomes 50 ms, and the remaining-time
     * timer is cancelled because the alarm takes its place. The alarm is set with setAlarmClock at
     * now plus time, for example 1000 ms after the call.
     */
    public void runAlarmTimer(int time) {
        if (MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem() != null
                && MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem().getItem().isRadio()) {
            return;
        }

        if (time == 0) {
            time = 50;
        }

        if (upnpSeekTimer != null) {
            upnpSeekTimer.cancel();
            upnpSeekTimer = null;
        }

        if (alarmManager != null) {
            alarmIntent.cancel();
            alarmManager.cancel(alarmIntent);
            alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, DashboardActivity.OnAlarmReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(Calendar.getInstance().getTimeInMillis() + time, alarmIntent);
            alarmManager.setAlarmClock(info, alarmIntent);
        }

        LogUtils.debug("MediaPlayerControlor ElapsedTime", Calendar.getInstance().getTimeInMillis() + " Real " + time);
        upnpSeekTimer = new Timer();
        LogUtils.debug("MediaPlayerControlor ", "success to getTransportInfo received " + time);
    }

    /**
     * Ends the GENA subscription callback and cancels its timer.
     */
    public void endSubscription(Device dis) {
        LogUtils.log("getSubscriptionCallback start.");

        if (subscriptionCallback != null) {
            subscriptionCallback.end();
        }

        if (subscriptionTimer != null) {
            subscriptionTimer.cancel();
            subscriptionTimer = null;
        }
    }

    /**
     * Like startCastQueue, but it always sends the cast intent and leaves the start to
     * castPlayer.loadQueue and sessionStarted.
     */
    public void playListToCast(final List<BrowseEntry> browseEntries) {
        Log.d(TAG, " playToCast. ");
        if (castManager == null) {
            castManager = new CastControllerImpl();
            castManager.init(MusicLifeApplication.getAppContext());
        }

        if (castPlayer == null) {
            castPlayer = new CastPlayerImpl();
            castPlayer.attach(activity, MusicLifeApplication.getAppContext());
        }

        castManager.setRouteListener(castRouteListener);
        castManager.discover(castRouteListener);
        castManager.startListening();
        castManager.setPlaylistListener(castSessionListener);
        castManager.sendCastIntent();
        castPlayer.setPositionListener(castPlayListener);
        castPlayer.setCurrentIndex(castStartPosition = playQueue.getCurrentIndex());
        castPlayer.queue.clear();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each entry becomes one playMedia call carrying its list position, and entries
                // without a resource value are skipped. An empty list adds nothing and never sets
                // castPendingStart.
                for (int i = 0; i < browseEntries.size(); i++) {
                    long index = i;
                    BrowseEntry entry = browseEntries.get(i);

                    String mimeType = entry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
                    String genre = entry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().getSubtype();
                    String mediaUrn = entry.getItem().getId();
                    String customData = entry.getItem().getAlbumArtist();
                    String subtitle = entry.getItem().getFirstPropertyValue(DIDLObject.Property.DC.LANGUAGE.class);
                    String studio = entry.getItem().getTitle();
                    String title = entry.getItem().getTitle();
                    int duration = AppUtils.parseTimeToSeconds(entry.getItem().getFirstResource().getDuration());
                    String imageUrl = entry.getItem().getFirstResource().getValue();
                    String contentUrl = entry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
                    String image1 = entry.getItem().getAlbum_art();
                    String image2 = entry.getItem().getAlbum_art();

                    sendTransportCommand("pauce");
                    if (imageUrl != null) {
                        castPlayer.playMedia(index, mimeType, genre, mediaUrn, customData, subtitle, studio, "", title, duration, imageUrl, contentUrl, image1, image2, true);
                    }
                    Log.d(TAG, " playToCast enter. ");

                    // At the last index the UI thread loads the queue if a session already exists;
                    // otherwise castPendingStart stays set for sessionStarted.
                    if (i == browseEntries.size() - 1) {
                        castPendingStart = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!castManager.hasNoSession() && castPendingStart) {
                                    castPlayer.loadQueue();
                                    castPendingStart = false;
                                }
                            }
                        });
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Replaces the matching queue entry and selects the item without moving the queue index. With
     * needPlay, device type 3 plays through the remote player and types 0 and 1 through
     * playNewItem; cast does nothing here.
     */
    public void setCurrentConItem(BrowseEntry item, boolean needPlay) {
        if (item == null) {
            LogUtils.log("contentItem is null");
            return;
        }
        LogUtils.log("setCurrentConItem: " + item.toString() + " Need play: " + needPlay);

        // The queue's matching entry is replaced with the given one before it becomes current; the
        // queue index does not move.
        playQueue.replaceMatchingItem(item);

        currentItem = item;

        if (item != null && item.getItem() != null) {
            isRadio = item.getItem().isRadio();
            // A missing first resource keeps the previous currentUri.
            if (currentItem.getItem().getFirstResource() != null) {
                currentUri = currentItem.getItem().getFirstResource().getValue();
            }
            currentTitle = currentItem.getItem().getTitle();
            currentArtist = currentItem.getItem().getAlbumArtist();
            Log.d("arya", "Artist::artwork::setCurrentConItem two currentArtist =" + currentArtist);
            Log.d("arya", "Artist::artwork::setCurrentConItem one currentArtist  getArtist()=" + currentItem.getItem().getArtist());

            if (currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class) != null) {
                dataType = currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue();
            }

            try {
                currentItem.getItem().getFirstResource().getDuration();
                MetaDataBuilder builder = new MetaDataBuilder();
                currentMetaData = builder.build(currentItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            isRadio = item.getItem().isRadio();
            loadNextItem();
            loadPreviousItem();

            setTexts(needPlay);

            // Playback starts only with needPlay: DEVICE_TYPE_SUPPORTED through playAvatarItem,
            // cast not at all, and other types through playNewItem. The entry is saved either way.
            if (ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_CAST && needPlay && ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED) {
                playNewItem();
            } else if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType() && needPlay) {
                playAvatarItem();
            }
            saveDefaultCurrentItem();
            LogUtils.log("setCurrentConItem end");
            return;
        }
        LogUtils.log("currentConItem is null with position: ");
    }

    /**
     * Sends intTime through buildSeekTimeJson to the DEVICE_TYPE_SUPPORTED device; the outcome is
     * only logged.
     */
    public void seekAvatarTo(int intTime) {
        String timeParam = JsonRequestFactory.INSTANCE.buildSeekTimeJson(intTime);
        ServiceClient.getInstance().getApiServices()
                .seekControl("/player/control", "activate", timeParam)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {
                        LogUtils.debug(TAG, "Seek To Sucess");
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug(TAG, "Seek To Failed");
                    }
                }));
    }

    /**
     * Remaining-time end check for renderers. Radio gets none, 0 becomes 50 ms, and any earlier
     * timer is replaced. When it fires, transport state is read: STOPPED closes the advance window
     * and calls mediaService.playNext, and anything else checks again 1000 ms later.
     */
    public void runUpnpSeekTimer(int time) {

        if (MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem() != null
                && MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem().getItem().isRadio()) {
            return;
        }

        if (time == 0) {
            time = 50;
        }

        if (upnpSeekTimer != null) {
            upnpSeekTimer.cancel();
            upnpSeekTimer = null;
        }
        upnpSeekTimer = new Timer();
        LogUtils.debug("MediaPlayerControlor ", "success to getTransportInfo received " + time);
        upnpSeekTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo Scheduled ");
                if (avTransportService != null) {
                    LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo Enter ");
                    upnpService.getControlPoint().execute(new TransportInfoCallback(avTransportService, TransportInfoCallback.MODE_IDLE, uiHandler) {

                        @Override
                        public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                            super.received(invocation, transportInfo);
                            LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo called ");
                            if (transportInfo != null) {
                                LogUtils.log("MediaPlayerControlorsuccess to getTransportInfo. " + transportInfo.getCurrentTransportState().getValue());
                                if (transportInfo != null && transportInfo.getCurrentTransportState() != null) {
                                    LogUtils.debug("MediaPlayerControlor", "success to getTransportInfo. " + transportInfo.getCurrentTransportState().getValue());
                                    if (transportInfo.getCurrentTransportState().getValue().equals("STOPPED")) {

                                        Log.d("arya", "checking  runUpnpSeekTimer");

                                        LogUtils.debug("PLAYNEXT", "PlayPosition Complete Enter");
                                        canPlayNext = false;
                                        advancePending = true;
                                        Log.d("arya", "upnpSeekTimer::before mMediaPlayerService.playNext()");
                                        mediaService.playNext();
                                        scheduleNextReset();
                                    } else {
                                        runUpnpSeekTimer(1000);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }, time);

        LogUtils.debug("MediaPlayerControlor ElapsedTime", Calendar.getInstance().getTimeInMillis() + " Real " + time);
    }

    /**
     * Delegates to setCurrentConItem only when a current entry already exists; with none, the call
     * does nothing.
     */
    public void setCurrentConItemByCompareCurrentIndex(BrowseEntry item, boolean needPlay) {
        LogUtils.log("setCurrentConItemByCompareCurrentIndex enter.");
        if (item != null && currentItem != null) {
            setCurrentConItem(item, needPlay);
        }
    }

    /**
     * Selects the entry at pos. The index moves first, and a missing entry returns without saving.
     * With needPlay the entry plays; without it, renderer and in-app outputs are stopped, while
     * cast and DEVICE_TYPE_SUPPORTED keep running.
     */
    public void setCurrentConItemAt(int pos, boolean needPlay) {

        LogUtils.log("setCurrentConItem position is : " + pos);
        playQueue.setCurrentIndex(pos);

        currentItem = playQueue.getItemAt(pos);
        if (currentItem == null) {
            LogUtils.log("currentConItem is null with position: " + pos);
            return;
        }
        LogUtils.log("currentConItem is null with position: " + currentItem.getItem().getTitle());
        isRadio = currentItem.getItem().isRadio();
        if (currentItem.getItem() != null && currentItem.getItem().getFirstResource() != null) {
            currentUri = currentItem.getItem().getFirstResource().getValue();
            currentTitle = currentItem.getItem().getTitle();
            currentArtist = currentItem.getItem().getAlbumArtist();
            Log.d("arya", "artwork::Artist::setCurrentConItem currentArtist =" + currentArtist);
            try {
                MetaDataBuilder builder = new MetaDataBuilder();
                currentMetaData = builder.build(currentItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            isRadio = currentItem.getItem().isRadio();
            loadNextItem();
            loadPreviousItem();

            Log.d("arya", "artwork::setCurrentConItem two");

            setTexts(true);

            if (needPlay) {
                if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                    playAvatarItem();
                } else {
                    playNewItem();
                }
                mediaService.showPlaybackNotification(MusicLifeApplication.getAppContext(), currentArtist, currentTitle);
            } else if (ClingConfig.DEVICE_TYPE_CAST != ClingConfig.getDeviceType() && ClingConfig.DEVICE_TYPE_SUPPORTED != ClingConfig.getDeviceType()) {
                stop();
            }
        }

        // Saved even when the entry has no first resource and the snapshot strings kept their old
        // values.
        saveDefaultCurrentItem();
    }

    /**
     * Called when the app ends: cancels the alarm and every timer and stops the executor.
     */
    public void release() {
        cancelAlarm();
        cancelSeekTimer();
        cancelUpnpSeekTimer();
        cancelRefreshTimer();
        cancelAppQuitTimer();
        // After shutdown the executor rejects any later device switch.
        executor.shutdown();
    }

    public void cancelUpnpSeekTimer() {
        LogUtils.log("MediaPlayerControlor cancelr time");
        if (upnpSeekTimer != null) {
            upnpSeekTimer.cancel();
            upnpSeekTimer = null;
        }
    }

    /**
     * Sends the play mode setting, repeatAll or normal; the outcome is only logged.
     */
    public void setAvatarPlayMode(final boolean isRepeatAll) {

        JsonObject obj = new JsonObject();
        obj.addProperty("playerPlayMode", isRepeatAll ? "repeatAll" : "normal");
        obj.addProperty("type", "playerPlayMode");

        final String uploadData = JsonRequestFactory.INSTANCE.urlEncode(obj.toString());

        ServiceClient.getInstance().getApiServices()
                .setPlayMode("settings:/mediaPlayer/playMode", "value", uploadData)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ApiResponse>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ApiResponse response) {
                        LogUtils.debug("MediaPlayerControlor", "Avatar Mode change Sucess");
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug("MediaPlayerControlor", "Mode Change Failed");
                    }
                }));
    }

    /**
     * Selects a radio entry without moving the queue index or reloading next and previous, sets
     * the queue's source type to 35 and sends the short title message. With needPlay,
     * DEVICE_TYPE_SUPPORTED gets the whole playlist from the playlist manager, and other outputs
     * use playRadio.
     */
    public void setCurrentConItemForRadio(final BrowseEntry item, boolean needPlay, boolean needSetDefault) {

        currentItem = item;
        playQueue.replaceMatchingItem(item);
        if (currentItem != null && currentItem.getItem() != null) {

            isRadio = item.getItem().isRadio();
            playQueue.setSourceType(35);

            if (currentItem.getItem().getFirstResource() != null) {
                currentUri = currentItem.getItem().getFirstResource().getValue();
            }
            currentTitle = currentItem.getItem().getTitle();
            currentArtist = currentItem.getItem().getAlbumArtist();
            Log.d("arya", "Artist::artwork::setCurrentConItem one currentArtist =" + currentArtist);
            Log.d("arya", "Artist::artwork::setCurrentConItem one currentArtist  getArtist()=" + currentItem.getItem().getArtist());

            if (currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class) != null) {
                dataType = currentItem.getItem().getFirstPropertyValue(DIDLObject.Property.SEC.TYPE.class).getValue();
            }

            try {
                MetaDataBuilder builder = new MetaDataBuilder();
                currentMetaData = builder.build(currentItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            sendTitleInfo();

            if (needPlay) {
                if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                    playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
                } else {
                    playRadio();
                }
            }

            saveDefaultCurrentItem();
            return;
        }
        LogUtils.log("currentConItem is null with position: ");
    }

    /**
     * Posts message 18 carrying the string. Throughout this class "pauce" follows a start or
     * resume and "play" follows a stop or pause, and stopCastPlay sends "stop" before "play".
     */
    void sendTransportCommand(String action) {
        Message m = new Message();
        m.what = 18;
        m.obj = action;
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Selects position only if another entry follows it: with 5 entries, position 3 plays (5 > 4)
     * and position 4 stops. With repeat mode 32, the first entry is then selected without playing.
     */
    public void playNextOrStop(int position, boolean needPlay) {
        if (playQueue.getItems() != null && playQueue.getItemCount() > position + 1) {
            setCurrentConItemAt(position, needPlay);
            return;
        }
        stop();
        if (playQueue.getRepeatMode() == 32) {
            setCurrentConItemAt(0, false);
        }
    }

    /**
     * Queries transport state in the given mode, with the result going to uiHandler. A missing
     * service or a thrown exception means nothing is sent.
     */
    public void queryTransportInfo(int type) {
        try {
            if (avTransportService != null) {
                upnpService.getControlPoint().execute(new TransportInfoCallback(avTransportService, type, uiHandler));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no session, the stored route is selected and the whole queue is sent from the current
     * index. With a session the player seeks to position and local state becomes playing. Without
     * castManager nothing happens.
     */
    private void startCastPlay(long position) {
        Log.d(TAG, " startCastPlay start. position is  " + position);

        if (castManager != null) {
            if (castManager.hasNoSession()) {
                castManager.selectRoute(routeInfo);
                castStartPosition = playQueue.getCurrentIndex();
                startCastQueue(playQueue.getItems());
            } else {
                castPlayer.setPositionListener(castPlayListener);
                castPlayer.seekTo(position);
                sendTransportCommand("pauce");
                paused = false;
                playing = true;
            }
        }
    }

    /**
     * Tracks repeats before lastRelTime is updated: with lastRelTime 42, a report of 0:42 raises
     * sameTimeCount, while 0:43 resets it and releases a pending pause. In-app playback skips the
     * count. The bundle is then sent unchanged as message 17.
     */
    private void updatePositionInfo(Bundle bundle) {
        if (!isLocal) {
            if (lastRelTime > 0 && lastRelTime == AppUtils.parseTimeToSeconds(bundle.getString("RelTime"))) {
                sameTimeCount += 1;
            } else {
                sameTimeCount = 0;

                if (pendingPause) {
                    sendTransportCommand("pauce");
                    pendingPause = false;
                    paused = false;
                }
            }
        }

        setLastRelTime(AppUtils.parseTimeToSeconds(bundle.getString("RelTime")));

        Message m = new Message();
        m.what = 17;
        m.setData(bundle);
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Rebuilds the cast queue from the given entries on a new thread and starts it at the queue's
     * current index once a session exists. The cast intent is sent only when there is no session.
     */
    public void startCastQueue(final List<BrowseEntry> browseEntries) {

        Log.d(TAG, " playToCast. ");
        if (castManager == null) {
            castManager = new CastControllerImpl();
            castManager.init(MusicLifeApplication.getAppContext());
        }

        if (castPlayer == null) {
            castPlayer = new CastPlayerImpl();
            castPlayer.attach(activity, MusicLifeApplication.getAppContext());
        }

        castManager.setRouteListener(castRouteListener);
        castManager.discover(castRouteListener);
        castManager.startListening();
        castManager.setPlaylistListener(castSessionListener);

        if (castManager.hasNoSession()) {
            castManager.selectRoute(ClingConfig.getCurrentRouteInfo());
            castManager.sendCastIntent();
        }

        castStartPosition = playQueue.getCurrentIndex();
        castPlayer.setPositionListener(castPlayListener);
        castPlayer.queue.clear();

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < browseEntries.size(); i++) {
                    long index = i;
                    BrowseEntry entry = browseEntries.get(i);

                    if (entry != null) {
                        String mimeType = entry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
                        String genre = entry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().getSubtype();
                        String mediaUrn = entry.getItem().getId();
                        String customData = entry.getItem().getAlbumArtist();
                        String subtitle = entry.getItem().getFirstPropertyValue(DIDLObject.Property.DC.LANGUAGE.class);
                        String studio = entry.getItem().getTitle();
                        String title = entry.getItem().getTitle();
                        int duration = AppUtils.parseTimeToSeconds(entry.getItem().getFirstResource().getDuration());
                        String imageUrl = entry.getItem().getFirstResource().getValue();
                        String contentUrl = entry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
                        String image1 = entry.getItem().getAlbum_art();
                        String image2 = entry.getItem().getAlbum_art();

                        sendTransportCommand("pauce");
                        // Entries whose first resource has no value are skipped, but index still
                        // counts them.
                        if (imageUrl != null) {
                            castPlayer.playMedia(index, mimeType, genre, mediaUrn, customData, subtitle, studio, "", title, duration, imageUrl, contentUrl, image1, image2, true);
                        }
                        Log.d(TAG, " playToCast enter. ");
                    } else {
                        browseEntries.remove(i);
                    }

                    // At the last index, the UI thread loads the queue at castStartPosition and
                    // plays if a session exists. Without a session, castPendingStart waits for
                    // sessionStarted, which does the same.
                    if (i == browseEntries.size() - 1) {
                        castPendingStart = true;
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!castManager.hasNoSession() && castPendingStart) {
                                            castPlayer.loadQueueAt(castStartPosition);
                                            castStartPosition = 0;
                                            castPendingStart = false;
                                            castPlayer.play();
                                        }
                                    }
                                }
                        );
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * One tick of the local counter: increment, show, and schedule the next check 1 s later. With
     * maxTime 3 and a count starting at 0, it shows 1, 2 and 3, then sends message 7 and resets to
     * 0. A maxTime of 0 stops after one tick without a message.
     */
    private void runPositionInfoForAvr(final int maxTime, final Bundle bundle) {
        Log.d("arya", "runPositionInfoForAVR");
        String relativeTimePositionShort = AppUtils.formatSecondsShort(++realTimeSeconds);

        // Each tick creates a new daemon Timer and stores it here, so cancelling positionTimer
        // cancels the latest tick.
        positionTimer = new Timer(true);
        bundle.putString("RelTime", relativeTimePositionShort);
        TimerTask positionTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (maxTime > realTimeSeconds) {
                    runPositionInfoForAvr(maxTime, bundle);
                } else if (maxTime > 0 && (maxTime == realTimeSeconds || maxTime < realTimeSeconds)) {
                    Message m = new Message();
                    LogUtils.debug("PLAYNEXT", "PlayPosition Complete From positionInfoAvr Query");
                    m.what = 7;
                    uiHandler.sendMessage(m);

                    realTimeSeconds = 0;
                    positionTimer.cancel();
                    positionTimer = null;
                }
            }
        };

        positionTimer.schedule(positionTimerTask, 1000);
        updatePositionInfo(bundle);
    }

    /**
     * Subscribes to the renderer's AVTransport events with a requested duration of 300 s, ending
     * any earlier callback first. Events record their sequence and duration, and a failed
     * subscription triggers queryProtocolInfo. Exceptions, such as those from a null device, are
     * logged.
     */
    public void startSubscription(Device dis) {
        LogUtils.log("getSubscriptionCallback start.");

        subscriptionSequence = 0L;
        try {
            Service service = dis.findService(new UDAServiceType("AVTransport"));
            if (service != null) {
                GENASubscription sub = new GENASubscription(service) {
                    @Override
                    public void established() {
                        LogUtils.log("GENASubscription established ");
                    }

                    @Override
                    public void eventReceived() {
                        LogUtils.log("GENASubscription eventReceived ");
                    }
                };

                sub.setActualSubscriptionDurationSeconds(200);

                if (subscriptionCallback != null) {
                    subscriptionCallback.end();
                }
                subscriptionCallback = new SubscriptionCallback(service, 300) {

                    @Override
                    protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                        LogUtils.log("SubscriptionCallback ended : " + reason);

                        if (responseStatus != null) {
                            LogUtils.log("SubscriptionCallback responseStatus status code: " + responseStatus.getStatusCode());
                        }
                    }

                    @Override
                    protected void established(GENASubscription subscription) {
                        LogUtils.log("SubscriptionCallback established : " + (subscription != null ? subscription.getSubscriptionId() : ""));
                    }

                    @Override
                    protected void eventReceived(GENASubscription subscription) {
                        if (subscription != null) {
                            if (subscription.getCurrentSequence() != null) {
                                subscriptionSequence = subscription.getCurrentSequence().getValue();
                                LogUtils.log("SubscriptionCallback currentSequenceValue : " + String.valueOf(subscriptionSequence));
                            }

                            subscriptionDurationSeconds = subscription.getActualDurationSeconds();
                            LogUtils.log("SubscriptionCallback actualSubscriptionDurationSeconds : " + subscriptionDurationSeconds);
                        }
                        LogUtils.log("SubscriptionCallback eventReceived : " + subscription);
                    }

                    @Override
                    protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                        LogUtils.log("SubscriptionCallback eventsMissed : " + numberOfMissedEvents);
                    }

                    @Override
                    protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                        LogUtils.log("SubscriptionCallback failed : " + defaultMsg);
                        queryProtocolInfo();
                    }
                };
                subscriptionCallback.setSubscription(sub);
                upnpService.getControlPoint().execute(subscriptionCallback);

                if (subscriptionTimer == null) {
                    subscriptionTimer = new Timer();
                }
                if (paused || !playing) {
                    TimerTask resetTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            LogUtils.log("SubscriptionCallback run timer task. ");
                        }
                    };
                    subscriptionTimer.schedule(resetTimerTask, 30000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels the alarm and its PendingIntent. The field keeps the cancelled intent until
     * runAlarmTimer or stopBackgroundAlarm creates a new one.
     */
    public void cancelAlarm() {
        LogUtils.log("MediaPlayerControlor cancelr time");
        if (alarmManager != null) {
            alarmIntent.cancel();
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Reads the device's play time in milliseconds and shows it. needRefresh schedules the next
     * round first, so the loop continues even when the token is empty or the request fails.
     */
    public void refreshAvatarPlayTime(boolean needRefresh) {

        if (needRefresh) {
            runRefreshTimer();
        }

        if (ApiConstants.INSTANCE.getAccessToken().equals("")) {
            return;
        }

        ServiceClient.getInstance().getApiServices()
                .getPlayTime("/player/data/playTime", "value")
                .enqueue(new ResponseCallback<>(null, new ResponseListener<List<ApiResponse>>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, List<ApiResponse> response) {
                        String realTimeStr = "0:00";
                        if (response != null && !response.isEmpty() && response.get(0) != null && response.get(0).getInt64Value() != null) {
                            realTimeStr = AppUtils.formatMillis(response.get(0).getInt64Value().intValue());
                        }
                        Message msg = new Message();
                        msg.what = 17;
                        Bundle bundle = new Bundle();
                        bundle.putString("RelTime", realTimeStr);

                        if (currentItem != null && currentItem.getItem() != null) {
                            bundle.putString("TrackDuration", currentItem.getItem().getFirstResource().getDuration());
                        }
                        msg.setData(bundle);
                        uiMessenger.getHandler().sendMessage(msg);
                        // End check in milliseconds: a 240 s duration gives 240 * 1000 - 800 =
                        // 239200, so a play time of 239200 ms or more sends message 7. An unknown
                        // duration, parsed as 0, never ends.
                        if (currentItem != null && response != null && !response.isEmpty() && response.get(0) != null && response.get(0).getInt64Value() != null
                                && AppUtils.parseTimeToSeconds(currentItem.getItem().getFirstResource().getDuration()) > 0 &&
                                response.get(0).getInt64Value().intValue() >= AppUtils.parseTimeToSeconds(currentItem.getItem().getFirstResource().getDuration()) * 1000 - 800) {
                            final Message m = new Message();
                            m.what = 7;
                            uiHandler.sendMessage(m);
                        }
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug("MediaPlayerControlor ", "Play Failed");
                    }
                }));
    }

    /**
     * Lets the host set playing and isInit directly; see isInit for how setCurrentDevice uses it.
     */
    public void setPlayState(boolean playing, boolean init) {
        this.playing = playing;
        this.isInit = init;
    }

    /**
     * Sets the volume through the renderer's RenderingControl service. With no device or no
     * service nothing is sent, and failures are only logged.
     */
    public void setVolume(final long desiredVolume) {

        Device dis = renderDevice;
        if (dis == null) {
            return;
        }

        Service rcs = dis.findService(new UDAServiceType("RenderingControl"));
        if (controlPoint != null && rcs != null) {
            controlPoint.execute(new SetVolume(rcs, desiredVolume) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    LogUtils.error(TAG, "next failed");
                }

                @Override
                public void success(ActionInvocation invocation) {
                }
            });
        }
    }

    /**
     * Replaces both cast objects together, keeping them paired as the cast methods need.
     */
    public void addCastManager(CastControllerImpl castManager, CastPlayerImpl castPlayer) {
        Log.d("arya", "cast::addCastManager");
        this.castPlayer = castPlayer;
        this.castManager = castManager;
    }

    /**
     * Attaches the cast listeners without sending a cast intent and marks the track as loaded and
     * paused, so the next togglePlayPause calls play().
     */
    public void prepareCast(List<BrowseEntry> castQueue) {

        Log.d(TAG, " playToCast. ");
        if (castManager == null) {
            castManager = new CastControllerImpl();
            castManager.init(MusicLifeApplication.getAppContext());
        }

        if (castPlayer == null) {
            castPlayer = new CastPlayerImpl();
            castPlayer.attach(activity, MusicLifeApplication.getAppContext());
        }

        castManager.setRouteListener(castRouteListener);
        castManager.discover(castRouteListener);
        castManager.startListening();

        castManager.setPlaylistListener(castSessionListener);

        castPlayer.setPositionListener(castPlayListener);

        paused = true;
        playing = true;
    }

    /**
     * Appends one entry to the cast queue at index and inserts the queued items; an entry with no
     * resource value is skipped. The cast player's current index is set to the last queue
     * position.
     */
    public void addItemToCast(final BrowseEntry item, long index) {
        String mimeType = item.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
        String genre = item.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().getSubtype();
        String mediaUrn = item.getItem().getId();
        String customData = item.getItem().getAlbumArtist();
        String subtitle = item.getItem().getFirstPropertyValue(DIDLObject.Property.DC.LANGUAGE.class);
        String studio = item.getItem().getTitle();
        String title = item.getItem().getTitle();
        int duration = AppUtils.parseTimeToSeconds(item.getItem().getFirstResource().getDuration());
        String imageUrl = item.getItem().getFirstResource().getValue();
        String contentUrl = item.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();

        String image1 = item.getItem().getAlbum_art();
        String image2 = item.getItem().getAlbum_art();

        if (imageUrl != null) {
            castPlayer.playMedia(index, mimeType, genre, mediaUrn, customData, subtitle, studio, "", title, duration, imageUrl, contentUrl, image1, image2, true);
            castPlayer.setCurrentIndex(playQueue.getItemCount() - 1);

            castPlayer.insertQueueItems();
        }
        Log.d(TAG, " playToCast enter. ");
    }

    /**
     * Records the state and sends it as message 55.
     */
    public void showProgress(boolean progress) {
        progressShown = progress;
        Message m = new Message();
        m.what = 55;
        Bundle bundle = new Bundle();
        bundle.putBoolean("progress", progress);
        m.setData(bundle);
        uiMessenger.getHandler().sendMessage(m);
    }

    /**
     * Clears the remote playlist first; items are added only after the clear succeeds.
     * pendingPlaylistMode is used for that one add and then reset to 0.
     */
    public void playListOnAvatar(final List<BrowseEntry> items, final boolean needPlay) {
        JsonArray itemData = new JsonArray();
        JsonObject clearObj = new JsonObject();
        clearObj.addProperty("plid", 0);

        String uploadData = JsonRequestFactory.INSTANCE.urlEncode(clearObj.toString());

        ServiceClient.getInstance().getApiServices()
                .clearPlaylist("playlists:pl/clear", "activate", uploadData)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {
                        // Any running play-time poll is stopped before the new items go out.
                        cancelRefreshTimer();
                        addItemsToAvatarPlaylist(items, needPlay, pendingPlaylistMode);
                        pendingPlaylistMode = 0;
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug("MediaPlayerControlor ", "Play Failed");
                        showProgress(false);
                    }
                }));
    }

    /**
     * Builds and sends the track on a new thread through QueueTrackTask.
     */
    public void queueTrack(final BrowseEntry item, final int mode) {

        final JsonArray itemData = new JsonArray();

        new Thread(new QueueTrackTask(this, item, itemData, mode)).start();
    }

    /**
     * Builds one JSON item per entry that has a resource value and hands them all to
     * AddToPlaylistTask on the UI thread, together with the last entry, mode and needPlay. An
     * empty list only hides the progress indicator.
     */
    public void addItemsToAvatarPlaylist(final List<BrowseEntry> items, final boolean needPlay, final int mode) {

        JsonArray itemData = new JsonArray();

        JsonObject clearObj = new JsonObject();
        clearObj.addProperty("plid", 0);

        JsonArray airableItems = new JsonArray();

        if (items.size() == 0) {
            showProgress(false);
        }

        for (int i = 0; i < items.size(); i++) {

            JsonObject playitem = new JsonObject();
            JsonObject playItemData = new JsonObject();
            final BrowseEntry browseEntry = items.get(i);
            String type = browseEntry.getItem().getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
            String title = browseEntry.getItem().getTitle();
            String resourceUri = browseEntry.getItem().getFirstResource().getValue();
            String contentFormat = browseEntry.getItem().getFirstResource().getProtocolInfo().getContentFormat();
            if (resourceUri != null) {
                // Each entry that is sent records its own list index.
                items.get(i).position = i;
                playItemData.addProperty("type", type);
                playItemData.addProperty("title", title);

                JsonObject mediaData = new JsonObject();
                JsonObject metaData = new JsonObject();

                metaData.addProperty("album", title);
                metaData.addProperty("serviceID", "UPnP");
                metaData.addProperty("artist", currentArtist);
                mediaData.add("metaData", metaData);

                JsonArray resources = new JsonArray();

                JsonObject uriData = new JsonObject();
                uriData.addProperty("uri", resourceUri);
                uriData.addProperty("mimeType", contentFormat);
                resources.add(uriData);

                mediaData.add("resources", resources);
                playItemData.add("mediaData", mediaData);

                playitem.addProperty("nsdkRoles", playItemData.toString());

                itemData.add(playitem);

                // Airable items are also referenced by their path.
                if (currentItem != null && currentItem.getItem().getParentID().equals("airable") && browseEntry.getIds() != null && browseEntry.getIds().size() >= 3 && browseEntry.getIds().get(0) != null && browseEntry.getIds().get(1) != null && browseEntry.getIds().get(2) != null) {
                    airableItems.add("airable:/" + browseEntry.getIds().get(0) + "/" + browseEntry.getIds().get(1) + "/" + browseEntry.getIds().get(2));
                }
            }

            // The last entry triggers the send even if it had no resource value itself.
            if (i == items.size() - 1) {
                activity.runOnUiThread(new AddToPlaylistTask(this, browseEntry, mode, airableItems, itemData, needPlay));
                break;
            }
        }
    }

    /**
     * Sends a control action to the DEVICE_TYPE_SUPPORTED device, recording the current index in
     * castStartPosition even when an empty token stops the send. On success the repeat mode is
     * sent. "previous" then reads the device's track index 1.5 s later, and any other action runs
     * onAvatarPlay.
     */
    public void sendAvatarControl(final String action) {

        castStartPosition = playQueue.getCurrentIndex();
        JsonObject obj = new JsonObject();
        obj.addProperty("control", action);

        if (ApiConstants.INSTANCE.getAccessToken().equals("")) {
            return;
        }

        String uploadData = JsonRequestFactory.INSTANCE.urlEncode(obj.toString());

        ServiceClient.getInstance().getApiServices()
                .sendControl("/player/control", "activate", uploadData)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {
                        setAvatarPlayMode(playQueue.getRepeatMode() == 25);

                        if (action.equals("previous")) {
                            setItemForAvatar();
                        } else {
                            onAvatarPlay();
                        }
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                    }
                }));
    }

    /**
     * Removes the given item ID from the device playlist; the outcome is only logged.
     */
    public void removeAvatarItem(final int idItems) {

        String timeParam = JsonRequestFactory.INSTANCE.buildPlaylistItemsJson(idItems);

        ServiceClient.getInstance().getApiServices()
                .removeItems("playlists:pl/removeitems", "activate", timeParam)
                .enqueue(new ResponseCallback<>(null, new ResponseListener<ResponseWrapper>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, ResponseWrapper response) {
                        LogUtils.debug("MediaPlayerControlor ", "Clear Item Sucess");
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int error, String errorDescription) {
                        LogUtils.debug("MediaPlayerControlor ", "Clear Item Failed");
                    }
                }));
    }

    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * The duration goes to the service before the URI starts, and the flags are set before
     * sendLocalPlayPosition, which needs playing to be true.
     */
    private void playLocalItem(String duration, String uri) {

        mediaService.setCurrentDuration(duration);
        mediaService.playLocal(uri);
        sendTransportCommand("pauce");

        paused = false;
        playing = true;
        sendLocalPlayPosition();
    }
}
