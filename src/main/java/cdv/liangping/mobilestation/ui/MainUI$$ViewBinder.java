/*
 * Connects a MainUI to its layout. bind finds eighteen views by id in the source, casts each to
 * the type of the field it fills and stores it, and unbind sets the same eighteen fields back to
 * null. Adding or renaming one of these bound fields therefore means changing both methods here.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class MainUI$$ViewBinder<T extends MainUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and castView fails when the view is not of the
    // field's type; either failure reports the quoted field name, not the id.
    view = finder.findRequiredView(source, R.id.pull_refresh_scrollview, "field 'pull_refresh_scrollview'");
    target.pull_refresh_scrollview = finder.castView(view, R.id.pull_refresh_scrollview, "field 'pull_refresh_scrollview'");
    // Some fields do not share their id's name: miao fills tv_miao, main_slider fills mDemoSlider
    // and min fills tv_min. Search by field name when tracing an error message.
    view = finder.findRequiredView(source, R.id.miao, "field 'tv_miao'");
    target.tv_miao = finder.castView(view, R.id.miao, "field 'tv_miao'");
    view = finder.findRequiredView(source, R.id.action_user, "field 'action_user'");
    target.action_user = finder.castView(view, R.id.action_user, "field 'action_user'");
    view = finder.findRequiredView(source, R.id.main_slider, "field 'mDemoSlider'");
    target.mDemoSlider = finder.castView(view, R.id.main_slider, "field 'mDemoSlider'");
    view = finder.findRequiredView(source, R.id.min, "field 'tv_min'");
    target.tv_min = finder.castView(view, R.id.min, "field 'tv_min'");
    view = finder.findRequiredView(source, R.id.main_page_gridview, "field 'main_page_gridview'");
    target.main_page_gridview = finder.castView(view, R.id.main_page_gridview, "field 'main_page_gridview'");
    view = finder.findRequiredView(source, R.id.tv_gundong, "field 'tv_gundong'");
    target.tv_gundong = finder.castView(view, R.id.tv_gundong, "field 'tv_gundong'");
    view = finder.findRequiredView(source, R.id.tv_news, "field 'tv_news'");
    target.tv_news = finder.castView(view, R.id.tv_news, "field 'tv_news'");
    view = finder.findRequiredView(source, R.id.ll_time, "field 'll_time'");
    target.ll_time = finder.castView(view, R.id.ll_time, "field 'll_time'");
    // The id hour fills tv_hour.
    view = finder.findRequiredView(source, R.id.hour, "field 'tv_hour'");
    target.tv_hour = finder.castView(view, R.id.hour, "field 'tv_hour'");
    // The ids iv_1, iv_2 and iv_3 fill iv_goods, iv_activity1 and iv_activity2 in that order, and
    // rl_1 fills ll_qinggou.
    view = finder.findRequiredView(source, R.id.iv_1, "field 'iv_goods'");
    target.iv_goods = finder.castView(view, R.id.iv_1, "field 'iv_goods'");
    view = finder.findRequiredView(source, R.id.rl_1, "field 'll_qinggou'");
    target.ll_qinggou = finder.castView(view, R.id.rl_1, "field 'll_qinggou'");
    view = finder.findRequiredView(source, R.id.iv_2, "field 'iv_activity1'");
    target.iv_activity1 = finder.castView(view, R.id.iv_2, "field 'iv_activity1'");
    view = finder.findRequiredView(source, R.id.ll_rollnews, "field 'll_rollnews'");
    target.ll_rollnews = finder.castView(view, R.id.ll_rollnews, "field 'll_rollnews'");
    view = finder.findRequiredView(source, R.id.ll_tuijian, "field 'll_tuijian'");
    target.ll_tuijian = finder.castView(view, R.id.ll_tuijian, "field 'll_tuijian'");
    view = finder.findRequiredView(source, R.id.tv_qinggou, "field 'tv_qinggou'");
    target.tv_qinggou = finder.castView(view, R.id.tv_qinggou, "field 'tv_qinggou'");
    view = finder.findRequiredView(source, R.id.iv_3, "field 'iv_activity2'");
    target.iv_activity2 = finder.castView(view, R.id.iv_3, "field 'iv_activity2'");
    view = finder.findRequiredView(source, R.id.tv_goodsname, "field 'tv_goodsname'");
    target.tv_goodsname = finder.castView(view, R.id.tv_goodsname, "field 'tv_goodsname'");
  }

  /**
   * Clears each of the eighteen fields that bind set, in the same order, so the target keeps no
   * reference to the views afterwards.
   */
  @Override public void unbind(T target) {
    target.pull_refresh_scrollview = null;
    target.tv_miao = null;
    target.action_user = null;
    target.mDemoSlider = null;
    target.tv_min = null;
    target.main_page_gridview = null;
    target.tv_gundong = null;
    target.tv_news = null;
    target.ll_time = null;
    target.tv_hour = null;
    target.iv_goods = null;
    target.ll_qinggou = null;
    target.iv_activity1 = null;
    target.ll_rollnews = null;
    target.ll_tuijian = null;
    target.tv_qinggou = null;
    target.iv_activity2 = null;
    target.tv_goodsname = null;
  }
}
