/*
 * Binds the product detail screen's views and click handlers onto a ProductDetailedUI through
 * ButterKnife's ViewBinder contract. bind looks up each id in source with the finder, stores the
 * cast view in the matching target field, and attaches debounced click listeners that all forward
 * to target.onClick. unbind clears the same fields afterwards. bind must run before the activity
 * touches any of these fields, because until then they hold nothing.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;

/**
 * 商品详情
 */
public class ProductDetailedUI$$ViewBinder<T extends cdv.liangping.mobilestation.ui.ProductDetailedUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error instead of returning null when the id is absent from
    // source, and the quoted text names the field in that error, so a layout that drops any of
    // these ids breaks binding at once.
    view = finder.findRequiredView(source, R.id.product_price, "field 'mProductPrice'");
    // castView converts the found view to the field's declared type and reports the same field
    // name if the view in the layout has a different type.
    target.mProductPrice = finder.castView(view, R.id.product_price, "field 'mProductPrice'");
    view = finder.findRequiredView(source, R.id.product_deposit, "field 'mProductDepositView'");
    target.mProductDepositView = finder.castView(view, R.id.product_deposit, "field 'mProductDepositView'");
    view = finder.findRequiredView(source, R.id.property, "field 'mProductPropertyView'");
    target.mProductPropertyView = finder.castView(view, R.id.property, "field 'mProductPropertyView'");
    view = finder.findRequiredView(source, R.id.shop, "field 'shop'");
    target.shop = finder.castView(view, R.id.shop, "field 'shop'");
    view = finder.findRequiredView(source, R.id.ll_company, "field 'mLLCompany'");
    target.mLLCompany = finder.castView(view, R.id.ll_company, "field 'mLLCompany'");
    // This id feeds both a field and a click handler, so the one view is stored and then given a
    // listener.
    view = finder.findRequiredView(source, R.id.impor_car, "field 'bt_impor_car' and method 'onClick'");
    target.bt_impor_car = finder.castView(view, R.id.impor_car, "field 'bt_impor_car'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // All five click sources call the same onClick with the tapped view, so the handler has to
        // tell them apart by that view.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pager_size, "field 'mPagerSize'");
    target.mPagerSize = finder.castView(view, R.id.pager_size, "field 'mPagerSize'");
    view = finder.findRequiredView(source, R.id.product_price_old, "field 'mProductPriceOld'");
    target.mProductPriceOld = finder.castView(view, R.id.product_price_old, "field 'mProductPriceOld'");
    view = finder.findRequiredView(source, R.id.ll_01, "field 'll_01'");
    target.ll_01 = finder.castView(view, R.id.ll_01, "field 'll_01'");
    view = finder.findRequiredView(source, R.id.product_flag, "field 'mProductFlagView'");
    target.mProductFlagView = finder.castView(view, R.id.product_flag, "field 'mProductFlagView'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.product_company, "field 'mProductCompanyView'");
    target.mProductCompanyView = finder.castView(view, R.id.product_company, "field 'mProductCompanyView'");
    view = finder.findRequiredView(source, R.id.buy_product, "field 'bt_buy_product' and method 'onClick'");
    target.bt_buy_product = finder.castView(view, R.id.buy_product, "field 'bt_buy_product'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sl_01, "field 'sl_01'");
    target.sl_01 = finder.castView(view, R.id.sl_01, "field 'sl_01'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'mProductNameView'");
    target.mProductNameView = finder.castView(view, R.id.product_name, "field 'mProductNameView'");
    view = finder.findRequiredView(source, R.id.divider_line, "field 'mDividerLineView'");
    // The view is assigned without castView, so the field's declared type accepts a plain View.
    target.mDividerLineView = view;
    // These last three ids get only a listener and no field, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.iv_car, "method 'onClick'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_home, "method 'onClick'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.action_bar_back_sp, "method 'onClick'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls the 16 fields that bind filled; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mProductPrice = null;
    target.mProductDepositView = null;
    target.mProductPropertyView = null;
    target.shop = null;
    target.mLLCompany = null;
    target.bt_impor_car = null;
    target.mPagerSize = null;
    target.mProductPriceOld = null;
    target.ll_01 = null;
    target.mProductFlagView = null;
    target.mViewPager = null;
    target.mProductCompanyView = null;
    target.bt_buy_product = null;
    target.sl_01 = null;
    target.mProductNameView = null;
    target.mDividerLineView = null;
  }
}
