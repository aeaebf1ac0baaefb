/*
 * Binds Service_MessageUI's contact views from source through ButterKnife's ViewBinder contract:
 * six text views plus the profile_name_frame layout. No listeners are attached here; the click on
 * mQQ is set later, once data has loaded. unbind clears the same seven fields.
 */
package cdv.liangping.mobilestation.ui;

import android.view.View;

import butterknife.ButterKnife;

import cdv.liangping.mobilestation.R;

public class Service_MessageUI$$ViewBinder<T extends cdv.liangping.mobilestation.ui.Service_MessageUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_tell, "field 'tv_tell'");
    target.tv_tell = finder.castView(view, R.id.tv_tell, "field 'tv_tell'");
    view = finder.findRequiredView(source, R.id.tv_qq, "field 'tv_qq'");
    target.tv_qq = finder.castView(view, R.id.tv_qq, "field 'tv_qq'");
    view = finder.findRequiredView(source, R.id.tv_qqnum, "field 'tv_qqnum'");
    target.tv_qqnum = finder.castView(view, R.id.tv_qqnum, "field 'tv_qqnum'");
    view = finder.findRequiredView(source, R.id.tv_timevalue, "field 'tv_timevalue'");
    target.tv_timevalue = finder.castView(view, R.id.tv_timevalue, "field 'tv_timevalue'");
    // profile_name_frame is stored as mQQ, and the activity later gives it a click listener.
    view = finder.findRequiredView(source, R.id.profile_name_frame, "field 'mQQ'");
    target.mQQ = finder.castView(view, R.id.profile_name_frame, "field 'mQQ'");
    view = finder.findRequiredView(source, R.id.tv_timne, "field 'tv_timne'");
    target.tv_timne = finder.castView(view, R.id.tv_timne, "field 'tv_timne'");
    view = finder.findRequiredView(source, R.id.tv_tellnum, "field 'tv_tellnum'");
    target.tv_tellnum = finder.castView(view, R.id.tv_tellnum, "field 'tv_tellnum'");
  }

  /**
   * Nulls the seven bound fields; any listener the activity attached to mQQ stays on the view.
   */
  @Override public void unbind(T target) {
    target.tv_tell = null;
    target.tv_qq = null;
    target.tv_qqnum = null;
    target.tv_timevalue = null;
    target.mQQ = null;
    target.tv_timne = null;
    target.tv_tellnum = null;
  }
}
