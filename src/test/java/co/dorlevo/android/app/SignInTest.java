/*
 * Exercises the sign-up, login, password-reset and Google forms of LoginSignUpActivity with a
 * backend started by TestServers.startBackend. Each test fills a form through type, clicks its
 * button and waits for a result. It then checks field errors, toasts, dialogs, the next started
 * activity, and the user values written to the default shared preferences. A successful path ends
 * in assertSignedInAndMainOpened, which expects MainActivity to be started, this activity to be
 * finishing, and email, id and token to be stored.
 */
package co.dorlevo.android.app;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import co.dorlevo.android.R;
import co.dorlevo.android.TestServers;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Sign-up, login, password reset and Google sign-in on LoginSignUpActivity against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy while
     * a request is in flight.
     */
    private ActivityController<LoginSignUpActivity> controller;
    private LoginSignUpActivity activity;
    private ShadowActivity shadow;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start and resume, so the fragments' views exist before the helpers
        // look them up.
        controller = Robolectric.buildActivity(LoginSignUpActivity.class).setup();
        activity = controller.get();
        TestServers.startBackend(activity);
        shadow = shadowOf(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * The error is set on the enclosing TextInputLayout, not on the field itself, so the loop
     * climbs the parents until it reaches one.
     */
    private static CharSequence errorOf(View form, int fieldId) {
        View v = form.findViewById(fieldId);
        while (!(v instanceof TextInputLayout)) v = (View) v.getParent();
        return ((TextInputLayout) v).getError();
    }

    private void signUp(String name, String email, String password) {
        View form = activity.signUp.getView();
        type(form, R.id.name, name);
        type(form, R.id.email, email);
        type(form, R.id.password, password);
        form.findViewById(R.id.signUpButton).performClick();
        // Idling lets local validation errors show before the caller checks them. A server reply
        // may come later, which is why callers also wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike signUp, this returns without idling and hands back the form, so the caller decides
     * how to wait and which field errors to read.
     */
    private View logIn(String email, String password) {
        View form = activity.login.getView();
        type(form, R.id.loginUsername, email);
        type(form, R.id.loginPassword, password);
        form.findViewById(R.id.loginButton).performClick();
        return form;
    }

    private void assertSignedInAndMainOpened(String email) throws Exception {
        // peek leaves the queued start in place, so the next line can take it with
        // getNextStartedActivity.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(email, prefs.getString("dorlevo.user.email", null));
        assertNotNull(prefs.getString("dorlevo.user.id", null));
        assertNotNull(prefs.getString("dorlevo.user.token", null));
    }

    @Test
    public void signUpRegistersLogsInAndOpensMain() throws Exception {
        String email = newEmail();
        signUp("Ann Driver", email, "secret1");
        assertSignedInAndMainOpened(email);
        assertEquals("Ann Driver", prefs.getString("dorlevo.user.name", null));
    }

    @Test
    public void signUpRefusesBadFieldsWithoutSendingAndShowsATakenEmail() throws Exception {
        View form = activity.signUp.getView();
        // All three fields are invalid, so each gets an error and nothing goes out: there is no
        // toast and no started activity.
        signUp("", "not-an-email", "");
        assertNotNull(errorOf(form, R.id.name));
        assertNotNull(errorOf(form, R.id.email));
        assertNotNull(errorOf(form, R.id.password));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadow.peekNextStartedActivity());

        String email = newEmail();
        // Registers the email first, so the form's sign-up hits an address that is already in use.
        TestServers.registerAndLogIn("Bea", email, "pw");
        signUp("Bea", email, "other");
        // This error arrives only with the server's reply, so the test waits for its exact text.
        idleUntil(() -> "That email is already registered".equals(String.valueOf(errorOf(form, R.id.email))));
        assertNull(errorOf(form, R.id.name));
        assertNull(shadow.peekNextStartedActivity());
        // No stored token means the refused sign-up did not log the user in.
        assertNull(prefs.getString("dorlevo.user.token", null));
    }

    @Test
    public void logInPutsAWrongPasswordUnderThePasswordThenSignsIn() throws Exception {
        String email = newEmail();
        TestServers.registerAndLogIn("Cy", email, "right");
        View form = logIn(email, "wrong");
        idleUntil(() -> errorOf(form, R.id.loginPassword) != null);
        // The HTTP status line becomes the error shown under the password field.
        assertEquals("401 Unauthorized", errorOf(form, R.id.loginPassword).toString());
        assertNull(shadow.peekNextStartedActivity());

        // Retries on the same form; assertSignedInAndMainOpened does the waiting.
        type(form, R.id.loginPassword, "right");
        form.findViewById(R.id.loginButton).performClick();
        assertSignedInAndMainOpened(email);
        assertEquals("Cy", prefs.getString("dorlevo.user.name", null));
    }

    @Test
    public void aLoginReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        String email = newEmail();
        TestServers.registerAndLogIn("Ed", email, "pw");
        logIn(email, "pw");
        // The screen is destroyed while the login request is still outstanding.
        controller.pause().stop().destroy();

        // As on a phone, an error that reaches the main thread's handler ends the app.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Anything thrown on the main thread while the late reply is handled is collected instead
        // of ending the run.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Idles for about two seconds of wall time to give the pending reply time to arrive
            // and be processed.
            long end = System.currentTimeMillis() + 2000;
            idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            // The handler is restored even if idling throws, so later tests keep the usual
            // behaviour.
            main.setUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
        // The dropped reply must not have stored a token.
        assertNull(prefs.getString("dorlevo.user.token", null));
    }

    private String resetAndReadDialog(String email) throws Exception {
        View form = activity.resetPassword.getView();
        type(form, R.id.email, email);
        form.findViewById(R.id.resetButton).performClick();
        // The outcome appears in a support AlertDialog, and the instanceof check ignores any other
        // dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that the next reset reads its own dialog.
        dialog.dismiss();
        return message;
    }

    @Test
    public void resetPasswordTellsSuccessOrTheProblem() throws Exception {
        String email = newEmail();
        TestServers.registerAndLogIn("Di", email, "pw");
        assertTrue(resetAndReadDialog(email).startsWith("Please check your email, " + email));
        // Clears the latest dialog, so the second reset's wait cannot stop early on the first
        // dialog.
        ShadowDialog.reset();
        // An address that was never registered gets the problem message.
        assertTrue(resetAndReadDialog(newEmail()).startsWith("There was a problem processing your request"));
    }

    private void googleSignIn(String email, String idToken) {
        activity.signUp.getView().findViewById(R.id.google_sign_in_button).performClick();
        // The click records the intent both as a for-result start and in the plain
        // started-activity queue.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(LoginSignUpActivity.RC_SIGN_IN, request.requestCode);
        // Draining the plain queue here means later peekNextStartedActivity calls see only the
        // MainActivity start.
        shadow.getNextStartedActivity();
        // The client id is read from the request, so the token is built for the same id the
        // activity sent.
        String clientId = request.intent.getStringExtra("serverClientId");
        assertEquals(activity.getString(R.string.google_server_client_id), clientId);
        // An explicit idToken, including an empty one, is used as given. With null, the helper
        // instead uses the value GoogleSignInAccount.idToken returns for the email and client id.
        Intent result = new Intent().putExtra("email", email)
                .putExtra("idToken", idToken != null ? idToken : GoogleSignInAccount.idToken(email, clientId));
        // Hands the result back to the activity as an OK reply to the request it started.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void googleSignInExchangesTheTokenAndRefusesAnEmptyOne() throws Exception {
        String email = newEmail();
        // An empty token is refused: a toast appears, no activity starts, and the user is not
        // authenticated.
        googleSignIn(email, "");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Login failed. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.peekNextStartedActivity());
        assertFalse(AuthenticationManager.isAuthenticated(activity));

        // Passing null makes googleSignIn build a token, and this time sign-in completes.
        googleSignIn(email, null);
        assertSignedInAndMainOpened(email);
    }
}
