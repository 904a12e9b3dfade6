/*
 * Connects MainActivity's views through ButterKnife. bind looks up the pager, toolbar and tab
 * strip by id in the source hierarchy, casts each one into the activity's fields, and adds a
 * debounced click listener to the feedback view that calls onFeedbackClicked. unbind clears only
 * those three fields, so the listener stays on the view.
 */
package co.dorlevo.android.app;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;

public class MainActivity$$ViewBinder<T extends co.dorlevo.android.app.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted description
    // appears in that error.
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.feedback, "method 'onFeedbackClicked'");
    // DebouncingOnClickListener filters repeated taps in quick succession, so one burst of taps
    // opens the message center once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.pager = null;
    target.toolbar = null;
    target.tabs = null;
  }
}
