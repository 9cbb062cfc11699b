/*
 * Robolectric tests that drive the remote's activities against a ReceiverStandin bound on
 * loopback, through the CommandSink from CommandSinks.getInstance(). setUp binds the receiver, and
 * each test connects before building an activity: it sets the device model, installs a main-looper
 * handler that records message codes in linkEvents, connects, waits for code 2019, then starts
 * AppController. Tests act through clicks and hand-built MotionEvents, then poll the receiver's
 * fields or the views with waitFor, which idles the main looper between checks because replies
 * come from other threads. tearDown destroys the activity, disconnects the sink, closes the
 * receiver and resets the static heartbeat interval.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.remotecontrolcore.ui.activity.RemoteMainActivity;
import com.quavorio.remotecontrolcore.ui.activity.SoloPadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.R;
import app.common.context.AppContext;
import app.net.transport.CommandSink;
import app.net.transport.Commands;
import app.remote.fragment.SubwooferFragment2;
import app.remote.control.controller.AppController;
import app.remote.control.model.DeviceModel;
import app.remote.control.util.DeviceModelHelper;
import lib.core.remote.command.CommandSinks;
import shared.common.device.util.DeviceUtils;
import standin.receiver.ReceiverStandin;

/** The receiver remote against the receiver stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
public class RemoteControlTest {
    /**
     * Bound in setUp and closed in tearDown; tests read its fields to see what reached it, and
     * some write them to change what it answers next.
     */
    private ReceiverStandin receiver;
    /**
     * Holds msg.what of each message the sink's handler gets, in arrival order; JUnit makes a new
     * instance per test, so it starts empty each time.
     */
    private final List<Integer> linkEvents = new CopyOnWriteArrayList<Integer>();
    /**
     * tearDown disconnects this sink so the next test starts from a fresh connect.
     */
    private final CommandSink sink = CommandSinks.getInstance();
    /**
     * Set only by openSoloRemote, so tearDown destroys it only when that helper ran; other tests
     * destroy their own activities.
     */
    private ActivityController<SoloPadMainActivity> host;
    private SoloPadMainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // the receiver's port is fixed: wait (bounded) while another test run holds it
        long end = System.currentTimeMillis() + 60000;
        while (receiver == null) {
            try {
                receiver = ReceiverStandin.onLoopback();
            } catch (java.net.BindException e) {
                // Retries every 200 ms; once 60 s have passed the BindException propagates and the
                // test fails in setUp.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            // The lifecycle runs in the system's order: pause, then stop, then destroy.
            host.pause().stop().destroy();
        }
        sink.disconnect();
        receiver.close();
        // A static that lostHeartbeatReportsTheConnectionLost lowers to 100 ms; resetting it here
        // stops the short interval leaking into later tests in the same JVM.
        app.remote.control.Config.heartbeatIntervalMs = 10000;
    }

    /** Connects as the device list does (its handler gets the link events) and starts the hub. */
    private void connect(DeviceModel model) throws Exception {
        // Set before connecting and before any activity is built, so both see this model.
        DeviceModelHelper.setDeviceModel(model);
        // The handler is on the main looper, so its messages arrive only when waitFor or an
        // explicit idle runs that looper.
        sink.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                linkEvents.add(msg.what);
            }
        });
        sink.connect(receiver.getHost());
        // Blocks until code 2019 arrives; the no-receiver test asserts 2019 never comes after a
        // failed connect, so a dead link ends here in a timeout.
        waitFor(() -> linkEvents.contains(2019));
        // Started only once the link is up.
        AppController.getInstance().start();
    }

    private void openSoloRemote() throws Exception {
        connect(DeviceModel.SOLO_MUSIC);
        // setup() takes the activity through create, start and resume to a visible window.
        host = Robolectric.buildActivity(SoloPadMainActivity.class).setup();
        activity = host.get();
        TextView volume = (TextView) activity.findViewById(R.id.value);
        // The shown volume reaching 30 means the first state reply has landed; the knob test
        // counts its steps from there.
        waitFor(() -> "30".contentEquals(volume.getText()));
    }

    /**
     * Polls the condition for up to 20 s and throws an AssertionError if it never holds; a
     * condition that throws ends the wait with that exception.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the posted handler messages and view updates that paused Robolectric loopers
            // otherwise hold back.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Gives the network threads real time between checks.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; each call builds a separate
        // event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly, visible or
     * not; null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void connectsAndOpensTheReceiverRemote() throws Exception {
        connect(DeviceModel.AVR390);
        ActivityController<RemoteMainActivity> avr = Robolectric.buildActivity(RemoteMainActivity.class).setup();
        try {
            TextView volume = (TextView) avr.get().findViewById(R.id.value);
            waitFor(() -> "30".contentEquals(volume.getText()));
            // the Media tab's info panel: every row shows the receiver's value
            ((View) findText(avr.get().getWindow().getDecorView(), "Media").getParent()).performClick();
            waitFor(() -> infoRowsFilled(avr.get().findViewById(R.id.info_recycler_view)));
            // its seek keys, << and >>, reach the receiver
            avr.get().findViewById(R.id.seek_back_remote_icon).performClick();
            avr.get().findViewById(R.id.seek_fwd_remote_icon).performClick();
            waitFor(() -> receiver.keys.contains((int) Commands.KEY_SEEK_BACK)
                    && receiver.keys.contains((int) Commands.KEY_SEEK_FORWARD));
        } finally {
            // This activity is not held in host, so the test destroys it itself, even when a wait
            // times out.
            avr.pause().stop().destroy();
        }
    }

    @Test
    public void standbyButtonSwitchesTheReceiverAndTheOverlay() throws Exception {
        openSoloRemote();
        View standbyButton = activity.findViewById(R.id.standby_remote_icon);
        standbyButton.performClick();
        waitFor(() -> receiver.power == 0);
        View overlay = activity.findViewById(R.id.standby_overlay);
        assertNotNull(overlay);
        assertTrue(overlay.isShown());
        // Mute stays disabled while the receiver is in standby and is enabled again after wake-up.
        waitFor(() -> !activity.findViewById(R.id.mute_remote_icon).isEnabled());

        // In standby the overlay leaves STBY to a finger on the window
        int[] at = new int[2];
        standbyButton.getLocationInWindow(at);
        // The button's centre in window coordinates; the touches go to the decor view, so the
        // overlay above the button gets them first.
        float x = at[0] + standbyButton.getWidth() / 2f;
        float y = at[1] + standbyButton.getHeight() / 2f;
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
        waitFor(() -> receiver.power == 1);
        assertFalse(overlay.isShown());
        waitFor(() -> activity.findViewById(R.id.mute_remote_icon).isEnabled());
    }

    @Test
    public void volumeKnobTurnsTheVolumeUpAndDown() throws Exception {
        openSoloRemote();
        View knob = activity.findViewById(R.id.volume_view);
        float cx = knob.getWidth() / 2f;
        float cy = knob.getHeight() / 2f;
        float r = knob.getWidth() / 3f;
        // d = r/√2 puts (cx-d, cy-d) on the same circle, 45° from the left point: for a 300 px
        // wide knob, r = 100 and d ≈ 70.7.
        float d = (float) (r / Math.sqrt(2));
        // clockwise from the left (180 degrees) to up-left (225 degrees): one step up
        touch(knob, MotionEvent.ACTION_DOWN, cx - r, cy);
        touch(knob, MotionEvent.ACTION_MOVE, cx - d, cy - d);
        touch(knob, MotionEvent.ACTION_UP, cx - d, cy - d);
        waitFor(() -> receiver.volume == 31);
        // and back: one step down
        touch(knob, MotionEvent.ACTION_DOWN, cx - d, cy - d);
        touch(knob, MotionEvent.ACTION_MOVE, cx - r, cy);
        touch(knob, MotionEvent.ACTION_UP, cx - r, cy);
        waitFor(() -> receiver.volume == 30);
        // clockwise across the right (315 degrees to 45, where the angle wraps past 360): one step up
        // from the volume the knob shows (a late answer to the first turn may still show 31)
        int shown = Integer.parseInt(((TextView) activity.findViewById(R.id.value)).getText().toString());
        touch(knob, MotionEvent.ACTION_DOWN, cx + d, cy - d);
        touch(knob, MotionEvent.ACTION_MOVE, cx + d, cy + d);
        touch(knob, MotionEvent.ACTION_UP, cx + d, cy + d);
        waitFor(() -> receiver.volume == shown + 1);
    }

    @Test
    public void muteButtonMutesTheReceiver() throws Exception {
        openSoloRemote();
        View mute = activity.findViewById(R.id.mute_remote_icon);
        mute.performClick();
        waitFor(() -> receiver.mute == 1);
        waitFor(mute::isSelected);
    }

    @Test
    public void pickingASourceSelectsItOnTheReceiver() throws Exception {
        openSoloRemote();
        View sources = activity.findViewById(R.id.source_con);
        TextView bd = findText(sources, "BD");
        assertNotNull(bd);
        bd.performClick();
        // Waits until the receiver's sources entry at index 1 holds 0x02 after the BD press.
        waitFor(() -> Integer.valueOf(0x02).equals(receiver.sources.get(1)));
        waitFor(() -> findText(sources, "BD").isSelected());
        // Only the picked source is selected; another label, such as CD, is not.
        assertFalse(findText(sources, "CD").isSelected());
    }

    @Test
    public void subwooferSliderTrimsTheSubwoofer() throws Exception {
        openSoloRemote();
        // showing the page again re-reads volume and trim, now that the slider has its size
        receiver.volume = 33;
        receiver.subwoofer = 6;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag(SubwooferFragment2.TAG);
        // commitNow runs each hide or show at once, so the show triggers the page's re-read before
        // the next line.
        fm.beginTransaction().hide(page).commitNow();
        fm.beginTransaction().show(page).commitNow();
        TextView volume = (TextView) activity.findViewById(R.id.value);
        // The new volume shows that the re-read was answered.
        waitFor(() -> "33".contentEquals(volume.getText()));
        // The pause and the idle let the trim reply that follows the volume reach the slider.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        View slider = activity.findViewById(R.id.subwoofer);
        // The slider's line height and its indicator size, as dp converted to pixels for this
        // screen's density.
        float lineY = DeviceUtils.dpToPx(activity, 40 + 20 + 25);
        float indicator = DeviceUtils.dpToPx(activity, 20);
        // The track runs from indicator/2 to width - indicator/2, and a trim t from -20 to 20 sits
        // at (t + 20)/40 along it, so +6 gives 0.65; with a 1000 px slider and a 60 px indicator,
        // x = 940 × 0.65 + 30 = 641.
        float thumb = (slider.getWidth() - indicator) * 0.65f + indicator / 2;
        // The thumb stands at the receiver's +3 dB, and pressed in place it sends
        // +3 dB back (the stand-in's trim is set off it first, so that the press shows)
        receiver.subwoofer = 1;
        touch(slider, MotionEvent.ACTION_DOWN, thumb, lineY);
        touch(slider, MotionEvent.ACTION_UP, thumb, lineY);
        waitFor(() -> receiver.subwoofer == 6);
        // dragged to the left end, as far as the thumb's indicator reaches, it sends the least trim
        float end = indicator * 3 / 4f;
        touch(slider, MotionEvent.ACTION_DOWN, thumb, lineY);
        touch(slider, MotionEvent.ACTION_MOVE, end, lineY);
        touch(slider, MotionEvent.ACTION_UP, end, lineY);
        waitFor(() -> receiver.subwoofer == -20);
        touch(slider, MotionEvent.ACTION_DOWN, end, lineY);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.8f, lineY);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.8f, lineY);
        // Only the sign is checked after the drag toward 80% of the width.
        waitFor(() -> receiver.subwoofer > 0);
        // dragged from there on past the left end, the thumb stops at the end: the least trim. The
        // page is shown again first: once its volume is back, the thumb stands at the receiver's trim
        receiver.volume = 34;
        fm.beginTransaction().hide(page).commitNow();
        fm.beginTransaction().show(page).commitNow();
        waitFor(() -> "34".contentEquals(volume.getText()));
        // The same mapping as the thumb above, but for the receiver's current trim: trim 5 gives
        // (5 + 20)/40 = 0.625 of the track.
        float trim = (slider.getWidth() - indicator) * (receiver.subwoofer + 20) / 40f + indicator / 2;
        touch(slider, MotionEvent.ACTION_DOWN, trim, lineY);
        // x = 0 lies left of the track start.
        touch(slider, MotionEvent.ACTION_MOVE, 0, lineY);
        touch(slider, MotionEvent.ACTION_UP, 0, lineY);
        waitFor(() -> receiver.subwoofer == -20);
    }

    @Test
    public void navigationAndTransportKeysReachTheReceiver() throws Exception {
        openSoloRemote();
        View pad = activity.findViewById(R.id.navigationView);
        // A point on the vertical centre line, 16 dp below the top of a square as wide as the pad
        // and centred in it: for a 300x400 px pad where 16 dp is 40 px, up = 200 - (150 - 40) =
        // 90.
        float up = pad.getHeight() / 2f - (pad.getWidth() / 2f - DeviceUtils.dpToPx(activity, 16));
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, up);
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, up);
        waitFor(() -> receiver.keys.contains((int) Commands.KEY_UP));

        receiver.playback = 2;
        activity.findViewById(R.id.play_remote_icon).performClick();
        waitFor(() -> receiver.keys.contains((int) Commands.KEY_PLAY));
        // Checked without waiting because the receiver's playback value is expected to have
        // changed from 2 to 1 by the time KEY_PLAY shows up in its keys.
        assertEquals(1, receiver.playback);
    }

    @Test
    public void infoPanelShowsWhatTheReceiverReports() throws Exception {
        openSoloRemote();
        View info = activity.findViewById(R.id.info_con);
        // Only the first text is awaited; the others are expected to be shown by then.
        waitFor(() -> findText(info, "Dolby Digital 5.1") != null);
        assertNotNull(findText(info, "CD"));
        assertNotNull(findText(info, "48 kHz"));
        assertNotNull(findText(info, "On")); // room EQ
        waitFor(() -> infoRowsFilled(info.findViewById(R.id.info_recycler_view)));
    }

    /** No row of the info list still shows "---", the value of a row that had no reply. */
    private static boolean infoRowsFilled(RecyclerView rows) {
        // Binds a fresh holder of view type 0 for every position, so rows outside the laid-out
        // part of the list are checked too.
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, i);
            if ("---".contentEquals(((TextView) row.itemView.findViewById(R.id.info_value)).getText())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void lostHeartbeatReportsTheConnectionLost() throws Exception {
        // Set before connect, and tearDown resets it.
        app.remote.control.Config.heartbeatIntervalMs = 100;
        connect(DeviceModel.AVR390);
        Thread.sleep(500); // answered beats keep the link
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(linkEvents.contains(2021));

        // Once silent, the receiver leaves the beats unanswered.
        receiver.silent = true;
        waitFor(() -> linkEvents.contains(2021));
        // the broadcast follows the handler message on the heartbeat thread
        waitFor(() -> {
            boolean broadcast = false;
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Any one broadcast with that action among those sent so far is enough.
                broadcast |= "HEART_BEAT_ERROR".equals(intent.getAction());
            }
            return broadcast;
        });
    }

    @Test
    public void connectingWithNoReceiverReportsTheFailure() throws Exception {
        // The host is read before close, so the connect targets the same address with nothing
        // listening.
        String host = receiver.getHost();
        receiver.close();
        // The same recording handler as in connect, but the test neither sets a device model nor
        // starts AppController.
        sink.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                linkEvents.add(msg.what);
            }
        });
        sink.connect(host);
        waitFor(() -> linkEvents.contains(2020));
        assertFalse(linkEvents.contains(2019));
    }

    @Test
    public void oneReadWithTwoFramesReachesTheListenersAsTwoAndErrorAnswersAreDropped() throws Exception {
        // Frees the receiver's port so a bare ServerSocket can take it below, bound to loopback
        // with a backlog of 1.
        receiver.close();
        List<String> frames = new CopyOnWriteArrayList<String>();
        java.net.ServerSocket bound = null;
        for (long end = System.currentTimeMillis() + 10000; bound == null; ) {
            try {
                bound = new java.net.ServerSocket(ReceiverStandin.PORT, 1, java.net.InetAddress.getLoopbackAddress());
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        try (java.net.ServerSocket device = bound) {
            connect(DeviceModel.AVR390);
            // Records bytes 2 and 5 of each frame it is handed as "b2:b5".
            sink.addDataListener(bytes -> frames.add(bytes[2] + ":" + bytes[5]));
            try (java.net.Socket link = device.accept()) {
                // Two frames sent in one write; the listener must get them as two calls.
                link.getOutputStream().write(new byte[] {0x21, 1, 0x0D, 0, 1, 40, 0x0D, 0x21, 1, 0x0E, 0, 1, 1, 0x0D});
                waitFor(() -> frames.size() == 2);
                // A frame the test expects to be dropped; the 200 ms pause lets it arrive before
                // the next frame, so a count of exactly 3 shows it was not delivered.
                link.getOutputStream().write(new byte[] {0x21, 1, 0x0D, (byte) 0x85, 1, 41, 0x0D});
                Thread.sleep(200);
                link.getOutputStream().write(new byte[] {0x21, 1, 0x0D, 0, 1, 42, 0x0D});
                waitFor(() -> frames.size() == 3);
            }
        }
        // Checks the order too: both frames of the first write come first, then the last one.
        assertEquals("[13:40, 14:1, 13:42]", frames.toString());
    }
}
