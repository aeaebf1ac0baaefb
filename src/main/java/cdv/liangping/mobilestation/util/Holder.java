/*
 * Generic list-row holder. get() either inflates a new row tagged with a new Holder, or reuses the
 * Holder already on a recycled convertView and updates its position. Child views are looked up
 * once per id and cached in mViews, and every setter goes through that cache. An adapter's getView
 * should therefore return getContentView(), so that the tag is present when the row comes back as
 * convertView.
 */
package cdv.liangping.mobilestation.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;

/**
 * 通用ViewHolder，按id缓存子控件
 */
public class Holder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mContentView;
	private int mPosition;

	private Holder(Context context, ViewGroup parent, int layoutId, int position) {
		mContentView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what get() checks to reuse this holder for a recycled row.
		mContentView.setTag(this);
		mPosition = position;
	}

	public static Holder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A convertView tagged with anything other than a Holder is not reused; a fresh row is
		// inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			return new Holder(context, parent, layoutId, position);
		}
		Holder holder = (Holder) convertView.getTag();
		// On reuse only the position changes; the cached child views still belong to this row.
		holder.mPosition = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mContentView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// An unchecked cast: the caller's target type must match the real view class, or a
		// ClassCastException is thrown at the assignment.
		return (T) view;
	}

	public View getContentView() {
		return mContentView;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
	}

	public void setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
	}

	public void setImageBitmapXutil(int viewId, String url) {
		ImageView iv = getView(viewId);
		MyApplication.mbitmapUtils.display(iv, url);
	}
}
