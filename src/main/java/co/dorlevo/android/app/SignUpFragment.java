/*
 * Runs the email-and-password sign-up form and hands other actions to its host activity. Saripaar
 * annotations on the name, email and password fields drive a Validator; pressing sign up
 * validates, and on success a toast is shown and register is called. register sends a registration
 * request, then logs in with the same email and password. On the main thread it either stores the
 * returned user id, token, name and email and opens MainActivity, or shows the server's error
 * under the email field. Focus changes, Back, the login link and Google sign-in go to the host,
 * which onAttach requires to implement OnFragmentInteractionListener.
 */
package co.dorlevo.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import co.dorlevo.android.R;
import co.dorlevo.android.rest.AuthResponse;
import co.dorlevo.android.rest.ErrorResponse;
import co.dorlevo.android.rest.LoginRequest;
import co.dorlevo.android.rest.RegistrationRequest;
import co.dorlevo.android.rest.DorleVoApi;
import co.dorlevo.android.rest.DorleVoApiFactory;
import co.dorlevo.android.rest.User;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.view.ValidationListener;
import co.dorlevo.android.widget.CustomEditText;
import co.dorlevo.android.widget.CustomTextInputLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SignUpFragment extends Fragment
        implements GoogleApiClient.OnConnectionFailedListener {

    @Bind(R.id.signUpLayout) LinearLayout layout;
    @Bind(R.id.emailLayout) CustomTextInputLayout emailLayout;
    @Bind(R.id.passwordLayout) CustomTextInputLayout passwordLayout;
    @Bind(R.id.google_sign_in_button) SignInButton signInButton;
    /**
     * The Validator reads these annotations from this fragment: name and password must not be
     * empty, and email must have the form of an address.
     */
    @NotEmpty @Bind(R.id.name) CustomEditText name;
    @Email @Bind(R.id.email) CustomEditText email;
    @NotEmpty @Bind(R.id.password) CustomEditText password;

    /**
     * Built in onCreateView, so onClickSignUp needs the view to have been created.
     */
    Validator validator;

    public static final String TAG = SignUpFragment.class.getName();

    /**
     * Set from the host in onAttach and called by each handler that forwards an action.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The application context is used for the success toast, so the toast keeps showing after the
     * activity finishes.
     */
    private Context applicationContext;
    private GoogleApiClient googleApiClient;
    /**
     * Only read in onCreateView, so it must be set before the view is created for its scopes to
     * reach the button.
     */
    private GoogleSignInOptions googleSignInOptions;
    /**
     * The registration in flight, ended in onDetach so no reply reaches a detached fragment.
     */
    private Subscription registerSubscription;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Set the GoogleSignInOptions
     *
     * @param gso The GoogleSignInOptions object
     */
    public void setGoogleSignInOptions(GoogleSignInOptions gso) {
        this.googleSignInOptions = gso;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        ButterKnife.bind(this, view);

        validator = new Validator(this);
        // Only success is overridden here; it starts registration.
        ValidationListener listener = new ValidationListener(getActivity()) {
            @Override
            public void onValidationSucceeded() {
                Toast.makeText(getActivity(), "Registering…", Toast.LENGTH_SHORT).show();
                register();
            }

        };

        validator.setViewValidatedAction(listener);
        validator.setValidationListener(listener);

        // Back button listeners
        CustomEditText.BackPressedListener bpListener = new CustomEditText.BackPressedListener() {
            @Override
            public void onBackPressed(CustomEditText backButtonEditText) {
                Log.d(TAG, "BACK BUTTON PRESSED!");
                layout.requestFocus();
                mListener.onPressBackWithEditText();
            }
        };
        name.setBackPressedListener(bpListener);
        email.setBackPressedListener(bpListener);
        password.setBackPressedListener(bpListener);

        // Customize Google sign-in button
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Without options the button keeps its default scopes.
        if (googleSignInOptions != null) {
            signInButton.setScopes(googleSignInOptions.getScopeArray());
        }

        return view;
    }

    @OnClick(R.id.linkToLogin)
    public void onClickLinkToLogin() {
        mListener.onClickLinkToLogin();
    }

    @OnClick(R.id.signUpButton)
    public void onClickSignUp() {
        // validate checks the annotated fields and reports to the listener set in onCreateView,
        // whose success path calls register.
        validator.validate();
    }

    @OnClick(R.id.google_sign_in_button)
    public void onClickGoogleSignIn() {
        mListener.onClickGoogleSignIn();
    }

    /**
     * Register a new user
     */
    public void register() {

        // Country code
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The country is the ISO code of the mobile network the device is on, not something the
        // user typed.
        final String countryCode = tm.getNetworkCountryIso();

        final DorleVoApi api = DorleVoApiFactory.create();

        // Registration object
        RegistrationRequest registration = new RegistrationRequest();
        registration.name = name.getText().toString();
        registration.email = email.getText().toString();
        registration.password = password.getText().toString();
        registration.country = countryCode;

        // Build login from registration
        final LoginRequest login = new LoginRequest();
        // Login reuses the email as the username and the same password, so the new account is
        // signed in without asking again.
        login.username = registration.email;
        login.password = registration.password;


        // flatMap starts the login only after register emits its User, and an error in either call
        // skips onNext and reaches onError. observeOn moves the callbacks to the main thread,
        // where views and toasts can be touched. The subscription is kept so onDetach can end it.
        registerSubscription = api.register(registration)
                .flatMap(new Func1<User, Observable<AuthResponse>>() {
                    @Override
                    public Observable<AuthResponse> call(User user) {
                        return api.login(login);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AuthResponse>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // Only RetrofitError is examined; for any other throwable this callback
                        // does nothing.
                        if (e instanceof RetrofitError) {
                            RetrofitError re = (RetrofitError) e;

                            // Show the error message
                            ErrorResponse er = (ErrorResponse) re.getBodyAs(ErrorResponse.class);
                            if (er != null) {
                                emailLayout.setError(er.error);
                            }

                            // String.valueOf turns a null body into the text "null" instead of
                            // throwing.
                            String body = String.valueOf(re.getBody());
                            Analytics.logSignup(getActivity(), "Email and password", false, body);
                            Log.d(TAG, "error body: " + body);
                        }
                    }

                    @Override
                    public void onNext(AuthResponse authResponse) {
                        // The session is stored before MainActivity starts, so the next screen
                        // finds the user signed in.
                        AuthenticationManager authMgr = new AuthenticationManager(getActivity());

                        // Save login information
                        authMgr.authenticate(authResponse.userId, authResponse.token);
                        authMgr.setNameAndEmail(authResponse.name, authResponse.email);

                        // Show welcome message and go to main screen
                        String loginMessage = getActivity().getString(R.string.fragment_login_success);
                        Toast.makeText(applicationContext, loginMessage, Toast.LENGTH_SHORT).show();
                        Analytics.logSignup(getActivity(), "Email and password", true, null);
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                        getActivity().finish(); // Remove this activity from the back stack
                    }
                });
    }

    /**
     * One handler serves all three fields in both focus directions; hasFocus is ignored and the
     * host is told either way.
     */
    @OnFocusChange({R.id.name, R.id.email, R.id.password})
    public void onFocusChangeEditText(boolean hasFocus) {
        mListener.onFocusEditText();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called each time any form field gains or loses focus.
         */
        void onFocusEditText();

        /**
         * Called after Back in a form field, once focus has moved to the layout.
         */
        void onPressBackWithEditText();

        void onClickLinkToLogin();

        void onClickGoogleSignIn();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.applicationContext = activity.getApplicationContext();

        try {
            // A host that does not implement the listener fails here, with its name in the
            // message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the detached fragment does not hold the activity. The click, focus and Back
        // handlers need an attached fragment, and so does a registration reply still to come.
        mListener = null;
        // This stays null until register has run at least once.
        if (registerSubscription != null) {
            registerSubscription.unsubscribe();
        }
    }

    /**
     * Required by OnConnectionFailedListener; it does nothing.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
