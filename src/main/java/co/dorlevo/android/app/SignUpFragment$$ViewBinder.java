/*
 * Connects the sign-up form's views to SignUpFragment's fields and routes their events to its
 * handlers. bind looks up each id, failing if any is missing, and casts the views that back
 * fields. The Google button, the login link and the sign-up button get debouncing click listeners.
 * The name, email and password fields share one kind of focus listener that passes only the
 * hasFocus flag to onFocusChangeEditText. The link and the sign-up button get listeners only, with
 * no field.
 */
package co.dorlevo.android.app;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;
import co.dorlevo.android.widget.CustomEditText;
import co.dorlevo.android.widget.CustomTextInputLayout;

import com.google.android.gms.common.SignInButton;

public class SignUpFragment$$ViewBinder<T extends SignUpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.signUpLayout, "field 'layout'");
    target.layout = finder.castView(view, R.id.signUpLayout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.emailLayout, "field 'emailLayout'");
    view = finder.findRequiredView(source, R.id.passwordLayout, "field 'passwordLayout'");
    target.passwordLayout = finder.castView(view, R.id.passwordLayout, "field 'passwordLayout'");
    // The description names both the field and the method, so a missing view reports both of its
    // uses.
    view = finder.findRequiredView(source, R.id.google_sign_in_button, "field 'signInButton' and method 'onClickGoogleSignIn'");
    target.signInButton = finder.castView(view, R.id.google_sign_in_button, "field 'signInButton'");
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // been handled, so a double tap starts one Google sign-in.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickGoogleSignIn();
        }
      });
    view = finder.findRequiredView(source, R.id.name, "field 'name' and method 'onFocusChangeEditText'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    // Both gaining and losing focus reach the handler. The view is dropped, so the fragment cannot
    // tell which field changed.
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          View p0,
          boolean p1
        ) {
          target.onFocusChangeEditText(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.email, "field 'email' and method 'onFocusChangeEditText'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          View p0,
          boolean p1
        ) {
          target.onFocusChangeEditText(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.password, "field 'password' and method 'onFocusChangeEditText'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view.setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(
          View p0,
          boolean p1
        ) {
          target.onFocusChangeEditText(p1);
        }
      });
    // No field for this view; only its click is wired.
    view = finder.findRequiredView(source, R.id.linkToLogin, "method 'onClickLinkToLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickLinkToLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.signUpButton, "method 'onClickSignUp'");
    // Debouncing here means a quick double tap validates, and may register, only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickSignUp();
        }
      });
  }

  /**
   * Only the seven fields are cleared. The listeners set in bind stay on the views and still refer
   * to the target.
   */
  @Override public void unbind(T target) {
    target.layout = null;
    target.emailLayout = null;
    target.passwordLayout = null;
    target.signInButton = null;
    target.name = null;
    target.email = null;
    target.password = null;
  }
}
