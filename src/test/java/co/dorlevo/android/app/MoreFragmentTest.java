/*
 * Tests the Profile page, tab 2 of the main screen, for a signed-in user with a stored name and
 * email. It checks the name and email lines, the rows that start About and Settings or open
 * Feedback, and that logout clears the user, starts login and stops DorleVoService. It also checks
 * the change-password dialog against a test backend, before and after the account exists.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import co.dorlevo.android.R;
import co.dorlevo.android.TestServers;
import co.dorlevo.android.services.DorleVoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Profile tab shows the user, opens About, Feedback and Settings, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private MoreFragment start(String name) {
        // Passing null as the name removes that key from the preferences, which is how start(null)
        // stores a user without a name.
        prefs.edit().putString("dorlevo.user.id", "u1").putString("dorlevo.user.token", "t1")
                .putString("dorlevo.user.name", name).putString("dorlevo.user.email", "ann@example.com").commit();
        MainActivity activity = MainActivityTest.launch(app, null);
        // Clears the starts made during launch, so click() returns the activity its row starts.
        shadowOf(app).clearNextStartedActivities();
        return (MoreFragment) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
    }

    private String click(MoreFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the class name of the activity the click started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsNameAndEmailOpensAboutAndDebugSettingsAndLogsOut() {
        MoreFragment fragment = start("Ann Lee");
        assertEquals("Ann Lee", fragment.textName.getText().toString());
        assertEquals("ann@example.com", fragment.textEmail.getText().toString());
        // The debug row is shown in this build.
        assertEquals(View.VISIBLE, fragment.debugRow.getVisibility());

        assertEquals(AboutActivity.class.getName(), click(fragment, R.id.rowAbout));
        // Feedback opens a dialog instead of starting an activity, so it is not checked through
        // click().
        fragment.getView().findViewById(R.id.rowFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // ButterKnife takes clicks again after this
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SettingsActivity.class.getName(), click(fragment, R.id.rowDebug));
        assertEquals(LoginSignUpActivity.class.getName(), click(fragment, R.id.rowLogout));
        // Logout removes all four stored user values.
        for (String key : new String[] {"id", "token", "name", "email"}) {
            assertNull(prefs.getString("dorlevo.user." + key, null));
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(DorleVoService.class.getName(), stopped.getComponent().getClassName());
    }

    private String changePassword(MoreFragment fragment) throws Exception {
        // Clearing the dialogs first ensures the wait below ends on the dialog this click opens,
        // not an earlier one.
        ShadowDialog.reset();
        fragment.getView().findViewById(R.id.rowChangePassword).performClick();
        // The backend reply comes later, so the test idles until an AlertDialog shows.
        TestServers.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutANameTheEmailTakesTheNameLineAndChangePasswordResetsIt() throws Exception {
        MoreFragment fragment = start(null);
        // With no name, the email moves to the name line and the email line is hidden.
        assertEquals("ann@example.com", fragment.textName.getText().toString());
        assertEquals(View.GONE, fragment.textEmail.getVisibility());

        TestServers.startBackend(app);
        // The backend is running but has no such account yet, so the request comes back with the
        // error message.
        assertTrue(changePassword(fragment).startsWith("There was a problem processing your request"));
        TestServers.registerAndLogIn("Ann", "ann@example.com", "pw");
        // Once the account exists and is logged in, the reply names the stored email.
        assertTrue(changePassword(fragment).startsWith("Please check your email, ann@example.com"));
    }
}
