/*
 * Binds the views of a MineUI screen. bind looks up each required view in the source by resource
 * id, casts it and stores it in the MineUI field of the same name. unbind sets those same fields
 * back to null. bind has to run before MineUI touches any of these fields, and nothing should read
 * them after unbind.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class MineUI$$ViewBinder<T extends MineUI> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view and then casts it into its field. The quoted field name is
   * used only in the message ButterKnife raises when a required view is missing or has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oder_number, "field 'oder_number'");
    target.oder_number = finder.castView(view, R.id.oder_number, "field 'oder_number'");
    // The resource id and the field name differ here: the view with id mine_order goes into
    // ll_mine_order. The same pattern holds for profile_name_frame, mine_address, service and
    // user_frame.
    view = finder.findRequiredView(source, R.id.mine_order, "field 'll_mine_order'");
    target.ll_mine_order = finder.castView(view, R.id.mine_order, "field 'll_mine_order'");
    view = finder.findRequiredView(source, R.id.user_img, "field 'mUserImg'");
    target.mUserImg = finder.castView(view, R.id.user_img, "field 'mUserImg'");
    view = finder.findRequiredView(source, R.id.iv_sex, "field 'iv_sex'");
    target.iv_sex = finder.castView(view, R.id.iv_sex, "field 'iv_sex'");
    view = finder.findRequiredView(source, R.id.profile_name_frame, "field 'll_profile_name_frame'");
    target.ll_profile_name_frame = finder.castView(view, R.id.profile_name_frame, "field 'll_profile_name_frame'");
    view = finder.findRequiredView(source, R.id.mine_address, "field 'll_mine_address'");
    target.ll_mine_address = finder.castView(view, R.id.mine_address, "field 'll_mine_address'");
    view = finder.findRequiredView(source, R.id.profile_gender, "field 'profile_gender'");
    target.profile_gender = finder.castView(view, R.id.profile_gender, "field 'profile_gender'");
    view = finder.findRequiredView(source, R.id.profile_gender_frame, "field 'll_profile_gender_frame'");
    target.ll_profile_gender_frame = finder.castView(view, R.id.profile_gender_frame, "field 'll_profile_gender_frame'");
    view = finder.findRequiredView(source, R.id.profile_head, "field 'mProfileHead'");
    target.mProfileHead = finder.castView(view, R.id.profile_head, "field 'mProfileHead'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'profile_name'");
    target.profile_name = finder.castView(view, R.id.profile_name, "field 'profile_name'");
    view = finder.findRequiredView(source, R.id.service, "field 'll_service'");
    target.ll_service = finder.castView(view, R.id.service, "field 'll_service'");
    view = finder.findRequiredView(source, R.id.add_number, "field 'add_number'");
    target.add_number = finder.castView(view, R.id.add_number, "field 'add_number'");
    view = finder.findRequiredView(source, R.id.user_frame, "field 'rl_user_frame'");
    target.rl_user_frame = finder.castView(view, R.id.user_frame, "field 'rl_user_frame'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'user_name'");
    target.user_name = finder.castView(view, R.id.user_name, "field 'user_name'");
  }

  /**
   * Clears exactly the fourteen fields that bind sets, so the target no longer holds the bound
   * views.
   */
  @Override public void unbind(T target) {
    target.oder_number = null;
    target.ll_mine_order = null;
    target.mUserImg = null;
    target.iv_sex = null;
    target.ll_profile_name_frame = null;
    target.ll_mine_address = null;
    target.profile_gender = null;
    target.ll_profile_gender_frame = null;
    target.mProfileHead = null;
    target.profile_name = null;
    target.ll_service = null;
    target.add_number = null;
    target.rl_user_frame = null;
    target.user_name = null;
  }
}
