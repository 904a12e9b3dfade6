/*
 * Binds the login/sign-up activity's container layout and its two logo images by ID, and clears
 * those three fields on unbind. No listeners are attached.
 */
package co.dorlevo.android.app;

import android.view.View;

import butterknife.ButterKnife;

import co.dorlevo.android.R;

// Generated code from Butter Knife. Do not modify!
public class LoginSignUpActivity$$ViewBinder<T extends co.dorlevo.android.app.LoginSignUpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Here source is the activity itself, and each lookup throws if its content view lacks the ID.
    view = finder.findRequiredView(source, R.id.loginSignUpLayout, "field 'layout'");
    target.layout = finder.castView(view, R.id.loginSignUpLayout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.loginSignUpLogoLarge, "field 'logoLarge'");
    target.logoLarge = finder.castView(view, R.id.loginSignUpLogoLarge, "field 'logoLarge'");
    view = finder.findRequiredView(source, R.id.loginSignUpLogoSmall, "field 'logoSmall'");
    target.logoSmall = finder.castView(view, R.id.loginSignUpLogoSmall, "field 'logoSmall'");
  }

  /**
   * Nulls the same three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.layout = null;
    target.logoLarge = null;
    target.logoSmall = null;
  }
}
