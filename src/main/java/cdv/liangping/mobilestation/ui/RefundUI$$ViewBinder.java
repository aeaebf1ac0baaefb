/*
 * Binds the refund screen's seven views onto a RefundUI and wires the submit view to its refund
 * method through ButterKnife's ViewBinder contract. Each id must exist in source with a matching
 * type, or binding fails naming the field in the quoted text. unbind clears the fields again.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;

public class RefundUI$$ViewBinder<T extends cdv.liangping.mobilestation.ui.RefundUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mine_order_detailed_product_total_price, "field 'mDetailedProductTotalPriceView'");
    target.mDetailedProductTotalPriceView = finder.castView(view, R.id.mine_order_detailed_product_total_price, "field 'mDetailedProductTotalPriceView'");
    // The submit view is both stored in mSubmitView and given a debounced listener, so a quick
    // double tap sends only one refund call.
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmitView' and method 'refund'");
    target.mSubmitView = finder.castView(view, R.id.submit, "field 'mSubmitView'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refund(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_order_detailed_pay_total_price, "field 'mDetailedPayTotalPriceView'");
    target.mDetailedPayTotalPriceView = finder.castView(view, R.id.mine_order_detailed_pay_total_price, "field 'mDetailedPayTotalPriceView'");
    view = finder.findRequiredView(source, R.id.mine_order_detailed_order_time, "field 'mDetailedOrderTimeView'");
    target.mDetailedOrderTimeView = finder.castView(view, R.id.mine_order_detailed_order_time, "field 'mDetailedOrderTimeView'");
    view = finder.findRequiredView(source, R.id.mine_order_detailed_order_code, "field 'mDetailedOrderCodeView'");
    target.mDetailedOrderCodeView = finder.castView(view, R.id.mine_order_detailed_order_code, "field 'mDetailedOrderCodeView'");
    view = finder.findRequiredView(source, R.id.listview_goods, "field 'mGoodsList'");
    target.mGoodsList = finder.castView(view, R.id.listview_goods, "field 'mGoodsList'");
    view = finder.findRequiredView(source, R.id.edit_feedback, "field 'mEditView'");
    target.mEditView = finder.castView(view, R.id.edit_feedback, "field 'mEditView'");
  }

  /**
   * Clears the seven fields only; the listener attached to the submit view stays in place.
   */
  @Override public void unbind(T target) {
    target.mDetailedProductTotalPriceView = null;
    target.mSubmitView = null;
    target.mDetailedPayTotalPriceView = null;
    target.mDetailedOrderTimeView = null;
    target.mDetailedOrderCodeView = null;
    target.mGoodsList = null;
    target.mEditView = null;
  }
}
