/*
 * Copies views from the AreaSelectionUI layout into its two bound fields. Each view is looked up
 * by id as a required view and cast to the field's type, and unbind sets both fields back to null.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class AreaSelectionUI$$ViewBinder<T extends cdv.liangping.mobilestation.ui.AreaSelectionUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_show_address, "field 'mAddressTv'");
    target.mAddressTv = finder.castView(view, R.id.tv_show_address, "field 'mAddressTv'");
    view = finder.findRequiredView(source, R.id.listview_address, "field 'mAddressListv'");
    target.mAddressListv = finder.castView(view, R.id.listview_address, "field 'mAddressListv'");
  }

  /**
   * Only the activity's references are dropped; the views themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.mAddressTv = null;
    target.mAddressListv = null;
  }
}
