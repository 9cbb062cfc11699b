package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rule: an answer other than 200/204 reaches the screen as an error with its HTTP code, not as data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableErrorTest {
    @Rule
    public StandinRule server = new StandinRule();

    @Test
    public void missingPageShowsTheErrorPage() throws Exception {
        AirableMusicService gone = new AirableMusicService();
        gone.setTitle("Gone");
        gone.setUrl(server.standin.getBaseUrl() + "radio/nosuchstation/x");
        ListViewRecorder view = new ListViewRecorder();
        new AirableMusicServicesPresenter(view).callDynamicService(gone);
        // Waits on the error rather than on shown, since a failed request records no list.
        StandinRule.await(() -> view.error != null);

        // The message is "response error code = " followed by the status, 404 here.
        assertEquals("response error code = 404", view.error);
        assertTrue(view.shown.isEmpty());
    }
}
