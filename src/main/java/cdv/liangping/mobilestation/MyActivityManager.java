/*
 * Keeps a process-wide list of Activity objects, added by pushOneActivity and removed by
 * popOneActivity; both methods are synchronized on the single instance from getInstance.
 */
package cdv.liangping.mobilestation;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录当前存活的Activity
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public synchronized void pushOneActivity(Activity activity) {
		activityList.add(activity);
	}

	// 同一个Activity可能被加入多次，全部移除
	public synchronized void popOneActivity(Activity activity) {
		// Entries are compared by identity, and the iterator is used so entries can be removed
		// during the walk without a ConcurrentModificationException.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next() == activity) {
				it.remove();
			}
		}
	}
}
