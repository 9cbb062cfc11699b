package app.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import b.q.b.j_2;
import b.q.b.k_2;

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

/**
 * One instance per process. init must run first, because every other method uses the context,
 * activity or listeners it stores.
 */
public class CastPlaybackManager {
    private static String TAG = "e";
    private Activity activity;
    private Context mContext;
    private static CastPlaybackManager instance = null;
    private CastStateListener castStateListener;
    private SessionManagerListener<CastSession> sessionListener;
    private CastSession mCastSession;
    private k_2 mediaRouter;

    private List<CastDevice> devices = new ArrayList<CastDevice>();
    private List<k_2.f_2> routes = new ArrayList<>();
    private k_2.f_2 mSelectedRoute;
    private CastDevice mSelectedDevice;
    private List<MediaInfo> mMediaInfos = new ArrayList<>();
    private MediaInfo mSelectedMedia;

    /**
     * Added and removed routes rebuild the device list. Changed routes are only logged.
     */
    private k_2.a_2 routeCallback = new k_2.a_2() {

        @Override
        public void a(k_2 router, k_2.f_2 route) {
            Log.d(TAG, " onRouteAdded");
            if (route != null) {
                Log.d(TAG, " route: " + route.k());
            }
            refreshDevices();
        }

        @Override
        public void d(k_2 router, k_2.f_2 route) {
            Log.d(TAG, " onRouteRemoved");
            refreshDevices();
        }

        @Override
        public void b(k_2 router, k_2.f_2 route) {
            Log.d(TAG, " onRouteChanged");
        }
    };

    private void registerListeners() {
        CastContext.getSharedInstance(mContext).a(castStateListener);
        CastContext.getSharedInstance(mContext).f().a(sessionListener, CastSession.class);
    }

    /**
     * The constructor sets nothing, so a new instance still needs init before use.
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
        CastContext.getSharedInstance(mContext).b(castStateListener);
        CastContext.getSharedInstance(mContext).f().b(sessionListener, CastSession.class);
    }

    /**
     * Selects the route chosen by refreshDevices. When none was found yet it only logs; a non-null
     * route implies discover already created mediaRouter.
     */
    public void selectRoute() {
        if (mSelectedRoute != null) {
            mediaRouter.c(mSelectedRoute);
            Log.d(TAG, " setCurrentDevice, dediaRouter name = " + mSelectedRoute.m());
        } else
            Log.d(TAG, " setCurrentDevice, dediaRouter = null ");

    }

    public void stop() {
        // Does nothing until a session was started, resumed or fetched by ensureCastSession.
        if (mCastSession != null) {
        final RemoteMediaClient remoteMediaClient = mCastSession.p();
            Log.d(TAG, " stop, remoteMediaClient: " + remoteMediaClient);
        if (remoteMediaClient != null) {
                Log.d(TAG, " pause, remoteMediaClient PlayStatus: " + remoteMediaClient.l());
                if (remoteMediaClient.l() == MediaStatus.PLAYER_STATE_PLAYING || remoteMediaClient.l() == MediaStatus.PLAYER_STATE_IDLE)
                remoteMediaClient.z();
            remoteMediaClient.z();
        }
    }
    }

    /**
     * Asks the framework for its current session only when no listener has set one. mCastSession
     * can still be null afterwards.
     */
    public void ensureCastSession() {
        if (mCastSession == null) {
            mCastSession = CastContext.getSharedInstance(mContext)
                    .f().b();
        }
        if(mCastSession != null){
            Log.d(TAG, " mCastSession name: " + mCastSession.o());
        }

        Log.d(TAG, " mCastSession name: " + mCastSession);
    }

    /**
     * Reads mediaRouter, so it is valid only after discover. The route callback also calls it on
     * every added or removed route.
     */
    public void refreshDevices() {
        Log.d(TAG, " getDevices enter.");
        if (mediaRouter.e() != null)
            Log.d(TAG, " mediaRouter.getRoutes(): " + mediaRouter.e().size());

        // Only devices is reset here. The selected route and device survive each refresh.
        devices.clear();
        for (k_2.f_2 mediaRoute : mediaRouter.e()) {
            final Bundle bundle = mediaRoute.i();
            if(bundle != null) {
                routes.add(mediaRoute);

                // The first route with an extras bundle becomes the selected route and device. It
                // stays selected, because this method never resets mSelectedDevice.
                if(mSelectedDevice == null){
                    mSelectedRoute = mediaRoute;
                    mSelectedDevice = CastDevice.b(bundle);
                }
                devices.add(CastDevice.b(bundle));
                Log.d(TAG, " castDevice device ID: " + mSelectedDevice.I() + " castDevice: " + mSelectedDevice.P() + " castDevice hashcode: " + mSelectedDevice.hashCode());
            }
            Log.d(TAG, " route name: " + mediaRoute.m() + " isDeviceSpeaker: " + mediaRoute.B() + " isSelected: " + mediaRoute.F() + " route ID: " + mediaRoute.k());
        }
    }

