/*
 * Fills the three view fields of a LiveListUI (the pull-to-refresh list, the action-bar title and
 * the back icon) by looking each up by id in the source. unbind sets the same three fields back to
 * null.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class LiveListUI$$ViewBinder<T extends LiveListUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the bound layout, and castView fails when
    // the view is not of the field's type; both report the quoted field name rather than the id.
    view = finder.findRequiredView(source, R.id.live_list, "field 'live_list'");
    target.live_list = finder.castView(view, R.id.live_list, "field 'live_list'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'action_bar_title'");
    target.action_bar_title = finder.castView(view, R.id.action_bar_title, "field 'action_bar_title'");
    view = finder.findRequiredView(source, R.id.action_bar_back, "field 'action_bar_back'");
    target.action_bar_back = finder.castView(view, R.id.action_bar_back, "field 'action_bar_back'");
  }

  /**
   * Clearing all three fields leaves the activity holding no references to its views.
   */
  @Override public void unbind(T target) {
    target.live_list = null;
    target.action_bar_title = null;
    target.action_bar_back = null;
  }
}
