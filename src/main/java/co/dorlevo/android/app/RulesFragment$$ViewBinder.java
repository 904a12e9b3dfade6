/*
 * Binds the rule list of RulesFragment and routes its item clicks. bind finds android.R.id.list,
 * stores it in listView and installs a click listener that passes only the clicked position to
 * onItemClicked. unbind clears listView but leaves the listener on the view.
 */
package co.dorlevo.android.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

public class RulesFragment$$ViewBinder<T extends RulesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView' and method 'onItemClicked'");
    target.listView = finder.castView(view, android.R.id.list, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The row view and row id are dropped; the position alone indexes the fragment's
          // adapter.
          target.onItemClicked(p2);
        }
      });
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
