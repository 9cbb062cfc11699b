/*
 * A media browser service that plays a URI locally with MediaPlayer and reports the state through
 * a MediaSessionCompat. The session callback, the prepared listener and the completion listener
 * all read and replace the single playbackState field, and each change is pushed to the session.
 * The state moves from none through connecting to playing, between playing and paused, and back to
 * none when a track completes or fails to load. Browsing returns one fixed root and one playable
 * item.
 */
package com.quavorio.musiclife.mediaplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.quavorio.musiclife.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicPlaybackService extends MediaBrowserServiceCompat {

    /**
     * Root id returned to every client by onGetRoot.
     */
    String rootId = "0";

    private MediaSessionCompat mediaSession;
    /**
     * Current state, used by the session callbacks to decide whether a command applies; replaced
     * as a whole on each change instead of being edited.
     */
    private PlaybackStateCompat playbackState;
    private MediaPlayer mediaPlayer;

    /**
     * Commands are checked against the current state, and commands that don't fit are ignored.
     * Every state built here uses position 0 and speed 1.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onCustomAction(String action, Bundle extras) {
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            LogUtils.error("onPlayFromUri");
            try {
                int state = playbackState.getState();
                // A request made while connecting is ignored, so a second URI can't interrupt one
                // that is still loading.
                if (state == PlaybackStateCompat.STATE_NONE
                        || state == PlaybackStateCompat.STATE_PAUSED
                        || state == PlaybackStateCompat.STATE_PLAYING) {
                    // reset returns the player to its idle state, which setDataSource needs
                    // whether it was playing, paused or never used.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(MusicPlaybackService.this, uri);
                    mediaPlayer.prepare();
                    // Only connecting is reported here; preparedListener is the one that starts
                    // the player and reports playing.
                    playbackState = new PlaybackStateCompat.Builder()
                            .setState(PlaybackStateCompat.STATE_CONNECTING, 0, 1)
                            .build();
                    mediaSession.setPlaybackState(playbackState);
                    // The title comes from the "title" extra; with no extras the metadata carries
                    // a null title.
                    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                                    extras != null ? extras.getString("title") : null)
                            .build());
                }
            } catch (IOException e) {
                // The player may already have been reset, so the session goes back to none.
                e.printStackTrace();
                playbackState = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_NONE, 0, 1)
                        .build();
                mediaSession.setPlaybackState(playbackState);
            }
        }

        @Override
        public void onPause() {
            LogUtils.error("onPause");
            int state = playbackState.getState();
            // Pause only applies while playing; in any other state the call does nothing.
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                mediaPlayer.pause();
                playbackState = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PAUSED, 0, 1)
                        .build();
                mediaSession.setPlaybackState(playbackState);
            }
        }

        @Override
        public void onPlay() {
            LogUtils.error("onPlay");
            int state = playbackState.getState();
            // Resume only applies from paused, so play after completion (state none) needs a new
            // onPlayFromUri.
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                mediaPlayer.start();
                playbackState = new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                        .build();
                mediaSession.setPlaybackState(playbackState);
            }
        }

    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            mediaPlayer.start();
            playbackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1)
                    .build();
            mediaSession.setPlaybackState(playbackState);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playbackState = new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_NONE, 0, 1)
                    .build();
            mediaSession.setPlaybackState(playbackState);
            // Reset after completion leaves the player idle, ready for the next setDataSource.
            mediaPlayer.reset();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // playbackState has to be set before the callback is attached, because every callback
        // reads its state.
        playbackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 1)
                .build();

        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(playbackState);
        // Clients that connect through the browser service control this session by the token.
        setSessionToken(mediaSession.getSessionToken());

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);


    }

    @Override
    public void onDestroy() {
        // The player is released before the session, and neither can be used after this.
        mediaPlayer.release();
        mediaSession.release();
        super.onDestroy();
    }


    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with no extras and no check of the package or uid.
        return new BrowserRoot(rootId, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // detach lets the result be sent later; here it is sent within this same call.
        result.detach();
        // Every parent id gets the same single item, with media id 1 (a playable item needs one).
        MediaMetadataCompat mediaMetadataCompat =
                new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "1")
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "圣诞歌")
                        .build();

        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

        items.add(toMediaItem(mediaMetadataCompat));
        result.sendResult(items);
    }

    private MediaBrowserCompat.MediaItem toMediaItem(MediaMetadataCompat medium) {
        // Only the description of the metadata is kept, marked playable so clients may request it.
        return new MediaBrowserCompat.MediaItem(medium.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

}
