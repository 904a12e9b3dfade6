/*
 * Connects MoreFragment to its inflated layout through ButterKnife. bind puts the name and e-mail
 * text views, a divider and the debug row into fields. It also gives the debug, about, logout,
 * change-password and feedback rows debounced click listeners that call the matching fragment
 * methods. The debug row is both a field and a click target, so a single lookup serves both.
 * unbind nulls only the four fields, and the click listeners stay attached to their views.
 */
package co.dorlevo.android.app;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;

public class MoreFragment$$ViewBinder<T extends co.dorlevo.android.app.MoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textName, "field 'textName'");
    target.textName = finder.castView(view, R.id.textName, "field 'textName'");
    view = finder.findRequiredView(source, R.id.textEmail, "field 'textEmail'");
    target.textEmail = finder.castView(view, R.id.textEmail, "field 'textEmail'");
    view = finder.findRequiredView(source, R.id.horizontalRule3, "field 'horizontalRule3'");
    // The divider is stored as a plain View, so no cast is needed.
    target.horizontalRule3 = view;
    // Every id looked up here must exist in the fragment's layout, even when the row is hidden at
    // runtime, or findRequiredView throws with this description.
    view = finder.findRequiredView(source, R.id.rowDebug, "field 'debugRow' and method 'debug'");
    target.debugRow = finder.castView(view, R.id.rowDebug, "field 'debugRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.debug();
      }
    });
    view = finder.findRequiredView(source, R.id.rowAbout, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.about();
      }
    });
    view = finder.findRequiredView(source, R.id.rowLogout, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = finder.findRequiredView(source, R.id.rowChangePassword, "method 'resetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.rowFeedback, "method 'feedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedback();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.textName = null;
    target.textEmail = null;
    target.horizontalRule3 = null;
    target.debugRow = null;
  }
}
