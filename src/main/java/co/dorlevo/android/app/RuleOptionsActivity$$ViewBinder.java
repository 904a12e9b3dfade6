/*
 * Wires the four views of the rule options screen into RuleOptionsActivity's fields. bind looks up
 * each id in source through the finder, which fails if the view is missing, and casts it to the
 * field's type. unbind sets the same four fields back to null so the target stops holding the
 * views.
 */
package co.dorlevo.android.app;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorlevo.android.R;

public class RuleOptionsActivity$$ViewBinder<T extends RuleOptionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string names the field, so a missing or wrongly typed view reports which
    // field it was meant for.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_layout, "field 'toolBarLayout'");
    target.toolBarLayout = finder.castView(view, R.id.toolbar_layout, "field 'toolBarLayout'");
    view = finder.findRequiredView(source, R.id.ruleDescription, "field 'ruleDescription'");
    target.ruleDescription = finder.castView(view, R.id.ruleDescription, "field 'ruleDescription'");
    view = finder.findRequiredView(source, R.id.ruleImage, "field 'ruleImage'");
    target.ruleImage = finder.castView(view, R.id.ruleImage, "field 'ruleImage'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolBarLayout = null;
    target.ruleDescription = null;
    target.ruleImage = null;
  }
}
