/*
 * Connects a RuleOptionAdapter.ViewHolder's two text fields to the platform text1 and text2 ids in
 * the row layout and clears them again on unbind. A layout without either id makes
 * findRequiredView fail during bind.
 */
package co.dorlevo.android.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class RuleOptionAdapter$ViewHolder$$ViewBinder<T extends RuleOptionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'text1View'");
    target.text1View = finder.castView(view, android.R.id.text1, "field 'text1View'");
    view = finder.findRequiredView(source, android.R.id.text2, "field 'text2View'");
    target.text2View = finder.castView(view, android.R.id.text2, "field 'text2View'");
  }

  @Override public void unbind(T target) {
    target.text1View = null;
    target.text2View = null;
  }
}
