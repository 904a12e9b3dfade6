/*
 * Shows a single e-mail form for requesting a password reset and reports user actions to the host
 * activity through OnFragmentInteractionListener. Tapping reset runs the Saripaar validator over
 * the @Email field. Only on success does the listener call resetPassword, which shows a progress
 * dialog, sends the request and hands the result to ResetPasswordObserver on the main thread.
 * Focus changes, the login link and Back pressed inside the field are passed on to the host.
 * onAttach requires the host to implement the interface, and onDetach releases it.
 */
package co.dorlevo.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import co.dorlevo.android.R;
import co.dorlevo.android.rest.PasswordResetRequest;
import co.dorlevo.android.rest.DorleVoApi;
import co.dorlevo.android.rest.DorleVoApiFactory;
import co.dorlevo.android.rx.ResetPasswordObserver;
import co.dorlevo.android.view.ValidationListener;
import co.dorlevo.android.widget.CustomEditText;

import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;

import rx.android.schedulers.AndroidSchedulers;

public class ResetPasswordFragment extends Fragment {
    public static final String TAG = ResetPasswordFragment.class.getName();

    @Bind(R.id.resetPasswordLayout) LinearLayout layout;
    @Bind (R.id.emailLayout) TextInputLayout emailLayout;
    @Email @Bind(R.id.email) CustomEditText emailText;

    Validator validator;

    private Context applicationContext;

    // Container Activity, must implement this interface
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onResetPressed();
        void onPressBackWithEditText();
        void onFocusEditText();
        void onClickLinkToLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        ButterKnife.bind(this, view);

        // The validator is created after binding because it checks the annotated view fields,
        // which are null before bind.
        validator = new Validator(this);
        ValidationListener listener = new ValidationListener(getActivity()) {
            @Override
            public void onValidationSucceeded() {
                resetPassword();
            }
        };
        // One listener serves both as the per-view action and for the overall result. Only success
        // is overridden, so failures follow ValidationListener's own handling.
        validator.setViewValidatedAction(listener);
        validator.setValidationListener(listener);

        CustomEditText.BackPressedListener bpListener = new CustomEditText.BackPressedListener() {
            @Override
            public void onBackPressed(CustomEditText backButtonEditText) {
                Log.d(TAG, "BACK BUTTON PRESSED!");
                // If the layout takes focus, the e-mail field loses it and onFocusChanged fires.
                // The host then gets onFocusEditText before onPressBackWithEditText.
                layout.requestFocus();

                mListener.onPressBackWithEditText();
            }
        };

        emailText.setBackPressedListener(bpListener);

        return view;
    }

    @OnClick(R.id.resetButton)
    public void onClickReset() {
        validator.validate();
    }

    @OnClick(R.id.linkToLogin)
    public void onClickLinkToLogin() {
        mListener.onClickLinkToLogin();
    }

    @OnFocusChange(R.id.email)
    public void onFocusChanged() {
        mListener.onFocusEditText();
    }

    public void resetPassword() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String progressMessage = getActivity().getString(R.string.dialog_processing);
        progressDialog.setMessage(progressMessage);
        progressDialog.show();

        DorleVoApi api = DorleVoApiFactory.create();
        PasswordResetRequest request = new PasswordResetRequest();
        // The address is read at send time, after validation has accepted the field's content.
        final String email = emailText.getText().toString();
        request.email = email;

        api.resetPassword(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResetPasswordObserver(getActivity(), email, progressDialog));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        applicationContext = activity.getApplicationContext();

        try {
            // The cast fails unless the host activity implements the interface, and the rethrown
            // message names that activity. Between onDetach and the next attach mListener is null,
            // so the forwarding methods may run only while the fragment is attached.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
