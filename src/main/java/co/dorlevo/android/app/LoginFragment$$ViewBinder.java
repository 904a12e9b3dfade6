/*
 * Connects LoginFragment to its inflated layout. bind looks up each view by resource ID, stores
 * six of them in the target's fields, and attaches listeners that pass focus changes and clicks on
 * to the target's handler methods. unbind clears those field references and leaves the listeners
 * on the views. Butter Knife finds this class by name when LoginFragment.onCreateView calls
 * ButterKnife.bind.
 */
package co.dorlevo.android.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;

// Generated code from Butter Knife. Do not modify!
public class LoginFragment$$ViewBinder<T extends co.dorlevo.android.app.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if source has no view with this ID. The text after the ID names the
    // field and method that needed it, for that error message.
    view = finder.findRequiredView(source, R.id.loginUsername, "field 'username' and method 'onFocusChanged'");
    target.username = finder.castView(view, R.id.loginUsername, "field 'username'");
    // The listener ignores both the view and the focus flag, so onFocusChanged runs when either
    // field gains focus and also when it loses focus.
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
        android.view.View p0,
        boolean p1
      ) {
        target.onFocusChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.loginPassword, "field 'password' and method 'onFocusChanged'");
    target.password = finder.castView(view, R.id.loginPassword, "field 'password'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(
        android.view.View p0,
        boolean p1
      ) {
        target.onFocusChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.loginLayout, "field 'layout'");
    target.layout = finder.castView(view, R.id.loginLayout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.usernameLayout, "field 'usernameLayout'");
    target.usernameLayout = finder.castView(view, R.id.usernameLayout, "field 'usernameLayout'");
    view = finder.findRequiredView(source, R.id.passwordLayout, "field 'passwordLayout'");
    target.passwordLayout = finder.castView(view, R.id.passwordLayout, "field 'passwordLayout'");
    view = finder.findRequiredView(source, R.id.google_sign_in_button, "field 'signInButton' and method 'onClickGoogleSignIn'");
    target.signInButton = finder.castView(view, R.id.google_sign_in_button, "field 'signInButton'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been handled, so a quick double tap does not start Google sign-in twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClickGoogleSignIn();
      }
    });
    // The two links and the login button are looked up only to attach click handlers. No field
    // holds them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.linkToSignUp, "method 'onClickLinkToSignUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClickLinkToSignUp();
      }
    });
    view = finder.findRequiredView(source, R.id.linkToResetPassword, "method 'onClickLinkToResetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClickLinkToResetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.loginButton, "method 'onClickLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClickLogin();
      }
    });
  }

  /**
   * Only the view fields are nulled, so the fragment no longer holds the views. The listeners set
   * in bind stay attached.
   */
  @Override public void unbind(T target) {
    target.username = null;
    target.password = null;
    target.layout = null;
    target.usernameLayout = null;
    target.passwordLayout = null;
    target.signInButton = null;
  }
}
