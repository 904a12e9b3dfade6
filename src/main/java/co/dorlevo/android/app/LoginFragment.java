/*
 * Shows an email-and-password login form, checks it through Saripaar annotations, sends it to the
 * server and, on success, stores the session and opens MainActivity. onAttach casts the host
 * activity to OnFragmentInteractionListener and keeps it. onCreateView binds the views and builds
 * the validator. A click on the login button runs validation, and its success callback calls
 * login(). login() subscribes to the API call and keeps the Subscription so onDetach can drop a
 * late reply. Focus changes, back presses in the fields, and the sign-up, reset and Google links
 * are all passed on to the listener, which swaps logos and fragments.
 */
package co.dorlevo.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
import co.dorlevo.android.rest.LoginRequest;
import co.dorlevo.android.rest.DorleVoApi;
import co.dorlevo.android.rest.DorleVoApiFactory;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.view.ValidationListener;
import co.dorlevo.android.widget.CustomEditText;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import retrofit.RetrofitError;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A {@link android.app.Fragment} subclass used for logging in
 * with username and password.
 * <p>
 * Activities that use LoginFragment must implement
 * the {@link LoginFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class LoginFragment extends Fragment {

    public static final String TAG = LoginFragment.class.getName();

    /**
     * Captured in onAttach and used for the success toast, which is shown just before the host
     * activity is finished.
     */
    private Context applicationContext;

              /**
               * Saripaar reads these annotations when validate() runs: the username must be an
               * email address and the password must not be empty.
               */
              @Email @Bind(R.id.loginUsername)      CustomEditText username;
    @NotEmpty             @Bind(R.id.loginPassword)      CustomEditText password;

                                                    @Bind(R.id.loginLayout)        LinearLayout layout;

                                                    @Bind(R.id.usernameLayout)     TextInputLayout usernameLayout;
                                                    @Bind(R.id.passwordLayout)     TextInputLayout passwordLayout;

                                                    @Bind(R.id.google_sign_in_button) SignInButton signInButton;

    /**
     * Rebuilt on every onCreateView, so it always checks the fields of the current view.
     */
    Validator validator;

    /**
     * Set in onAttach and cleared in onDetach. Of the methods here, only login() checks it for
     * null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Given by the host before the view is created. onCreateView copies its scopes to the Google
     * button when it is non-null.
     */
    private GoogleSignInOptions googleSignInOptions;

    /**
     * The login request in flight, ended in onDetach so no reply reaches a detached fragment.
     */
    private Subscription loginSubscription;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Must run before any validation, because the validator reads the bound username and
        // password fields.
        ButterKnife.bind(this, view);

        // Set up validator
        validator = new Validator(this);
        // Only the success case is overridden here, and success starts the request.
        final ValidationListener listener = new ValidationListener(getActivity()) {
            @Override
            public void onValidationSucceeded() {
                login();
            }
        };
        // The same listener is also run for each view that passes validation, besides receiving
        // the overall result.
        validator.setViewValidatedAction(listener);
        validator.setValidationListener(listener);

        // Set up on back pressed listener for input fields
        CustomEditText.BackPressedListener bpListener = new CustomEditText.BackPressedListener() {
            @Override
            public void onBackPressed(CustomEditText backButtonEditText) {
                // Order matters. Moving focus to the layout can fire the fields' focus listeners,
                // which call onFocusEditText and show the small logo. onPressBackWithEditText runs
                // afterwards and shows the large logo again.
                Log.d(TAG, "BACK BUTTON PRESSED!");

                // Give the layout focus to remove focus from the input fields
                layout.requestFocus();

                // Let LoginSignUpActivity switch back to the large logo
                mListener.onPressBackWithEditText();
            }
        };
        // Both fields share one listener, so a back press in either field has the same effect.
        username.setBackPressedListener(bpListener);
        password.setBackPressedListener(bpListener);

        signInButton.setSize(SignInButton.SIZE_WIDE);
        // Null when the host did not set options before the view was built; the button then keeps
        // its default scopes.
        if (googleSignInOptions != null) {
            signInButton.setScopes(googleSignInOptions.getScopeArray());
        }

        return view;
    }

    /**
     * Bound to both fields and run on both gaining and losing focus, because the binder ignores
     * the focus flag.
     */
    @OnFocusChange({R.id.loginUsername, R.id.loginPassword}) public void onFocusChanged() {
        Log.d(TAG, "LoginFragment.onFocusChange");
        mListener.onFocusEditText();
    }

    @OnClick(R.id.linkToSignUp) public void onClickLinkToSignUp() {
        Log.d(TAG, "Clicked sign up.");
        mListener.onClickLinkToSignUp();
    }

    @OnClick(R.id.linkToResetPassword) public void onClickLinkToResetPassword() {
        mListener.onClickLinkToReset();
    }

    /**
     * Only validates. The request itself starts from the validation success callback.
     */
    @OnClick(R.id.loginButton) public void onClickLogin() {
        validator.validate();
    }

    @OnClick(R.id.google_sign_in_button) public void onClickGoogleSignIn() {
        mListener.onClickGoogleSignIn();
    }

    /**
     * Sends the current field text as a LoginRequest and handles the reply on the main thread. It
     * is reached from validation success, so both fields have passed their checks. The
     * Subscription is stored so onDetach can end it; a later call overwrites the stored one.
     */
    public void login() {

        // A new API instance is created for each attempt.
        DorleVoApi dorleVoApi = DorleVoApiFactory.create();

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.username = username.getText().toString();
        loginRequest.password = password.getText().toString();

        loginSubscription = dorleVoApi.login(loginRequest).
                observeOn(AndroidSchedulers.mainThread()). // subscribe() executes on main thread
                subscribe(new Observer<AuthResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Only Retrofit errors are shown to the user, as an error on the password field.
                // Every error is logged and reported to Analytics as a failed login.
                if (e instanceof RetrofitError) {
                    RetrofitError re = (RetrofitError) e;
                    passwordLayout.setError(e.getMessage());
                    Log.d(TAG, "error body: " + String.valueOf(re.getBody()));
                }

                Analytics.logLogin(getActivity(), "Email and password", false, e.toString());
                Log.e(TAG, "Error with response", e);
            }

            // On success it stores the user ID, token, name and email, identifies the user to
            // Apptentive, shows a toast and logs the login. It then opens MainActivity and
            // finishes the host, so pressing back does not return to the login screen.
            @Override
            public void onNext(AuthResponse authResponse) {
                Log.d(TAG, "Logged in user " + authResponse.userId);
                // getActivity() is used throughout; onDetach unsubscribes, so the fragment is still
                // attached when the response arrives.
                Context context = getActivity();
                AuthenticationManager authMgr = new AuthenticationManager(context);
                authMgr.authenticate(authResponse.userId, authResponse.token);
                authMgr.setNameAndEmail(authResponse.name, authResponse.email);

                // Identify the user in Apptentive
                Apptentive.setPersonEmail(context, authResponse.email);
                Apptentive.setPersonName(context, authResponse.name);
                Apptentive.addCustomPersonData(context, "userId", authResponse.userId);

                String loginMessage = getActivity().getString(R.string.fragment_login_success);
                Toast.makeText(applicationContext, loginMessage, Toast.LENGTH_SHORT).show();

                Analytics.logLogin(getActivity(), "Email and password", true, null);

                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().finish();
            }

        });

        // Tells the host that a login was started. Both arguments are null rather than the entered
        // credentials.
        if (mListener != null) {
            mListener.onLoginPressed(null, null);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        applicationContext = activity.getApplicationContext();
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference and drops a login reply still to come.
        mListener = null;
        // Null if login() was never called.
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    /**
     * Must be called before onCreateView for the scopes to reach the button. LoginSignUpActivity
     * calls it before committing the fragment transaction.
     */
    public void setGoogleSignInOptions(GoogleSignInOptions googleSignInOptions) {
        this.googleSignInOptions = googleSignInOptions;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by login() right after the request is sent, with both arguments null.
         */
        void onLoginPressed(String username, String password);

        /**
         * Called whenever either field gains or loses focus.
         */
        void onFocusEditText();

        /**
         * Called after a back press inside either field, once the layout has taken focus.
         */
        void onPressBackWithEditText();

        void onClickLinkToSignUp();

        void onClickLinkToReset();

        void onClickGoogleSignIn();
    }

}
