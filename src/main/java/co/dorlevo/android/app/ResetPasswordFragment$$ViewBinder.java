/*
 * Binds ResetPasswordFragment's views through ButterKnife. The e-mail field, its wrapping input
 * layout and the root layout go into fields. The e-mail field also gets a focus listener, and the
 * reset button and login link get debounced click listeners. unbind clears only the three fields.
 */
package co.dorlevo.android.app;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;
import co.dorlevo.android.widget.CustomEditText;

public class ResetPasswordFragment$$ViewBinder<T extends co.dorlevo.android.app.ResetPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'emailText' and method 'onFocusChanged'");
    target.emailText = finder.castView(view, R.id.email, "field 'emailText'");
    // Fires both on gaining and on losing focus; the boolean is dropped, so onFocusChanged runs
    // for every change.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.resetPasswordLayout, "field 'layout'");
    target.layout = finder.castView(view, R.id.resetPasswordLayout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.emailLayout, "field 'emailLayout'");
    target.emailLayout = finder.castView(view, R.id.emailLayout, "field 'emailLayout'");
    // A tap only calls onClickReset, which starts validation; the request itself is sent after
    // validation succeeds.
    view = finder.findRequiredView(source, R.id.resetButton, "method 'onClickReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReset();
      }
    });
    view = finder.findRequiredView(source, R.id.linkToLogin, "method 'onClickLinkToLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLinkToLogin();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.emailText = null;
    target.layout = null;
    target.emailLayout = null;
  }
}
