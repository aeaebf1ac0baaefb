/*
 * Callback that passes an int identifying the view that changed.
 */
package cdv.liangping.mobilestation.listener;

/**
 * view改变接口
 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
