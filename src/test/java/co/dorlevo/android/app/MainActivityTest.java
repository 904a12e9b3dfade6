/*
 * Tests the main screen, and provides the static helpers signIn and launch that the Friends and
 * Profile tests reuse. signIn stores a user id and a token, and launch registers an MqttService
 * binder before running the activity to the resumed state. The tests check the title, tabs and
 * pages, the push registration start, the Feedback dialog, the redirect to login when signed out,
 * and the options menu, including a publish to a test broker.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import co.dorlevo.android.R;
import co.dorlevo.android.TestServers;
import co.dorlevo.android.services.MqttService;
import co.dorlevo.android.services.push.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, its tabs, Feedback, the signed-out redirect and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both values are stored, because a user id without a token does not count as signed in.
     */
    static void signIn(Application app) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("dorlevo.user.id", "u1").putString("dorlevo.user.token", "t1").commit();
    }

    /**
     * Launches MainActivity as the host does: its binding to MqttService reaches that service's
     * binder (Robolectric connects a binding only to a registered binder), a fresh one if none.
     */
    static MainActivity launch(Application app, IBinder mqtt) {
        // Registered before the activity is built, so the binding it makes while starting finds
        // this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt != null ? mqtt : Robolectric.buildService(MqttService.class).create().get().onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread work the start queued, so callers see the finished screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MainActivity start(boolean signedIn) {
        if (signedIn) {
            signIn(app);
        }
        return launch(app, null);
    }

    @Test
    public void signedInShowsTitleThreeTabsWithTheirPagesAndStartsPushRegistration() {
        MainActivity activity = start(true);

        assertEquals("DorleVo", activity.toolbar.getTitle().toString());
        assertEquals(3, activity.tabs.getTabCount());
        String[] titles = {"Rules", "Friends", "Profile"};
        Class<?>[] pages = {RulesFragment.class, FriendsFragment.class, MoreFragment.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], activity.tabs.getTabAt(i).getText().toString());
            // Each page is found by the tag the pager gives position i and must be of the class at
            // the same index.
            Object page = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(pages[i], page.getClass());
        }
        assertNotNull(TestServers.lastStartedService(app, RegistrationIntentService.class));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // ButterKnife takes clicks again after this
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        MainActivity activity = start(false);

        // With no stored user, the screen starts LoginSignUpActivity and finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensSettingsAndLogsOut() {
        MainActivity activity = start(true);
        Menu menu = activity.toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.action_logout));
        assertNotNull(menu.findItem(R.id.action_mqtt_test));

        // clickMenuItem returns true only when the item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_logout));
        // Logging out removes the stored token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("dorlevo.user.token", null));
        assertEquals(LoginSignUpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mqttTestItemPublishesToTheBroker() throws Exception {
        // Here the activity binds to this service, started against the test broker, rather than to
        // a fresh one.
        MqttService service = TestServers.startMqttService(app);
        signIn(app);
        MainActivity activity = launch(app, service.onBind(null));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_mqtt_test));
        // Publishing completes off the main thread, so the test keeps idling until the broker has
        // this message on the topic "test/options-menu".
        TestServers.idleUntil(() -> TestServers.received("test/options-menu").contains("Clicked options menu item"));
    }
}
