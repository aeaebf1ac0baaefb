/*
 * Connects MineProfileEditUI's view fields and click handlers to the views of its current layout.
 * bind looks up each id in source, casts it to the field's declared type and stores it on the
 * target. It also attaches listeners that forward clicks on done, ll_boy and ll_girl, and item
 * clicks on list, to the target's methods. unbind clears the stored view fields so the target
 * stops holding those views.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.view.ClearEditText;

/**
 * T is bounded by MineProfileEditUI so bind and unbind can reach its package-private fields and
 * handler methods directly.
 */
public class MineProfileEditUI$$ViewBinder<T extends MineProfileEditUI> implements ButterKnife.ViewBinder<T> {

  /**
   * Every lookup goes through findRequiredView, which fails with the quoted description if source
   * has no view with that id. Every id listed here must therefore exist in the inflated layout, or
   * binding stops at the first missing one.
   */
  @Override public  void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.item_value1, "field 'item_value1'");
    target.item_value1 = finder.castView(view, R.id.item_value1, "field 'item_value1'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.address_edit, "field 'mAddressEdit'");
    target.mAddressEdit = finder.castView(view, R.id.address_edit, "field 'mAddressEdit'");
    // The done view is both stored in mDone and used as a click target, which is why its
    // description names the field and the method.
    view = finder.findRequiredView(source, R.id.done, "field 'mDone' and method 'done'");
    target.mDone = finder.castView(view, R.id.done, "field 'mDone'");
    // The debouncing listener drops a repeat click that arrives before the first one has been
    // handled, so done runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.done();
      }
    });
    view = finder.findRequiredView(source, R.id.item_selected1, "field 'item_selected1'");
    target.item_selected1 = finder.castView(view, R.id.item_selected1, "field 'item_selected1'");
    view = finder.findRequiredView(source, R.id.ll_one, "field 'll_one'");
    target.ll_one = finder.castView(view, R.id.ll_one, "field 'll_one'");
    view = finder.findRequiredView(source, R.id.address_done, "field 'maddressDone'");
    target.maddressDone = finder.castView(view, R.id.address_done, "field 'maddressDone'");
    view = finder.findRequiredView(source, R.id.ll_sex, "field 'll_sex'");
    target.ll_sex = finder.castView(view, R.id.ll_sex, "field 'll_sex'");
    view = finder.findRequiredView(source, R.id.edit, "field 'mEdit'");
    target.mEdit = finder.castView(view, R.id.edit, "field 'mEdit'");
    view = finder.findRequiredView(source, R.id.item_value, "field 'item_value'");
    target.item_value = finder.castView(view, R.id.item_value, "field 'item_value'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList' and method 'itemClick'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        // Only the row position p2 is passed on; the parent, row view and row id are ignored.
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.itemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.item_selected, "field 'item_selected'");
    target.item_selected = finder.castView(view, R.id.item_selected, "field 'item_selected'");
    // ll_girl and ll_boy are looked up only to attach listeners and are never stored, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.ll_girl, "method 'ongirl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.ongirl();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_boy, "method 'onboy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onboy();
      }
    });
  }

  /**
   * Clears the twelve fields set in bind. The listeners stay attached to their views, and the
   * target keeps no reference to those views afterwards.
   */
  @Override public  void unbind(final T target) {

    target.item_value1 = null;
    target.mDate = null;
    target.mAddressEdit = null;
    target.mDone = null;
    target.item_selected1 = null;
    target.ll_one = null;
    target.maddressDone = null;
    target.ll_sex = null;
    target.mEdit = null;
    target.item_value = null;
    target.mList = null;
    target.item_selected = null;
  }
}
