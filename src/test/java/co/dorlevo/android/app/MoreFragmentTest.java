package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import co.dorlevo.android.R;
import co.dorlevo.android.services.DorleVoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11: the Profile tab shows the user, opens About, Feedback and Settings, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private MoreFragment start(String name) {
        prefs.edit().putString("dorlevo.user.id", "u1").putString("dorlevo.user.token", "t1")
                .putString("dorlevo.user.name", name).putString("dorlevo.user.email", "ann@example.com").commit();
        MainActivity activity = MainActivityTest.launch(app, null);
        shadowOf(app).clearNextStartedActivities();
        return (MoreFragment) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
    }

    private String click(MoreFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsNameAndEmailOpensAboutAndDebugSettingsAndLogsOut() {
        MoreFragment fragment = start("Ann Lee");
        assertEquals("Ann Lee", fragment.textName.getText().toString());
        assertEquals("ann@example.com", fragment.textEmail.getText().toString());
        assertEquals(View.VISIBLE, fragment.debugRow.getVisibility());

        assertEquals(AboutActivity.class.getName(), click(fragment, R.id.rowAbout));
        fragment.getView().findViewById(R.id.rowFeedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // ButterKnife takes clicks again after this
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SettingsActivity.class.getName(), click(fragment, R.id.rowDebug));
        assertEquals(LoginSignUpActivity.class.getName(), click(fragment, R.id.rowLogout));
        for (String key : new String[] {"id", "token", "name", "email"}) {
            assertNull(prefs.getString("dorlevo.user." + key, null));
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(DorleVoService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void withoutANameTheEmailTakesTheNameLine() {
        MoreFragment fragment = start(null);
        assertEquals("ann@example.com", fragment.textName.getText().toString());
        assertEquals(View.GONE, fragment.textEmail.getVisibility());
    }
}
