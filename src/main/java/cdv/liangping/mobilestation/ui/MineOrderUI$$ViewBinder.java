/*
 * Connects a MineOrderUI activity to its inflated layout. bind resolves four views by resource id
 * into the activity's fields, then attaches debouncing click listeners to two buttons that call
 * the activity's handlers. unbind clears only those four fields.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MineOrderUI$$ViewBinder<T extends MineOrderUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails if the id is absent from source; the quoted text only names the
    // field in that failure message.
    view = finder.findRequiredView(source, R.id.lisetivew_orders, "field 'mGoodsList'");
    target.mGoodsList = finder.castView(view, R.id.lisetivew_orders, "field 'mGoodsList'");
    view = finder.findRequiredView(source, R.id.ll_nodata_tips, "field 'll_nodata_tips'");
    target.ll_nodata_tips = finder.castView(view, R.id.ll_nodata_tips, "field 'll_nodata_tips'");
    view = finder.findRequiredView(source, R.id.relayout_submit_duoge, "field 'mReSubmit'");
    target.mReSubmit = finder.castView(view, R.id.relayout_submit_duoge, "field 'mReSubmit'");
    view = finder.findRequiredView(source, R.id.txt_data_tips, "field 'txt_data_tips'");
    target.txt_data_tips = finder.castView(view, R.id.txt_data_tips, "field 'txt_data_tips'");
    // The back and submit buttons are looked up only to attach listeners and are never stored in
    // fields.
    view = finder.findRequiredView(source, R.id.action_bar_back, "method 'onClick'");
    // The debouncing listener keeps a quick double tap from calling the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_submit_duoge, "method 'onSubmitDuoge'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is dropped here because onSubmitDuoge takes no argument.
          target.onSubmitDuoge();
        }
      });
  }

  /**
   * The click listeners attached in bind stay on their views; only the field references are
   * released.
   */
  @Override public void unbind(T target) {
    target.mGoodsList = null;
    target.ll_nodata_tips = null;
    target.mReSubmit = null;
    target.txt_data_tips = null;
  }
}
