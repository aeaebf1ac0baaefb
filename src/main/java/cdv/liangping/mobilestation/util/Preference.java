/*
 * Thin wrapper over the SharedPreferences file named by MyConfiguration.PREFS_SETTING. String
 * reads default to "" and writes are committed before put returns. It also reports the screen size
 * in pixels from the context's display metrics. The nested ChangeEvent is a string-backed event
 * type with value equality.
 */
package cdv.liangping.mobilestation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import cdv.liangping.mobilestation.MyConfiguration;

/**
 * 配置项读写，所有实例共用同一个SharedPreferences文件
 */
public class Preference {
	private SharedPreferences mPrefs;
	private Context mContext;

	private Preference(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(MyConfiguration.PREFS_SETTING, Context.MODE_PRIVATE);
	}

	public static Preference newInstance(Context context) {
		return new Preference(context);
	}

	public String getString(String key) {
		// A missing key reads as "", so callers cannot tell an absent key from a stored empty
		// string.
		return mPrefs.getString(key, "");
	}

	public void put(String key, String value) {
		// commit() writes synchronously, so the value is persisted when put returns.
		mPrefs.edit().putString(key, value).commit();
	}

	public int getScreenWidth() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * EventBus事件，与同内容的字符串或事件相等
	 */
	public static class ChangeEvent {
		private final String msg;

		public ChangeEvent(String msg) {
			this.msg = msg;
		}

		/**
		 * Equal to a String with the same text as msg, and to another ChangeEvent with the same
		 * msg, where null matches null. The String case works one way only: String.equals never
		 * returns true for a ChangeEvent.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o instanceof String) {
				return o.equals(msg);
			}
			if (o instanceof ChangeEvent) {
				ChangeEvent other = (ChangeEvent) o;
				return msg == null ? other.msg == null : msg.equals(other.msg);
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Matches the hash of msg, so equal events hash alike, and so does a String with the
			// same text.
			return msg == null ? 0 : msg.hashCode();
		}
	}
}
