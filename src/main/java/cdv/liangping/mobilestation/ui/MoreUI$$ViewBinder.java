/*
 * Binds MoreUI's version label and menu grid from the source by resource id in bind, and sets both
 * fields back to null in unbind.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class MoreUI$$ViewBinder<T extends MoreUI> implements ButterKnife.ViewBinder<T> {
  /**
   * If either required view is missing, ButterKnife raises an error that names the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.versionName, "field 'versionName'");
    target.versionName = finder.castView(view, R.id.versionName, "field 'versionName'");
    view = finder.findRequiredView(source, R.id.more_girdview, "field 'more_girdview'");
    target.more_girdview = finder.castView(view, R.id.more_girdview, "field 'more_girdview'");
  }

  @Override public void unbind(T target) {
    target.versionName = null;
    target.more_girdview = null;
  }
}
