/*
 * Hosts the email login, sign-up and password reset fragments in one frame and switches between
 * them only by hiding and showing them. It implements each fragment's listener interface, so
 * fragment events arrive here. Link clicks run the fragment swaps, and focus changes or back
 * presses in the login fields swap the large and small logos. Google sign-in leaves as an intent
 * from onClickGoogleSignIn and returns through onActivityResult under RC_SIGN_IN.
 * handleGoogleSignInResult then trades the Google ID token for a server session before opening
 * MainActivity.
 */
package co.dorlevo.android.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorlevo.android.R;
import co.dorlevo.android.rest.AuthResponse;
import co.dorlevo.android.rest.ErrorResponse;
import co.dorlevo.android.rest.GoogleSignInRequest;
import co.dorlevo.android.rest.DorleVoApi;
import co.dorlevo.android.rest.DorleVoApiFactory;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import retrofit.RetrofitError;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class LoginSignUpActivity
        extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, // Google Sign In errors
        LoginFragment.OnFragmentInteractionListener,
        SignUpFragment.OnFragmentInteractionListener,
        ResetPasswordFragment.OnFragmentInteractionListener {

    public static final String TAG = LoginSignUpActivity.class.getName();

    /**
     * Built in onCreate with enableAutoManage, which connects it as the activity starts,
     * disconnects it as the activity stops, and sends unresolved connection errors to
     * onConnectionFailed.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * On a fresh start these are new instances. On re-creation they are the instances the fragment
     * manager restored, found by tag.
     */
    LoginFragment login;
    SignUpFragment signUp;
    ResetPasswordFragment resetPassword;

    @Bind(R.id.loginSignUpLayout)       LinearLayout layout;

    @Bind(R.id.loginSignUpLogoLarge)    ImageView logoLarge;
    @Bind(R.id.loginSignUpLogoSmall)    ImageView logoSmall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_signup);
        ButterKnife.bind(this);

        // Configure sign-in to request the user's ID, email address, name,
        // and ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_server_client_id))
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Options are passed before the transaction commits, so each fragment has them when its
        // view is created. A re-created activity takes back the fragments it had, found by tag.
        boolean restored = savedInstanceState != null;
        FragmentManager fm = getFragmentManager();
        // The tags used here must match the ones given in the add calls below, or a restored
        // activity will not find its fragments.
        login           = restored ? (LoginFragment) fm.findFragmentByTag("login") : new LoginFragment();
        signUp          = restored ? (SignUpFragment) fm.findFragmentByTag("signUp") : new SignUpFragment();
        resetPassword   = restored ? (ResetPasswordFragment) fm.findFragmentByTag("resetPassword") : new ResetPasswordFragment();
        // Set on every create, restored or not, because a restored fragment is a new object whose
        // options field starts empty. resetPassword gets no options.
        login.setGoogleSignInOptions(gso);
        signUp.setGoogleSignInOptions(gso);

        // A restored manager already holds the three fragments with their shown or hidden state,
        // so adding them again would stack duplicates in the frame.
        if (!restored) {
            // On first launch all three fragments go into the same frame, and only signUp is left
            // visible.
            fm.beginTransaction()
                    .add(R.id.loginSignUpFrame, login, "login")
                    .add(R.id.loginSignUpFrame, signUp, "signUp")
                    .add(R.id.loginSignUpFrame, resetPassword, "resetPassword")
                    .hide(login)
                    .hide(resetPassword)
                    .commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_SIGN_IN is handled here. Any other request code gets only the superclass
        // handling.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    /**
     * On a successful Google result, sends the ID token, the network country code and the server
     * client ID to the server; a good reply stores the session and opens MainActivity. A failed
     * Google result is only logged.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in with Google; exchange the ID token with the server.

            GoogleSignInAccount account = result.getSignInAccount();
            String token = account.getIdToken();

            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // ISO country code of the mobile network, as reported by TelephonyManager.
            String countryCode = tm.getNetworkCountryIso();

            GoogleSignInRequest googleSignInRequest = new GoogleSignInRequest();
            googleSignInRequest.token = token;
            googleSignInRequest.country = countryCode;
            // The same server client ID that onCreate passed to requestIdToken goes out as the
            // audience.
            googleSignInRequest.aud = getString(R.string.google_server_client_id);

            DorleVoApi dorleVoApi = DorleVoApiFactory.create();
            // Captured so the observer's callbacks can use the activity as a Context and finish
            // it.
            final Activity activity = this;
            dorleVoApi.googleSignIn(googleSignInRequest).
                    observeOn(AndroidSchedulers.mainThread()). // subscribe() executes on main thread
                    subscribe(new Observer<AuthResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only Retrofit errors get a toast and an Analytics record. Any other
                            // error ends the call with no message.
                            if (e instanceof RetrofitError) {
                                RetrofitError re = (RetrofitError) e;
                                ErrorResponse errorResponse = (ErrorResponse)re.getBodyAs(ErrorResponse.class);
                                Toast.makeText(getApplicationContext(), "Login failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                Analytics.logLogin(activity, "Google Sign In", false, String.valueOf(re.getBody()));
                                Log.debug(TAG, "error body: " + String.valueOf(re.getBody()));
                            }
                        }

                        @Override
                        public void onNext(AuthResponse authResponse) {
                            // Same success steps as in LoginFragment.login(), without the
                            // Apptentive identification, and with Google Sign In as the Analytics
                            // method.
                            AuthenticationManager authMgr = new AuthenticationManager(activity);
                            authMgr.authenticate(authResponse.userId, authResponse.token);
                            authMgr.setNameAndEmail(authResponse.name, authResponse.email);

                            String loginMessage = activity.getString(R.string.fragment_login_success);
                            Toast.makeText(getApplicationContext(), loginMessage, Toast.LENGTH_SHORT).show();

                            Analytics.logLogin(activity, "Google Sign In", true, null);

                            Intent i = new Intent(activity, MainActivity.class);
                            startActivity(i);
                            activity.finish();
                        }

                    });

        } else {
            Log.info(TAG, "Google Sign In failure");
        }
    }

    /**
     * Left empty. LoginFragment calls it after starting a request and handles the reply itself.
     */
    @Override
    public void onLoginPressed(String username, String password) {
    }

    @Override
    public void onResetPressed() {
    }

    /**
     * Swaps from login to sign-up with the shared enter and exit animations. Only login is hidden,
     * since it is the fragment whose link calls this.
     */
    @Override
    public void onClickLinkToSignUp() {
       Log.debug(TAG, "onClickLinkToSignUp");
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.login_sign_up_in, R.anim.login_sign_up_out)
                .hide(login)
                .show(signUp)
                .commit();
    }

    @Override
    public void onPressBackWithEditText() {
        // Reverses onFocusEditText. After either call, exactly one of the two logos is visible.
        Log.debug(TAG, "LoginSignUpActivity.onPressBackWithEditText");

        logoSmall.setVisibility(View.GONE);
        logoLarge.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickLinkToLogin() {
        // Hides both signUp and resetPassword, so the same swap returns to login from either
        // screen.
        Log.debug(TAG, "onClickLinkToLogin");
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.login_sign_up_in, R.anim.login_sign_up_out)
                .hide(signUp)
                .hide(resetPassword)
                .show(login)
                .commit();
    }

    /**
     * Works like onClickLinkToSignUp, but shows the reset fragment instead.
     */
    @Override
    public void onClickLinkToReset() {
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.login_sign_up_in, R.anim.login_sign_up_out)
                .hide(login)
                .show(resetPassword)
                .commit();
    }

    @Override
    public void onFocusEditText() {
        // Reached on any focus change in a login field, whether focus is gained or lost.
        Log.debug(TAG, "LoginSignUpActivity.onFocusEditText");

        logoLarge.setVisibility(View.GONE);
        logoSmall.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickGoogleSignIn() {
        // The sign-in screen's result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Reached through enableAutoManage. The failure is logged and nothing else changes.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.debug(TAG, "onConnectionFailed:" + connectionResult);
    }
}
