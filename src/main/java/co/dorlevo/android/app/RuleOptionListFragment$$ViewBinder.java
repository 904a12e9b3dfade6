/*
 * Sets the fragment's recyclerView field from the view with id recyclerView during bind, failing
 * if the layout lacks it, and sets the field back to null on unbind.
 */
package co.dorlevo.android.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import co.dorlevo.android.R;

public class RuleOptionListFragment$$ViewBinder<T extends RuleOptionListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
