/*
 * Drives the receiver's media queue through RemoteMediaClient from a local list of queue items.
 * playMedia and addQueueItem only append to the local list. loadQueue and loadQueueAt send the
 * whole list, insertQueueItems adds it after the receiver's current item, and removeQueueItems,
 * skipQueue, setRepeat and load change the receiver's queue directly. Those commands are posted to
 * the Activity's UI thread, so attach comes first, and each one reads currentIndex and the
 * listener fields when it runs rather than when it is called. Several commands add a progress
 * listener that forwards the position to positionListener in whole seconds.
 */
package app.cast.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.cast.api.CastPlayer;
import app.cast.api.PositionListener;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.quavorio.googlecastsdk.provider.MediaProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps a local queue and an index into it, and sends them to the receiver. Methods that post to
 * the UI thread return early with a log until attach supplies an Activity. The session is looked
 * up from CastContext on first use and reused while it is connected (play re-reads it on every
 * call); setVolume, setMuted and stop never look it up.
 */
public class CastPlayerImpl implements CastPlayer {
    private static final String TAG = "CastPlayerImpl";

    /**
     * Refreshed when null or disconnected by most commands; play, insertQueueItems and
     * getCurrentItemId replace it on every call, and endSession sets it back to null.
     */
    private CastSession session;
    /**
     * Public and handed out by getQueue; only addQueueItem adds to it, and nothing in this class
     * removes from it, so items removed on the receiver stay here.
     */
    public List<MediaQueueItem> queue = new ArrayList<>();
    /**
     * Set by setCurrentIndex and removeQueueItemAt. Read as a position by removeQueueItems(false),
     * insertQueueItems, loadQueue and ACTION_JUMP, with no range check.
     */
    private int currentIndex = 0;
    /**
     * Command codes for skipQueue; any other value matches no case, but skipQueue still adds a
     * progress listener and calls play.
     */
    public static final int ACTION_PREVIOUS = 0;
    public static final int ACTION_NEXT = 1;
    public static final int ACTION_JUMP = 2;

    /**
     * Null until attach. Posting methods return early without it, but play uses it directly, so
     * attach must come before play as well.
     */
    private Activity activity;
    /**
     * Passed to CastContext.getSharedInstance by the posting commands and seekTo; play, pause,
     * getPlayerState and getCurrentItemId use the context-free overload.
     */
    private Context context;
    /**
     * Read each time a progress update arrives, so replacing it also redirects progress listeners
     * that were added earlier.
     */
    private PositionListener positionListener;

