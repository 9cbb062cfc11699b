package com.quavorio.musiclife.mediaplayer;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.quavorio.musiclife.BrowserServiceStart;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.media.StandinMediaStore;

/**
 * Another app browses MusicPlaybackService and, through its session's controller, plays,
 * pauses and resumes a URI, plays the next one after the first ends, and one that cannot be read
 * returns the session to none (the start of the service, BrowserServiceStart, with its defaults).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackServiceTest {

    @Test
    public void aClientBrowsesPlaysPausesResumesAndPlaysTheNextUri() throws Exception {
        String tones = Uri.fromFile(StandinMediaStore.mediaDir()) + "/";
        assertEquals(List.of("root: 0", "child: \"1\" 圣诞歌, playable",
                "play " + tones + "sunrise.wav: PLAYING, title Sunrise",
                "pause: PAUSED, title Sunrise",
                "play: PLAYING, title Sunrise",
                "the track ends: NONE, title Sunrise",
                "play " + tones + "dusk.wav: PLAYING, title Dusk",
                "play " + tones + "missing.wav: NONE, title Dusk"), BrowserServiceStart.host());
    }
}
