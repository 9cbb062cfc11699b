/*
 * Singleton that finds cast routes, picks a default device and drives playback on the current cast
 * session. init stores the context and activity, sets the receiver application id and registers
 * listeners. discover then starts a route scan, and every added or removed route calls
 * refreshDevices, which rebuilds devices and picks the selected route. The session listener sets
 * mCastSession when a session starts or resumes and clears it when one ends, and ensureCastSession
 * can pick up a session that already exists. loadMedia, playAt, pause and stop act on that
 * session's RemoteMediaClient and do nothing while mCastSession is null.
 */
package app.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class CastPlaybackManager {
    private static String TAG = "CastPlaybackManager";
    private Activity activity;
    private Context mContext;
    /**
     * Created lazily by getInstance. The constructor is private, so getInstance is the only way to
     * get one.
     */
    private static CastPlaybackManager instance = null;
    private CastStateListener castStateListener;
    private SessionManagerListener<CastSession> sessionListener;
    private CastSession mCastSession;
    private MediaRouter mediaRouter;

    private List<CastDevice> devices = new ArrayList<CastDevice>();
    private List<MediaRouter.RouteInfo> routes = new ArrayList<>();
    /**
     * Route chosen by refreshDevices and used by selectRoute. It stays null until a route with
     * extras is seen.
     */
    private MediaRouter.RouteInfo mSelectedRoute;
    /**
     * CastDevice read from mSelectedRoute's extras. It is cleared together with that route when
     * the route disappears.
     */
    private CastDevice mSelectedDevice;
    /**
     * Replaced as a whole by loadMedia's worker thread with the provider's list.
     */
    private List<MediaInfo> mMediaInfos = new ArrayList<>();
    /**
     * First entry of the last non-empty list that loadMedia fetched. This is the media sent to the
     * receiver on load.
     */
    private MediaInfo mSelectedMedia;

    /**
     * Passed to addCallback in discover. Added and removed routes trigger refreshDevices, so
     * devices and the selected route follow the scan. A changed route only logs.
     */
    private MediaRouter.Callback routeCallback = new MediaRouter.Callback() {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteAdded");
            if (route != null) {
                Log.d(TAG, " route: " + route.getId());
            }
            refreshDevices();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteRemoved");
            refreshDevices();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d(TAG, " onRouteChanged");
        }
    };

    private void registerListeners() {
        CastContext.getSharedInstance(mContext).addCastStateListener(castStateListener);
        CastContext.getSharedInstance(mContext).getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check,
     * under the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static CastPlaybackManager getInstance() {
        if (instance == null) {
            synchronized (CastPlaybackManager.class) {
                if (instance == null) {
                    instance = new CastPlaybackManager();
                }
            }
        }
        return instance;
    }

    private CastPlaybackManager() {

    }

    private void unregisterListeners() {
        CastContext.getSharedInstance(mContext).removeCastStateListener(castStateListener);
        CastContext.getSharedInstance(mContext).getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
    }

    /**
     * Asks MediaRouter to select the route chosen by refreshDevices. With no route chosen yet, it
     * only logs.
     */
    public void selectRoute() {
        if (mSelectedRoute != null) {
            mediaRouter.selectRoute(mSelectedRoute);
            Log.d(TAG, " setCurrentDevice, dediaRouter name = " + mSelectedRoute.getName());
        } else
            Log.d(TAG, " setCurrentDevice, dediaRouter = null ");

    }

    /**
     * Stops playback on the receiver when a session and media client exist, and does nothing
     * otherwise.
     */
    public void stop() {
        if (mCastSession != null) {
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            Log.d(TAG, " stop, remoteMediaClient: " + remoteMediaClient);
        if (remoteMediaClient != null) {
                Log.d(TAG, " pause, remoteMediaClient PlayStatus: " + remoteMediaClient.getPlayerState());
                if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING || remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE)
                remoteMediaClient.stop();
            remoteMediaClient.stop();
        }
    }
    }

    /**
     * Falls back to the session manager's current session when the listener has recorded none, so
     * a session it has not reported can still be used. mCastSession may still be null afterwards.
     */
    public void ensureCastSession() {
        if (mCastSession == null) {
            mCastSession = CastContext.getSharedInstance(mContext)
                    .getSessionManager().getCurrentCastSession();
        }
        if(mCastSession != null){
            Log.d(TAG, " mCastSession name: " + mCastSession.getCastDevice());
        }

        Log.d(TAG, " mCastSession name: " + mCastSession);
    }

    /**
     * Called from the route callback, and can be called directly once discover has set
     * mediaRouter.
     */
    public void refreshDevices() {
        Log.d(TAG, " getDevices enter.");
        if (mediaRouter.getRoutes() != null)
            Log.d(TAG, " mediaRouter.getRoutes(): " + mediaRouter.getRoutes().size());

        // Only devices is reset here. The selected route and device survive each refresh while
        // their route is still present.
        devices.clear();
        // Drops the selection when its route is no longer listed, so the loop below can choose a
        // new one. Example: with routes A and B and A selected, A disappears, both fields are
        // cleared, and B becomes selected.
        if (mSelectedRoute != null && !mediaRouter.getRoutes().contains(mSelectedRoute)) {
            mSelectedRoute = null;
            mSelectedDevice = null;
        }
        for (MediaRouter.RouteInfo mediaRoute : mediaRouter.getRoutes()) {
            final Bundle bundle = mediaRoute.getExtras();
            if(bundle != null) {
                // Only routes with extras are added to routes, and the list is appended to on
                // every refresh.
                routes.add(mediaRoute);

                // The first route with an extras bundle becomes the selected route and device. It
                // stays selected until its route is removed.
                if(mSelectedDevice == null){
                    mSelectedRoute = mediaRoute;
                    mSelectedDevice = CastDevice.getFromBundle(bundle);
                }
                // Every route with extras adds the device from its bundle, the selected one
                // included.
                devices.add(CastDevice.getFromBundle(bundle));
                if (mSelectedDevice != null)
                    Log.d(TAG, " castDevice device ID: " + mSelectedDevice.getDeviceId() + " castDevice: " + mSelectedDevice.getFriendlyName() + " castDevice hashcode: " + mSelectedDevice.hashCode());
            }
            Log.d(TAG, " route name: " + mediaRoute.getName() + " isDeviceSpeaker: " + mediaRoute.isDeviceSpeaker() + " isSelected: " + mediaRoute.isSelected() + " route ID: " + mediaRoute.getId());
        }
    }

    /**
     * Pauses only while the receiver reports playing. A buffering, paused or idle player is left
     * alone.
     */
    public void pause() {
        if(mCastSession != null) {
            final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            Log.d(TAG, " pause, remoteMediaClient: " + remoteMediaClient);
            if (remoteMediaClient != null) {
                Log.d(TAG, " pause, remoteMediaClient PlayStatus: " + remoteMediaClient.getPlayerState());
                if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    remoteMediaClient.pause();
            }
        }
    }
    }

    /**
     * The activity is kept because loadMedia posts its load to the UI thread through it.
     */
    public void init(Context context, Activity activityTmp) {
        activity = activityTmp;
        mContext = context;
        Log.d(TAG, " init 01. mContext: " + mContext);
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // 1: no cast devices available
                if (newState != 1) {
                    Log.d(TAG, " onCastStateChanged. newState: " + newState + " CastSession: " + mCastSession);
                }
                Log.d(TAG, " onCastStateChanged. newState: " + newState);
            }
        };
        // The shared CastContext gets the same receiver id that discover uses in its route
        // selector.
        CastContext.getSharedInstance(mContext)
                .setReceiverApplicationId(mContext.getString(R.string.app_id));
        Log.d(TAG, " init 02.");
        sessionListener = new CastPlaybackSessionListener();

        // Runs last because both listeners must exist before they are added.
        registerListeners();
    }

    public void discover() {
        // Sets mediaRouter, which refreshDevices and selectRoute rely on. discover must follow
        // init because it reads mContext.
        mediaRouter = MediaRouter.getInstance(mContext);
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(mContext.getString(R.string.app_id))).build();
        // 1: perform an active scan
        mediaRouter.addCallback(mediaRouteSelector, routeCallback, 1);
        Log.d(TAG, " disCover start.");
    }

    public void loadMedia(final String source) {
        if (mCastSession != null) {
            // The client is read once, before the thread starts, and the worker and UI task both
            // use that same object.
            final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            // A separate thread keeps the provider call off the caller's thread. Any exception
            // thrown inside run ends in the catch below and is only logged.
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaInfos = com.quavorio.googlecastsdk.provider.MediaInfoProvider.getMediaInfos(source);
                        Log.d(TAG, " mediaInfoList size: " + mMediaInfos.size());
                        // An empty list leaves mSelectedMedia as an earlier load set it.
                        if(!mMediaInfos.isEmpty()){
                            mSelectedMedia = mMediaInfos.get(0);
                            Log.d(TAG, " mSelectedMedia: " + mSelectedMedia.getContentId());
                        }
                        Log.d(TAG, " mSelectedMedia: " + mSelectedMedia);
                        // Stops here when the session had no media client or no media has been
                        // chosen yet.
                        if(remoteMediaClient == null || mSelectedMedia == null){
                            Log.d(TAG, " remoteMediaClient == null || mSelectedMedia == null. ");
                            return;
                        }
                        // RemoteMediaClient calls are made on the main thread, so the load is
                        // posted through the activity given to init.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback removes itself on its first onStatusUpdated call, so it runs at
                                // most once per load.
                                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                    @Override
                                    public void onStatusUpdated() {
                                        super.onStatusUpdated();
                                        remoteMediaClient.unregisterCallback(this);
                                    }
                                });
                                // Loads from position zero with autoplay on. play is called as
                                // soon as load returns, without waiting for the load to finish.
                                remoteMediaClient.load(
                                        new MediaLoadRequestData.Builder()
                                                .setMediaInfo(mSelectedMedia)
                                                .setAutoplay(Boolean.valueOf(true))
                                                .setCurrentTime((long) 0)
                                                .build());
                                remoteMediaClient.play();
                                Log.d(TAG, " remoteMediaClient load start. ");
                            }
                        });

                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            });
            mThread.start();
        }
    }

    public void playAt(long position) {
        if (mCastSession != null) {
            final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
            Log.d(TAG, " play, remoteMediaClient: " + remoteMediaClient);
            if (remoteMediaClient != null) {
                Log.d(TAG, " play, remoteMediaClient MediaStatus: " + remoteMediaClient.getMediaStatus());
                // Uses position only while playing. In any other state it calls play instead and
                // position is ignored.
                if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    remoteMediaClient.seek(position);
                } else remoteMediaClient.play();
            }
        }
    }

    /**
     * Tracks the session for the whole manager. Start and resume store it, and end clears it so
     * the control methods stop acting. The other callbacks leave it unchanged.
     */
    private class CastPlaybackSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession castSession) {
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
        }

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            mCastSession = castSession;
            Log.d(TAG, " onSessionStarted mCastSession FriendlyName: " + mCastSession.getCastDevice().getFriendlyName());
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            mCastSession = castSession;
            Log.d(TAG, " onSessionResumed mCastSession FriendlyName: " + mCastSession.getCastDevice().getFriendlyName());
        }

        @Override
        public void onSessionEnding(CastSession castSession) {
        }

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            // After this, loadMedia, playAt, pause and stop do nothing until another session
            // starts or resumes, or until ensureCastSession finds one.
            mCastSession = null;
            Log.d(TAG, " onSessionEnded mCastSession: " + mCastSession);
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
        }
    }
}