    /**
     * Re-reads the current session inside the posted task and plays only when both a session and
     * its RemoteMediaClient exist.
     */
    public void play(){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    if (remoteMediaClient != null)
                        remoteMediaClient.play();
                }
            }
        });
    }

    /**
     * stop runs first and uses only the cached session, so no stop is sent if nothing has cached
     * one yet.
     */
    public void endSession(){
        stop();
        // Passing true also asks the receiver application to stop casting, not just to disconnect
        // this sender.
        CastContext.getSharedInstance().getSessionManager().endCurrentSession(true);
        // Cleared so the next command looks up a fresh session.
        session = null;
    }

    /**
     * Loads the whole local queue with queueLoad, starting at currentIndex, with repeat mode 1
     * (REPEAT_MODE_REPEAT_ALL); an empty queue is refused by queueLoad and only logged.
     */
    public void loadQueue() {
        if (activity == null){
            Log.d(TAG," mediaInfo == null,  mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // A cached session is reused only while connected; otherwise the current one is
                // fetched again and may be null, which skips the whole block.
                if (session == null || !session.isConnected())
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG," mCastSession: "+ session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        if (remoteMediaClient != null) {
                            // Removes itself the first time onStatusUpdated runs, so it lives for one call of it.
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });
                            // The array is filled with the list as it is when the task runs, so
                            // items added after that are not sent.
                            MediaQueueItem[] queueItems = new MediaQueueItem[queue.size()];
                            queue.toArray(queueItems);

                            remoteMediaClient.queueLoad(queueItems, currentIndex, MediaStatus.REPEAT_MODE_REPEAT_ALL, null);
                            // Each call adds another progress listener, and none is removed in
                            // this class, so repeated loads stack up listeners.
                            remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
                                @Override
                                public void onProgressUpdated(long current, long duration) {
                                    // Converts milliseconds to seconds by integer division; for
                                    // example, 12,345 ms becomes 12.
                                    current = current / 1000;
                                    if (positionListener != null)
                                        positionListener.onPositionChanged(current);
                                }
                            }, 0);
                            Log.d(TAG, " remoteMediaClient Shuffle Start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        // Any exception from the client calls is caught here and only logged; the
                        // caller is never told.
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    /**
     * Sends the entire local list again, including items sent by an earlier loadQueue.
     */
    public void insertQueueItems(){
        if (activity == null){
            Log.d(TAG," mediaInfo == null,  mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (session == null)
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                // Replaces the session on every call, whatever the null check above found.
                session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG, " mCastSession: " + session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        if (remoteMediaClient != null) {
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });
                            // Worked case for the insert below: with receiver item ids 10, 11, 12
                            // and 11 current, the list goes in before 12. With an empty local list
                            // and currentIndex 0, the check fails and nothing is sent.
                            MediaQueueItem[] queueItems = new MediaQueueItem[queue.size()];
                            queue.toArray(queueItems);

                            // currentIndex only gates the call. The whole local queue is inserted
                            // before the item that follows the current one in the receiver's queue,
                            // or at the end when the current item is last.
                            if (queue.size() > currentIndex &&
                                    remoteMediaClient.getMediaStatus() != null)
                                remoteMediaClient.queueInsertItems(queueItems, remoteMediaClient.getMediaQueue().itemIdAtIndex(remoteMediaClient.getMediaQueue().indexOfItemWithId(remoteMediaClient.getMediaStatus().getCurrentItemId()) + 1), null);

                            Log.d(TAG, " remoteMediaClient Insert start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    /**
     * The Activity is used only for runOnUiThread; the context is used for CastContext lookups.
     */
    public void attach(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * A null listener is allowed; progress updates are then dropped.
     */
    public void setPositionListener(PositionListener listener){
        positionListener = listener;

    }
    /**
     * With playing true, removes every item id of the queue that getMediaStatus() holds;
     * otherwise removes only the item at currentIndex.
     */
    public void removeQueueItems(boolean playing){
        if (activity == null){
            Log.d(TAG," mediaInfo == null,  mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (session == null || !session.isConnected())
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG, " mCastSession: " + session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        if (remoteMediaClient != null) {
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });
                            // The true branch builds its id array in the order of the receiver's
                            // status queue and sends all of those ids in one queueRemoveItems
                            // call. The false branch reads position currentIndex there, and a
                            // position with no item ends in the catch below and is only logged.
                            if (playing) {
                                if (remoteMediaClient.getMediaStatus() != null) {
                                    // The array is sized from the status count, so an empty
                                    // receiver queue sends an empty id array.
                                    int[] itemsPositionInQueue = new int[remoteMediaClient.getMediaStatus().getQueueItemCount()];
                                    for (int i = 0; i < itemsPositionInQueue.length; i++) {
                                        itemsPositionInQueue[i] = remoteMediaClient.getMediaStatus().getQueueItem(i).getItemId();
                                    }
                                    remoteMediaClient.queueRemoveItems(itemsPositionInQueue, null);
                                }
                            } else
                                if (remoteMediaClient.getMediaStatus() != null)
                                    remoteMediaClient.queueRemoveItem(remoteMediaClient.getMediaStatus().getQueueItem(currentIndex).getItemId(), null);

                            Log.d(TAG, " remoteMediaClient Remove start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    public void setCurrentIndex(int index){
        currentIndex = index;
    }
    /**
     * Rather than loading mediaInfo, this moves the receiver to its next queue item, plays it and
     * adds a progress listener. mediaInfo must be non-null and is only written to the log.
     */
    @Override
    public void load(MediaInfo mediaInfo, boolean autoPlay) {
        if (mediaInfo == null || activity == null){
            Log.d(TAG," mediaInfo == null, "+ mediaInfo + " mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (session == null || !session.isConnected())
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG," mCastSession: "+ session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        Log.d(TAG, " mediaInfo: " + mediaInfo);
                        if (remoteMediaClient != null) {
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });

                            // index and the item read next are not used afterwards. An
                            // exception here skips queueNext and play and is caught below.
                            int index = remoteMediaClient.getMediaQueue().indexOfItemWithId(remoteMediaClient.getCurrentItem().getItemId()) + 1;
                            remoteMediaClient.getMediaQueue().getItemAtIndex(index);
                            // queueNext runs before play, so playback resumes on the next item
                            // rather than the current one.
                            remoteMediaClient.queueNext(null);

                            remoteMediaClient.play();

                            remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
                                @Override
                                public void onProgressUpdated(long current, long duration) {
                                    current = current / 1000;
                                    if (positionListener != null)
                                        positionListener.onPositionChanged(current);
                                }
                            }, 0);
                            Log.d(TAG, " remoteMediaClient load start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    /**
     * true maps to REPEAT_MODE_REPEAT_ALL and false to REPEAT_MODE_REPEAT_OFF; the call also adds
     * a progress listener like the load commands.
     */
    public void setRepeat(boolean enable) {
        if (activity == null){
            Log.d(TAG," mediaInfo == null,  mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (session == null || !session.isConnected())
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG," mCastSession: "+ session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        if (remoteMediaClient != null) {
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });

                            remoteMediaClient.queueSetRepeatMode(enable == true?MediaStatus.REPEAT_MODE_REPEAT_ALL:MediaStatus.REPEAT_MODE_REPEAT_OFF,null);
                            remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
                                @Override
                                public void onProgressUpdated(long current, long duration) {
                                    current = current / 1000;
                                    if (positionListener != null)
                                        positionListener.onPositionChanged(current);
                                }
                            }, 0);
                            Log.d(TAG, " remoteMediaClient Repeat Start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread and sends nothing until another command has cached a session; an
     * IOException is printed, not thrown.
     */
    @Override
    public void setVolume(double volume) {
        if (session != null) {
            try {
                Log.d(TAG, " SetVolume. and volume is: " + volume);
                session.setVolume(volume);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same session rule as setVolume; the second log reads isMute back straight after the request.
     */
    @Override
    public void setMuted(boolean muted) {
        if (session != null) {
            try {
                Log.d(TAG, " SetVolume. and enable mute is: " + muted);
                session.setMute(muted);
                Log.d(TAG, " SetVolume. and is mute: " + session.isMute());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays nothing itself. It builds one MediaTrack and one queue item through MediaProvider and
     * appends them to the local list, which reaches the receiver only through loadQueue,
     * loadQueueAt or insertQueueItems.
     */
    public void playMedia(long mediaId, String media_uri, String mediaType,
                             String languageHint,  String mediaCaption,
                             String url, String title, String subTitle,
                             String contentUrl, int streamType, String contentType,
                             String imageUrl, String albumTitle, String artist,
                             boolean autoPlay) {
        List<MediaTrack> tracks = new ArrayList<>();

        // Each queue item gets exactly one track, which getCurrentItemId later reads by index 0.
        tracks.add(MediaProvider.createMediaTrack(mediaId, media_uri,
                mediaType, languageHint, mediaCaption, url));

        addQueueItem(MediaProvider.createQueueItem(title, subTitle, contentUrl, streamType,
                contentType, imageUrl, albumTitle, artist, tracks));

        Log.d(TAG, " playMediaInfo. ");
    }


    /**
     * Posts the command to the UI thread; whichever command runs, a progress listener is added and
     * play is called afterwards.
     */
    public void skipQueue(int command){
        if (activity == null){
            Log.d(TAG," mediaInfo == null,  mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (session == null || !session.isConnected())
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG, " mCastSession: " + session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        if (remoteMediaClient != null) {
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });

                            // A missing media status makes ACTION_JUMP do nothing, but play is
                            // still sent below.
                            switch (command){
                                case ACTION_NEXT:
                                    Log.d(TAG, " remoteMediaClient QueueNext. ");
                                    remoteMediaClient.queueNext(null);
                                    break;
                                case ACTION_PREVIOUS:
                                    remoteMediaClient.queuePrev(null);
                                    break;
                                case ACTION_JUMP:
                                    if (remoteMediaClient.getMediaStatus() != null) {
                                        // Jumps to the item id found at position currentIndex in
                                        // getMediaStatus().
                                        remoteMediaClient.queueJumpToItem(remoteMediaClient.getMediaStatus().getQueueItem(currentIndex).getItemId(), (JSONObject) null);
                                    }
                                    break;
                            }

                            remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
                                @Override
                                public void onProgressUpdated(long current, long duration) {
                                    current = current / 1000;
                                    if (positionListener != null)
                                        positionListener.onPositionChanged(current);
                                }
                            }, 0);

                            // Sent after every command, so skipping also resumes a paused
                            // receiver.
                            remoteMediaClient.play();
                            Log.d(TAG, " remoteMediaClient Jump Start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    /**
     * Changes only the local list; the receiver sees it only after a later load or insert.
     */
    public void addQueueItem(MediaQueueItem mediaItem) {
        queue.add(mediaItem);
    }

    /**
     * Replaces the cached session on every call and returns the id of the first media track of the
     * receiver's current item, not its queue item id; 0 means no session, no client or no current
     * item. It expects that item to carry media with at least one track, as items from playMedia
     * do.
     */
    public long getCurrentItemId(){
        session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        if (session != null && session.getRemoteMediaClient() != null &&
                session.getRemoteMediaClient().getCurrentItem() != null) {
            MediaQueueItem queueItem = session.getRemoteMediaClient().getCurrentItem();
            if (queueItem != null) {
                return queueItem.getMedia().getMediaTracks().get(0).getId();
            }
        }
        return 0;
    }

    /**
     * Returns the live list, so changes made by the caller affect what the next load sends.
     */
    public List<MediaQueueItem> getQueue() {
        return queue;
    }


    /**
     * Runs on the calling thread. The position is in seconds, so 90 becomes 90,000 ms, and it is
     * applied only while playing; in any other state play is sent and the position is dropped.
     */
    @Override
    public void seekTo(long position) {
        if (session == null || !session.isConnected())
            session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (session != null) {
            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                Log.d(TAG, " Send play command, remoteMediaClient.getPlayerState: " + remoteMediaClient.getPlayerState());
                // 2: playing
                if (remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    Log.d(TAG, " Send play command, seek is: " + position);
                    remoteMediaClient.seek(position * 1000);
                } else
                    remoteMediaClient.play();
            }
        }
    }

    /**
     * Returns the receiver's state on the calling thread, or PLAYER_STATE_IDLE when there is no
     * session or client.
     */
    public int getPlayerState(){
        if (session == null || !session.isConnected())
            session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        if (session != null) {
            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                return remoteMediaClient.getPlayerState();
            }
        }
        // 1: idle
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    /**
     * The index stays in currentIndex afterwards, so later loadQueue, insertQueueItems and
     * ACTION_JUMP calls use it too; the removal task reads the field when it runs, so a
     * setCurrentIndex in between changes which item is removed.
     */
    public void removeQueueItemAt(int index) {
        setCurrentIndex(index);
        removeQueueItems(false);
    }

    /**
     * Like loadQueue but starts at index and leaves currentIndex as it was.
     */
    public void loadQueueAt(int index) {
        if (activity == null){
            Log.d(TAG," mediaInfo == null,  mActivity == null. " + activity);
            return;
        }

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (session == null || !session.isConnected())
                    session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
                Log.d(TAG," mCastSession: "+ session);
                if (session != null) {
                    RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                    try {
                        if (remoteMediaClient != null) {
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                    remoteMediaClient.unregisterCallback(this);
                                }
                            });
                            MediaQueueItem[] queueItems = new MediaQueueItem[queue.size()];
                            queue.toArray(queueItems);

                            // The starting index is passed unchecked; it is a position in the
                            // array built just above.
                            remoteMediaClient.queueLoad(queueItems, index, MediaStatus.REPEAT_MODE_REPEAT_ALL, null);

                            remoteMediaClient.addProgressListener(new RemoteMediaClient.ProgressListener() {
                                @Override
                                public void onProgressUpdated(long current, long duration) {
                                    current = current / 1000;
                                    if (positionListener != null)
                                        positionListener.onPositionChanged(current);
                                }
                            }, 0);

                            // Unlike the first callback, this one never unregisters itself, so
                            // each call leaves one more registered.
                            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                @Override
                                public void onStatusUpdated() {
                                    super.onStatusUpdated();
                                }
                            });
                            Log.d(TAG, " remoteMediaClient load start. ");
                        } else
                            Log.d(TAG, " remoteMediaClient == null");
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to fetch media data", e);
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread and, unlike setVolume and stop, looks up the current session when
     * the cached one is missing or disconnected.
     */
    @Override
    public void pause() {
        if (session == null || !session.isConnected())
            session = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession();
        if (session != null) {
            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                Log.d(TAG, " Send pause command, remoteMediaClient.getPlayerState: " + remoteMediaClient.getPlayerState());
                remoteMediaClient.pause();
            }
        }
    }

    /**
     * Uses only the cached session, so it sends nothing when no command has looked one up yet.
     */
    @Override
    public void stop() {
        if (session != null) {
            RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                Log.d(TAG, " Send stop command, remoteMediaClient.getPlayerState: " + remoteMediaClient.getPlayerState());
                remoteMediaClient.stop();
            }
        }
    }
}
