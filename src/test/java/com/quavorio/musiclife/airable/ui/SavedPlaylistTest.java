/*
 * Drives the dashboard through a full saved-playlist round trip under Robolectric. It waits for
 * the application's playlist manager and media server, binds a WireUpnpService with multicast off,
 * and fills the queue with two tracks. It then saves the queue under a name through the name
 * dialog, opens the list from the library, plays it and appends it to the queue, and finally
 * swipes its row open and deletes it. UI steps are followed by idling the main looper. The helper
 * shown lays the library container out at a fixed size, so list rows exist as children before they
 * are read or touched.
 */
package com.quavorio.musiclife.airable.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.StandinRule;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.ui.views.SwipeListLayout;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.WireUpnpService;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.seamless.util.MimeType;

import java.util.Arrays;

/** The queue saved under a name is listed from the library, reopens with its tracks, plays and queues them, and is swiped away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class SavedPlaylistTest {

    /**
     * Builds a queue entry whose title, id and resource URL path all come from the one string. The
     * 1L size and the loopback URL only have to be well formed, and the entry is tied to no UPnP
     * service.
     */
    private static BrowseEntry track(String title) {
        Res res = new Res(new MimeType("audio", "x-wav"), 1L, "http://127.0.0.1/" + title);
        return new BrowseEntry(new MusicTrack(title, "2", title, "Artist", "Album", new PersonWithRole("Artist", "Performer"), res), (Service) null);
    }

    @Test
    public void saveListReopenPlayQueueAndSwipeAway() throws Exception {
        MusicLifeApplication app = MusicLifeApplication.getInstance();
        // Blocks until the application's start has produced both the playlist manager and the
        // media server, since reading them earlier would give null.
        StandinRule.await(() -> app.getPlaylistManager() != null && app.getMediaServer() != null);
        // The UPnP service the dashboard binds (no network search here), as Android would hand it over.
        System.setProperty("upnp.multicast", "false");
        Intent upnp = new Intent(app, WireUpnpService.class);
        // Registers the binder of a created WireUpnpService as the answer to bindService for this
        // intent, so the dashboard's bind succeeds inside Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upnp, upnp.getComponent(),
                Robolectric.buildService(WireUpnpService.class).create().get().onBind(upnp));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        PlaylistManager queue = app.getPlaylistManager();
        // Two entries: the reopened list must show exactly these, and appending the list later
        // doubles the queue from 2 to 4.
        queue.addContentItems(Arrays.asList(track("One"), track("Two")), true);

        // Save, from the queue panel: Edit, Save, and the name.
        dashboard.findViewById(R.id.edit).performClick();
        dashboard.findViewById(R.id.save).performClick();
        // The name dialog is a dialog fragment added through a transaction, so the main looper is
        // idled before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog nameDialog = ((SavedPlaylistNameDialog) dashboard.getSupportFragmentManager().findFragmentByTag("editDialog")).getDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_save_playlist_text)).setText("Road trip");
        nameDialog.findViewById(R.id.save_action).performClick();
        // Lets the save run to its end so the library can list the new name.
        shadowOf(Looper.getMainLooper()).idle();

        // List, from the library.
        dashboard.findViewById(R.id.save_playlist_tv).performClick();
        // Exactly one saved list, the one just written. Because the library was laid out,
        // getChildAt(0) is that row's view.
        ListView rows = shown(dashboard).findViewById(R.id.saved_content_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);

        // Reopen, play, and add to the queue with the title bar's "...".
        row.findViewById(R.id.item_line_layout).performClick();
        View opened = shown(dashboard);
        ListView tracks = opened.findViewById(R.id.content_saveplaylist_List);
        assertEquals(2, tracks.getAdapter().getCount());
        // The saved list keeps the queue's order, so the first item is still "One".
        assertEquals("One", tracks.getAdapter().getItem(0).toString());
        opened.findViewById(R.id.play_now_saveplaylist_button).performClick();
        // Play now makes the first track of the reopened list the controller's current item.
        assertEquals("One", String.valueOf(app.getPlayerController().getCurrentItem()));
        dashboard.findViewById(R.id.page_title_right_img).performClick();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_list);
        // Picks position 0 of the action sheet. The queue then holds the two original entries plus
        // the two from the saved list, hence 4.
        actions.performItemClick(null, 0, 0);
        assertEquals(4, queue.getItemCount());

        // Delete: a swipe uncovers the row's Delete.
        FragmentNavigator.getInstance().popBackStack();
        rows = shown(dashboard).findViewById(R.id.saved_content_list);
        row = rows.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // All four events share one down time and sit at y 10. The x values go 900, 850, 500, 500,
        // which is a leftward drag of 400 pixels in total before release; the row must then settle
        // as Open.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 900}, {MotionEvent.ACTION_MOVE, 850}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], touch[1], 10, 0));
        }
        assertEquals(SwipeListLayout.Status.Open, ((SwipeListLayout) row).getStatus());
        // Checked before the delete, so the later assertFalse shows that the click removed the
        // name rather than that it was never stored.
        assertTrue(queue.getSavedPlaylistNames().contains("Road trip"));
        row.findViewById(R.id.tv_delete).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertFalse(queue.getSavedPlaylistNames().contains("Road trip"));
        System.clearProperty("upnp.multicast");
    }

    /** The screen shown in the library, laid out. */
    private static View shown(DashboardActivity dashboard) {
        // Idles first so pending fragment transactions land. It then measures and lays out the
        // library container at exactly 1080 by 1920, because Robolectric runs no real layout pass.
        // The returned view is that of the fragment now in the container.
        shadowOf(Looper.getMainLooper()).idle();
        View library = dashboard.findViewById(R.id.library);
        library.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        library.layout(0, 0, 1080, 1920);
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.library).getView();
    }
}
