/*
 * Shows the profile page of the main pager. onCreateView fills in the name and e-mail from the
 * default shared preferences and shows the debug row and its divider only in debug builds. Each
 * row tap logs an analytics event and then opens the about screen, logs out, requests a password
 * reset for the displayed address, or opens the Apptentive message center. In debug builds the
 * debug row opens settings. setNameEmail decides which text view holds the address, and
 * resetPassword reads it back from whichever view is visible.
 */
package co.dorlevo.android.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.dorlevo.android.BuildConfig;
import co.dorlevo.android.R;
import co.dorlevo.android.rest.PasswordResetRequest;
import co.dorlevo.android.rest.DorleVoApi;
import co.dorlevo.android.rest.DorleVoApiFactory;
import co.dorlevo.android.rx.ResetPasswordObserver;
import co.dorlevo.android.util.Analytics;

import com.apptentive.android.sdk.Apptentive;

import rx.android.schedulers.AndroidSchedulers;

public class MoreFragment extends Fragment {
    public static final String TAG = MoreFragment.class.getName();

    @Bind(R.id.textName) TextView textName;
    @Bind(R.id.textEmail) TextView textEmail;
    @Bind(R.id.horizontalRule3) View horizontalRule3;
    @Bind(R.id.rowDebug) TableRow debugRow;

    /**
     * Stores the pager position in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    static MoreFragment newInstance(int position) {
        MoreFragment f = new MoreFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        ButterKnife.bind(this, view);

        Context context = getActivity();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Either value is null if it was never saved; setNameEmail handles a missing name, and a
        // null e-mail leaves the text empty.
        String name = sharedPref.getString("dorlevo.user.name", null);
        String email = sharedPref.getString("dorlevo.user.email", null);
        setNameEmail(name, email);

        // The debug row and its divider are hidden by default; only a build type of exactly
        // "debug" shows them.
        int visibility = View.GONE;

        if(BuildConfig.BUILD_TYPE.equals("debug")) {
            visibility = View.VISIBLE;
        }

        debugRow.setVisibility(visibility);
        horizontalRule3.setVisibility(visibility);

        return view;
    }

    public void setNameEmail(String name, String email) {
        if(name==null || name.isEmpty()) {
            textName.setText(email);
            textEmail.setText("Name not provided");
            textEmail.setVisibility(View.GONE);
        } else {
            textName.setText(name);
            textEmail.setText(email);
            textEmail.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.rowAbout)
    public void about() {
        Analytics.logEvent(getActivity(), "About");

        Intent intent = new Intent(getActivity(), AboutActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        startActivity(intent, options.toBundle());
    }

    @OnClick(R.id.rowLogout)
    public void logout() {
        Analytics.logEvent(getActivity(), "Logout");

        // A new AuthenticationManager is built on the host activity for each tap.
        AuthenticationManager authMgr = new AuthenticationManager(getActivity());
        authMgr.logout();
    }

    @OnClick(R.id.rowChangePassword)
    public void resetPassword() {
        Analytics.logEvent(getActivity(), "Reset Password");

        // The dialog goes to ResetPasswordObserver along with the address, and nothing in this
        // method dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String progressMessage = getActivity().getString(R.string.dialog_processing);
        progressDialog.setMessage(progressMessage);
        progressDialog.show();

        // Without a name, the e-mail is shown in textName and textEmail is hidden
        final String email = textEmail.getVisibility() == View.VISIBLE
                ? textEmail.getText().toString()
                : textName.getText().toString();

        DorleVoApi api = DorleVoApiFactory.create();
        PasswordResetRequest request = new PasswordResetRequest();
        request.email = email;

        // The result is delivered on the main thread, so the observer can update the dialog and
        // other views.
        api.resetPassword(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResetPasswordObserver(getActivity(), email, progressDialog));
    }

    @OnClick(R.id.rowFeedback)
    public void feedback() {
        Analytics.logEvent(getActivity(), "Feedback", new Pair<>("UI Location", "More Fragment"));

        Apptentive.showMessageCenter(getActivity());
    }

    @OnClick(R.id.rowDebug)
    public void debug() {
        // The build type is checked again, so a tap does nothing outside debug builds even if the
        // row were visible.
        if(BuildConfig.BUILD_TYPE.equals("debug")) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        }
    }

    private void showDialog(String title, String message) {
    }
}
