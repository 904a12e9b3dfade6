/*
 * Tests the login screen's three forms: sign-up, login and reset, each held as a field of the
 * activity. Each test builds its own activity through a controller, so a test can recreate it and
 * read the forms again from the new instance. assertShown requires exactly one form to be visible.
 * The tests cover switching forms by link, keeping the forms across a recreate, and the logo swap
 * when a field gains or loses focus.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import co.dorlevo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The login screen's links switch its three forms; a field's focus swaps the logos. */
@RunWith(RobolectricTestRunner.class)
public class LoginSignUpActivityTest {
    /**
     * setup takes the activity through create, start and resume. JUnit makes a new test object per
     * test, so each test gets a fresh controller.
     */
    private final ActivityController<LoginSignUpActivity> controller = Robolectric.buildActivity(LoginSignUpActivity.class).setup();
    /**
     * Not final, because a recreate puts a new activity here.
     */
    private LoginSignUpActivity activity = controller.get();

    private void click(Fragment form, int id) {
        form.getView().findViewById(id).performClick();
        // Applies the fragment change the link queued before the caller checks which form shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShown(Fragment shown) {
        for (Fragment form : new Fragment[] {activity.signUp, activity.login, activity.resetPassword}) {
            // A form must be hidden exactly when it is not the one expected, so exactly one of the
            // three is visible.
            assertEquals(form != shown, form.isHidden());
        }
    }

    @Test
    public void linksSwitchBetweenSignUpLoginAndReset() {
        // Lets the initial fragment changes apply, after which sign-up is the form shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(activity.signUp);

        click(activity.signUp, R.id.linkToLogin);
        assertShown(activity.login);
        click(activity.login, R.id.linkToResetPassword);
        assertShown(activity.resetPassword);
        click(activity.resetPassword, R.id.linkToLogin);
        assertShown(activity.login);
        click(activity.login, R.id.linkToSignUp);
        assertShown(activity.signUp);
    }

    @Test
    public void aRecreatedScreenKeepsItsThreeFormsAndTheOneShown() {
        click(activity.signUp, R.id.linkToLogin);
        // The recreated activity is a new object, so its forms must be read from it, not from the
        // old one.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Still three children after the recreate, so the forms were not added a second time.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.loginSignUpFrame)).getChildCount());
        assertShown(activity.login);
        click(activity.login, R.id.linkToSignUp);
        assertShown(activity.signUp);
    }

    @Test
    public void focusOnAFieldShowsTheSmallLogoAndBackBringsTheLargeOneBack() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.logoLarge.getVisibility());
        assertEquals(View.GONE, activity.logoSmall.getVisibility());

        View email = activity.signUp.getView().findViewById(R.id.email);
        // Focus must actually be taken here, or the logo checks below would prove nothing.
        assertTrue(email.requestFocus());
        assertEquals(View.GONE, activity.logoLarge.getVisibility());
        assertEquals(View.VISIBLE, activity.logoSmall.getVisibility());

        // The back key is sent before the input method, as when the keyboard is open. That clears
        // the field's focus and brings the large logo back.
        activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(email.hasFocus());
        assertEquals(View.VISIBLE, activity.logoLarge.getVisibility());
        assertEquals(View.GONE, activity.logoSmall.getVisibility());
    }
}
