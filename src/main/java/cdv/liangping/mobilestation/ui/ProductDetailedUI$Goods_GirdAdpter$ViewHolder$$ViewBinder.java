/*
 * Fills the four shop item views of a Goods_GirdAdpter.ViewHolder from the row view passed as
 * source, and clears them again in unbind. A missing id or a wrong view type makes
 * findRequiredView or castView fail naming the field.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class ProductDetailedUI$Goods_GirdAdpter$ViewHolder$$ViewBinder<T extends cdv.liangping.mobilestation.ui.ProductDetailedUI.Goods_GirdAdpter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shop_price, "field 'shop_price'");
    target.shop_price = finder.castView(view, R.id.shop_price, "field 'shop_price'");
    view = finder.findRequiredView(source, R.id.shop_name, "field 'shop_name'");
    target.shop_name = finder.castView(view, R.id.shop_name, "field 'shop_name'");
    view = finder.findRequiredView(source, R.id.shop_image, "field 'shop_image'");
    target.shop_image = finder.castView(view, R.id.shop_image, "field 'shop_image'");
    view = finder.findRequiredView(source, R.id.shop_price_old, "field 'shop_price_old'");
    target.shop_price_old = finder.castView(view, R.id.shop_price_old, "field 'shop_price_old'");
  }

  /**
   * Only drops the holder's references; the row views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.shop_price = null;
    target.shop_name = null;
    target.shop_image = null;
    target.shop_price_old = null;
  }
}
