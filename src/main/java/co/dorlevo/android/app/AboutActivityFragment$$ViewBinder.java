package co.dorlevo.android.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorlevo.android.R;

/**
 * AboutActivityFragment$$ViewBinder
 * <p>
 * This class is used by the {@link ButterKnife} annotation processor and should be ignored by developers.
 */
public class AboutActivityFragment$$ViewBinder<T extends co.dorlevo.android.app.AboutActivityFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * Looks up the version field and the three clickable items in source. A missing id fails here,
   * and the error names the field or method in quotes.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, co.dorlevo.android.R.id.version, "field 'version'");
    target.version = finder.castView(view, co.dorlevo.android.R.id.version, "field 'version'");
    view = finder.findRequiredView(source, co.dorlevo.android.R.id.privacyItem, "method 'onClickPrivacy'");
    // The debouncing listener ignores further clicks until the first has been handled, so a double
    // tap opens only one tab.
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override
          public void doClick(
            android.view.View p0
          ) {
            target.onClickPrivacy();
          }
        });
    view = finder.findRequiredView(source, co.dorlevo.android.R.id.termsItem, "method 'onClickTerms'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override
          public void doClick(
            android.view.View p0
          ) {
            target.onClickTerms();
          }
        });
    view = finder.findRequiredView(source, co.dorlevo.android.R.id.openSourceItem, "method 'onClickOpenSource'");
    view.setOnClickListener(
        new butterknife.internal.DebouncingOnClickListener() {
          @Override
          public void doClick(
            android.view.View p0
          ) {
            target.onClickOpenSource();
          }
        });
  }

  /**
   * Only the field is cleared. The click listeners stay on the views and are released together
   * with them.
   */
  @Override
  public void unbind(T target) {
    target.version = null;
  }
}
