/*
 * Connects a RuleListAdapter.ViewHolder to its row views. bind looks up each required view by id,
 * casts it into the holder's field, and gives the switch a click handler that calls
 * clickedRuleSwitch. unbind clears all four fields, so the holder no longer references the views.
 */
package co.dorlevo.android.app;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;

public class RuleListAdapter$ViewHolder$$ViewBinder<T extends RuleListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when an id is missing, so the row layout
    // must contain all four ids.
    view = finder.findRequiredView(source, R.id.ruleImage, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.ruleImage, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.ruleTitle, "field 'ruleTitle'");
    target.ruleTitle = finder.castView(view, R.id.ruleTitle, "field 'ruleTitle'");
    view = finder.findRequiredView(source, R.id.ruleDescription, "field 'ruleDescription'");
    target.ruleDescription = finder.castView(view, R.id.ruleDescription, "field 'ruleDescription'");
    view = finder.findRequiredView(source, R.id.ruleSwitch, "field 'ruleSwitch' and method 'clickedRuleSwitch'");
    target.ruleSwitch = finder.castView(view, R.id.ruleSwitch, "field 'ruleSwitch'");
    // The debouncing listener ignores further clicks until the current one has been handled, so
    // rapid taps do not toggle the rule twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedRuleSwitch();
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.ruleTitle = null;
    target.ruleDescription = null;
    target.ruleSwitch = null;
  }
}
