/*
 * Connects an activity's layout to its fields and click handlers. bind looks up each of eleven
 * views by id through the finder and casts it into the matching target field. Three of those views
 * also get a debouncing click listener that forwards to a no-argument method on the target. unbind
 * sets the same eleven fields back to null. bind must run after the target's content view is set,
 * or the lookups find nothing.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;

public class AddConsigneeAddressUI$$ViewBinder<T extends cdv.liangping.mobilestation.ui.AddConsigneeAddressUI> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is missing from source, and the quoted description names the
   * field in that error. Every id listed here must therefore exist in the layout. castView then
   * converts the view to the field's declared widget type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.confirm_add_consignee, "field 'mAddConsigneeBtn' and method 'onClick'");
    target.mAddConsigneeBtn = finder.castView(view, R.id.confirm_add_consignee, "field 'mAddConsigneeBtn'");
    // DebouncingOnClickListener drops rapid repeat clicks. A burst of taps reaches target.onClick
    // only once, on top of the one-second throttle inside onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_street, "field 'mEditStreetView'");
    target.mEditStreetView = finder.castView(view, R.id.edit_street, "field 'mEditStreetView'");
    view = finder.findRequiredView(source, R.id.tv_area, "field 'mAreaShowTv'");
    target.mAreaShowTv = finder.castView(view, R.id.tv_area, "field 'mAreaShowTv'");
    view = finder.findRequiredView(source, R.id.spinner_city, "field 'mSpinnerCity'");
    target.mSpinnerCity = finder.castView(view, R.id.spinner_city, "field 'mSpinnerCity'");
    view = finder.findRequiredView(source, R.id.edit_name, "field 'mEditNameView'");
    target.mEditNameView = finder.castView(view, R.id.edit_name, "field 'mEditNameView'");
    view = finder.findRequiredView(source, R.id.spinner_province, "field 'mSpinnerProvince'");
    target.mSpinnerProvince = finder.castView(view, R.id.spinner_province, "field 'mSpinnerProvince'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhoneView'");
    target.mEditPhoneView = finder.castView(view, R.id.edit_phone, "field 'mEditPhoneView'");
    // The same view is stored as mEditAreaView and also gets a click handler, so tapping the area
    // field opens the area picker.
    view = finder.findRequiredView(source, R.id.edit_area, "field 'mEditAreaView' and method 'onAreaClick'");
    target.mEditAreaView = finder.castView(view, R.id.edit_area, "field 'mEditAreaView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAreaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox_moren, "field 'mCheckBoxDefault'");
    target.mCheckBoxDefault = finder.castView(view, R.id.checkbox_moren, "field 'mCheckBoxDefault'");
    view = finder.findRequiredView(source, R.id.confirm_update_consignee, "field 'mUpdateConsigneeBtn' and method 'onUpdateClick'");
    target.mUpdateConsigneeBtn = finder.castView(view, R.id.confirm_update_consignee, "field 'mUpdateConsigneeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.spinner_area, "field 'mSpinnerArea'");
    target.mSpinnerArea = finder.castView(view, R.id.spinner_area, "field 'mSpinnerArea'");
  }

  /**
   * Clears exactly the fields bind assigned. The click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mAddConsigneeBtn = null;
    target.mEditStreetView = null;
    target.mAreaShowTv = null;
    target.mSpinnerCity = null;
    target.mEditNameView = null;
    target.mSpinnerProvince = null;
    target.mEditPhoneView = null;
    target.mEditAreaView = null;
    target.mCheckBoxDefault = null;
    target.mUpdateConsigneeBtn = null;
    target.mSpinnerArea = null;
  }
}