    /**
     * Pauses only in PLAYER_STATE_PLAYING. Every other player state is left unchanged.
     */
    public void pause() {
        if(mCastSession != null) {
            final RemoteMediaClient remoteMediaClient = mCastSession.p();
            Log.d(TAG, " pause, remoteMediaClient: " + remoteMediaClient);
            if (remoteMediaClient != null) {
                Log.d(TAG, " pause, remoteMediaClient PlayStatus: " + remoteMediaClient.l());
                if (remoteMediaClient.l() == MediaStatus.PLAYER_STATE_PLAYING) {
                    remoteMediaClient.v();
            }
        }
    }
    }

    public void init(Context context, Activity activityTmp) {
        activity = activityTmp;
        // The context is stored as given, unlike CastDeviceManager, and is held by the singleton
        // together with activity.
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
        CastContext.getSharedInstance(mContext)
                .setReceiverApplicationId(mContext.getString(R.string.app_id));
        Log.d(TAG, " init 02.");
        sessionListener = new CastPlaybackSessionListener();

        // Runs last because registration passes both listener fields, which are assigned just
        // above.
        registerListeners();
    }

    public void discover() {
        // mediaRouter is assigned before scanning starts, because route callbacks call
        // refreshDevices, which reads it.
        mediaRouter = k_2.a(mContext);
        j_2 mediaRouteSelector = new j_2.a_2().a(CastMediaControlIntent.a(mContext.getString(R.string.app_id))).a();
        // 1: perform an active scan
        mediaRouter.a(mediaRouteSelector, routeCallback, 1);
        Log.d(TAG, " disCover start.");
    }

    /**
     * Media info is fetched off the UI thread, then the load runs on the UI thread through the
     * activity from init. Without a session it does nothing.
     */
    public void loadMedia(final String source) {
        if (mCastSession != null) {
            // The client is taken before the thread starts, so a session change during the fetch
            // does not redirect this load.
            final RemoteMediaClient remoteMediaClient = mCastSession.p();
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaInfos = com.quavorio.googlecastsdk.provider.MediaInfoProvider.getMediaInfos(source);
                        Log.d(TAG, " mediaInfoList size: " + mMediaInfos.size());
                        if(!mMediaInfos.isEmpty()){
                            // Only the first media info is used. An empty list leaves any earlier
                            // mSelectedMedia in place, and that media is loaded again.
                            mSelectedMedia = mMediaInfos.get(0);
                            Log.d(TAG, " mSelectedMedia: " + mSelectedMedia.P());
                        }
                        Log.d(TAG, " mSelectedMedia: " + mSelectedMedia);
                        // Stops without loading when the session had no media client or nothing
                        // has ever been selected.
                        if(remoteMediaClient == null || mSelectedMedia == null){
                            Log.d(TAG, " remoteMediaClient == null || mSelectedMedia == null. ");
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback removes itself on its first f call, so it runs at
                                // most once per load.
                                remoteMediaClient.a(new RemoteMediaClient.Callback() {
                                    @Override
                                    public void f() {
                                        super.f();
                                        remoteMediaClient.b(this);
                                    }
                                });
                                // Loads with autoplay on.
                                remoteMediaClient.load(
                                        new MediaLoadRequestData.Builder()
                                                .setMediaInfo(mSelectedMedia)
                                                .setAutoplay(Boolean.valueOf(true))
                                                .a((long) 0)
                                                .a());
                                remoteMediaClient.w();
                                Log.d(TAG, " remoteMediaClient load start. ");
                            }
                        });

                    } catch (Exception e) {
                        // Fetch and scheduling failures are only logged; the caller gets no result
                        // or error.
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            });
            mThread.start();
        }
    }

    public void playAt(long position) {
        if (mCastSession != null) {
            final RemoteMediaClient remoteMediaClient = mCastSession.p();
            Log.d(TAG, " play, remoteMediaClient: " + remoteMediaClient);
            if (remoteMediaClient != null) {
                Log.d(TAG, " play, remoteMediaClient MediaStatus: " + remoteMediaClient.j());
                // Uses position only while playing. In any other state it calls w instead and
                // position is ignored.
                if (remoteMediaClient.l() == MediaStatus.PLAYER_STATE_PLAYING) {
                    remoteMediaClient.a(position);
                } else remoteMediaClient.w();
            }
        }
    }

    private class CastPlaybackSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void a(CastSession castSession) {
        }

        @Override
        public void a(CastSession castSession, int i) {
        }

        @Override
        public void b(CastSession castSession, String s) {
            // Started and resumed both store the session, so mCastSession holds whichever of the
            // two happened last.
            mCastSession = castSession;
            Log.d(TAG, " onSessionStarted mCastSession FriendlyName: " + mCastSession.o().P());
        }

        @Override
        public void c(CastSession castSession, int i) {
        }

        @Override
        public void a(CastSession castSession, String s) {
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {
            mCastSession = castSession;
            Log.d(TAG, " onSessionResumed mCastSession FriendlyName: " + mCastSession.o().P());
        }

        @Override
        public void b(CastSession castSession) {
        }

        @Override
        public void b(CastSession castSession, int i) {
            // mCastSession is not cleared here, so it keeps pointing at the ended session.
            Log.d(TAG, " onSessionEnded mCastSession: " + mCastSession);
        }

        @Override
        public void d(CastSession castSession, int i) {
        }
    }
}
