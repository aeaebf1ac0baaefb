/*
 * Connects the Button_GirdAdpter row holder to its layout. bind looks up the label and icon views
 * by id and casts them into the holder's fields, failing if either view is absent. unbind clears
 * both fields so the holder no longer references the views.
 */
package cdv.liangping.mobilestation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class Button_GirdAdpter$ViewHolder$$ViewBinder<T extends Button_GirdAdpter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_home_button, "field 'tv_home_button'");
    target.tv_home_button = finder.castView(view, R.id.tv_home_button, "field 'tv_home_button'");
    view = finder.findRequiredView(source, R.id.iv_home_button, "field 'iv_home_button'");
    target.iv_home_button = finder.castView(view, R.id.iv_home_button, "field 'iv_home_button'");
  }

  @Override public void unbind(T target) {
    target.tv_home_button = null;
    target.iv_home_button = null;
  }
}
