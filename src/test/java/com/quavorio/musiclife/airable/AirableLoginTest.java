/*
 * Covers the service login form and logout. Opening a service's entry before logging in shows a
 * LoginFragment, found by its type among the navigator's fragments. A wrong password leads to an
 * error page under MUSIC_SERVICES_TAG, and after popping back the right password leads to the
 * service page with its four entries. The Logout row is then tapped while LogoutListener is
 * registered on EventBus to catch the posted ActionData. loginForm and submit are package-level
 * static helpers that AirableFromDashboardTest also uses.
 */
package com.quavorio.musiclife.airable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.TestMusicLifeApplication;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.airable.ui.LoginFragment;
import com.quavorio.musiclife.common.ActionData;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.util.AirableNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job: log in to a service with its form (a wrong password is refused), then log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMusicLifeApplication.class)
public class AirableLoginTest {
    @Rule
    public StandinRule server = new StandinRule();
    @Rule
    public RendererRule output = new RendererRule();

    @Test
    public void wrongPasswordIsRefusedRightOneLogsInAndLogoutEndsIt() throws Exception {
        output.pick(StandinRule.host());
        AirableMusicService melodia = new AirableMusicService();
        melodia.setId(Arrays.asList("melodia", "directory", "index"));
        melodia.setTitle("Melodia");
        melodia.setUrl(server.standin.getBaseUrl() + "melodia");
        AirableNavigator.jumpToNextPage(melodia);
        // The form is looked up by type, so its tag does not matter here.
        StandinRule.await(() -> loginForm() != null && loginForm().getView() != null);
        TextView button = loginForm().getView().findViewById(R.id.airable_login_tv);
        assertTrue(button.isShown());
        assertEquals("Log in", button.getText().toString());

        submit("demo", "wrong");
        // This lookup may still be null; the wait below looks again on each try.
        AirableMusicServicesFragment page = (AirableMusicServicesFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableMusicServicesFragment.MUSIC_SERVICES_TAG);
        StandinRule.await(() -> page != null || FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableMusicServicesFragment.MUSIC_SERVICES_TAG) != null);
        // Fetched again after the wait, when the lookup is known to return a fragment.
        AirableMusicServicesFragment error = (AirableMusicServicesFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableMusicServicesFragment.MUSIC_SERVICES_TAG);
        // The error text view is in place once the error page's view exists.
        StandinRule.await(() -> error.getView() != null && error.getView().findViewById(R.id.error_msg_text) != null);
        assertEquals("Wrong user name or password", ((TextView) error.getView().findViewById(R.id.error_msg_text)).getText().toString());

        // Popping the error page returns to the login form, which submit finds again through
        // loginForm.
        FragmentNavigator.getInstance().popBackStack();
        submit("demo", "secret");
        // The service page's tag is AirableMusicServicesFragment.TAG, an underscore and the
        // service URL.
        AirableMusicServicesFragment service = (AirableMusicServicesFragment) FragmentNavigator.getInstance().getFragmentManager()
                .findFragmentByTag(AirableMusicServicesFragment.TAG + "_" + melodia.getUrl());
        RecyclerView rows = service.getView().findViewById(R.id.music_services_rv);
        StandinRule.await(() -> AirableServicesTest.shownTexts(rows).contains("Logout"));
        assertEquals(Arrays.asList("Albums", "Playlists", "Search", "Logout"), AirableServicesTest.shownTexts(rows));

        LogoutListener subscriber = new LogoutListener();
        EventBus.getDefault().register(subscriber);
        // The last of the four entries is Logout, and its name view takes the tap.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.common_item_name).performClick();
        StandinRule.await(() -> subscriber.posted != null);
        // Unregistered right after the wait so the listener does not receive posts from later
        // tests.
        EventBus.getDefault().unregister(subscriber);
        // The posted action names the service it logs out of.
        assertEquals("melodia", subscriber.posted.getActionName());
    }

    /**
     * Returns the first LoginFragment in the navigator's fragment manager, or null while none is
     * added, which is why callers wait on it.
     */
    static LoginFragment loginForm() {
        for (Fragment f : FragmentNavigator.getInstance().getFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                return (LoginFragment) f;
            }
        }
        return null;
    }

    /**
     * Needs the form's view to exist; it fills both fields and taps the button without waiting for
     * the answer.
     */
    static void submit(String user, String password) {
        View form = loginForm().getView();
        ((EditText) form.findViewById(R.id.airable_username_et)).setText(user);
        ((EditText) form.findViewById(R.id.airable_pwd_et)).setText(password);
        form.findViewById(R.id.airable_login_tv).performClick();
    }

    /**
     * Keeps the last ActionData posted while it is registered, so the test can read it after its
     * wait.
     */
    public static class LogoutListener {
        ActionData posted;

        @Subscribe
        public void onAction(ActionData data) {
            posted = data;
        }
    }
}
