/*
 * Wires the ConfirmOrderUI layout to its fields and clicks. Seven views are looked up by id as
 * required views and cast into the matching fields. The submit button is routed to submit, and the
 * address row and back button go to onClick. unbind clears the fields but leaves the listeners in
 * place.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;

public class ConfirmOrderUI$$ViewBinder<T extends cdv.liangping.mobilestation.ui.ConfirmOrderUI> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views and target receives them; a view missing from the
   * layout makes findRequiredView throw rather than leave a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textview_decimal, "field 'mDecimal'");
    target.mDecimal = finder.castView(view, R.id.textview_decimal, "field 'mDecimal'");
    view = finder.findRequiredView(source, R.id.textview_phoneNumber, "field 'mConsigneePhoneNumber'");
    target.mConsigneePhoneNumber = finder.castView(view, R.id.textview_phoneNumber, "field 'mConsigneePhoneNumber'");
    view = finder.findRequiredView(source, R.id.textview_integer, "field 'mInteger'");
    target.mInteger = finder.castView(view, R.id.textview_integer, "field 'mInteger'");
    view = finder.findRequiredView(source, R.id.lisetivew_goods, "field 'mGoodsList'");
    target.mGoodsList = finder.castView(view, R.id.lisetivew_goods, "field 'mGoodsList'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'mSubmitBtn' and method 'submit'");
    target.mSubmitBtn = finder.castView(view, R.id.btn_submit, "field 'mSubmitBtn'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, which adds to
    // the fast-click checks inside submit.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.submit(view);
        }
      });
    view = finder.findRequiredView(source, R.id.textview_address, "field 'mConsigneeAdress'");
    target.mConsigneeAdress = finder.castView(view, R.id.textview_address, "field 'mConsigneeAdress'");
    view = finder.findRequiredView(source, R.id.textview_consignee, "field 'mConsigneeName'");
    target.mConsigneeName = finder.castView(view, R.id.textview_consignee, "field 'mConsigneeName'");
    // The address row and back button have no fields; only listeners are set, and both go to the
    // same onClick, which switches on the view id.
    view = finder.findRequiredView(source, R.id.ll_address_main, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.action_bar_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onClick(view);
        }
      });
  }

  /**
   * Only the seven fields are nulled; the three click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.mDecimal = null;
    target.mConsigneePhoneNumber = null;
    target.mInteger = null;
    target.mGoodsList = null;
    target.mSubmitBtn = null;
    target.mConsigneeAdress = null;
    target.mConsigneeName = null;
  }
}
