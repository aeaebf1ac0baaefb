/*
 * Binds the views of a MineOrderAdapterTwo row holder. bind looks up each required view by id in
 * the source and casts it into the matching holder field, then attaches a click on the goods row
 * that calls the holder's onClick. unbind sets the four view fields back to null.
 */
package cdv.liangping.mobilestation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cdv.liangping.mobilestation.R;

public class MineOrderAdapterTwo$ViewHolder$$ViewBinder<T extends MineOrderAdapterTwo.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the row, and the quoted text names the field
    // in that error message.
    view = finder.findRequiredView(source, R.id.imgview_goods, "field 'mGoodsImg'");
    target.mGoodsImg = finder.castView(view, R.id.imgview_goods, "field 'mGoodsImg'");
    view = finder.findRequiredView(source, R.id.textview_goods_number, "field 'mGoodsNumber'");
    target.mGoodsNumber = finder.castView(view, R.id.textview_goods_number, "field 'mGoodsNumber'");
    view = finder.findRequiredView(source, R.id.textview_goods_title, "field 'mGoodsName'");
    target.mGoodsName = finder.castView(view, R.id.textview_goods_title, "field 'mGoodsName'");
    view = finder.findRequiredView(source, R.id.textview_goods_price, "field 'mGoodsPrice'");
    target.mGoodsPrice = finder.castView(view, R.id.textview_goods_price, "field 'mGoodsPrice'");
    // Only the listener is attached to the row container, and no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.ll_goods_item, "method 'onClick'");
    // ButterKnife's DebouncingOnClickListener ignores rapid repeat taps, so a double tap opens the
    // detail screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick();
      }
    });
  }

  /**
   * Only the field references are cleared, and the click listener stays on the row view.
   */
  @Override public void unbind(T target) {
    target.mGoodsImg = null;
    target.mGoodsNumber = null;
    target.mGoodsName = null;
    target.mGoodsPrice = null;
  }
}
