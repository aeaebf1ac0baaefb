/*
 * Callback receiving an item index and whether it is now selected.
 */
package cdv.liangping.mobilestation.listener;

public interface ClickChangeListener {
	public void ClickChange(int defaultItem, boolean isSelected);
}
