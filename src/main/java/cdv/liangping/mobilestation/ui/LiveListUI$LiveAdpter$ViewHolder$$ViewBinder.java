/*
 * Binds the four views of one list row: the thumbnail, the type icon, the title and the
 * description. It finds each by id inside the row view, casts it to its field's type and stores it
 * in the ViewHolder, and unbind nulls the same four fields. LiveAdpter.getView reaches this
 * through ButterKnife.bind once for each newly inflated row.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class LiveListUI$LiveAdpter$ViewHolder$$ViewBinder<T extends LiveListUI.LiveAdpter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_item_desc, "field 'news_item_desc'");
    target.news_item_desc = finder.castView(view, R.id.news_item_desc, "field 'news_item_desc'");
    view = finder.findRequiredView(source, R.id.news_item_img, "field 'news_item_img'");
    target.news_item_img = finder.castView(view, R.id.news_item_img, "field 'news_item_img'");
    view = finder.findRequiredView(source, R.id.new_item_type_img, "field 'new_item_type_img'");
    target.new_item_type_img = finder.castView(view, R.id.new_item_type_img, "field 'new_item_type_img'");
    view = finder.findRequiredView(source, R.id.news_item_title, "field 'news_item_title'");
    target.news_item_title = finder.castView(view, R.id.news_item_title, "field 'news_item_title'");
  }

  /**
   * Clearing the fields leaves the holder with no references to the row's views.
   */
  @Override public void unbind(T target) {
    target.news_item_desc = null;
    target.news_item_img = null;
    target.new_item_type_img = null;
    target.news_item_title = null;
  }
}
