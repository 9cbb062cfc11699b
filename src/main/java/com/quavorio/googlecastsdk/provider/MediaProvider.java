package com.quavorio.googlecastsdk.provider;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaTrack;

import java.util.List;

/**
 * Builds the Cast tracks and queue items that CastPlayerImpl.playMedia queues. The parameters are
 * named by what MediaPlayerController passes in each position.
 */
public class MediaProvider {

    /**
     * An audio track with the given id (the track's index in the play queue).
     */
    public static MediaTrack createMediaTrack(long trackId, String mimeType, String subtype,
                                              String contentId, String name, String language) {
        return new MediaTrack.Builder(trackId, MediaTrack.TYPE_AUDIO)
                .setContentType(mimeType)
                .setContentId(contentId)
                .setName(name)
                .setLanguage(language)
                .build();
    }

    /**
     * A queue item playing url, with the title and subtitle as metadata; duration is in seconds.
     */
    public static MediaQueueItem createQueueItem(String title, String subtitle, String studio,
                                                 int duration, String url, String mimeType,
                                                 String imageUrl, String bigImageUrl,
                                                 List<MediaTrack> tracks) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        metadata.putString(MediaMetadata.KEY_STUDIO, studio);

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .setStreamDuration(duration * 1000L)
                .setMediaTracks(tracks)
                .build();
        return new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
    }
}
