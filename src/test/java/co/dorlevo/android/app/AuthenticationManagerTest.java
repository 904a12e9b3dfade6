/*
 * Checks that AuthenticationManager.isAdmin is decided by the email stored under
 * "dorlevo.user.email" in the default preferences. A plain Application replaces the app's own
 * class, so no app startup runs around these checks.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticationManagerTest {
    private static boolean adminWith(String email) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the manager built on the next line reads this email.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dorlevo.user.email", email).commit();
        return new AuthenticationManager(app).isAdmin();
    }

    @Test
    public void adminRestsOnTheStoredEmailsDomainInAnyCase() {
        assertTrue(adminWith("ann@devteam.example"));
        assertTrue(adminWith("Bob@Company.EXAMPLE"));
        // The domain "company.example.org" still fails after "Company.EXAMPLE" passes, so a
        // mixed-case domain is accepted but one with extra trailing labels is not.
        assertFalse(adminWith("eve@company.example.org"));
    }
}
