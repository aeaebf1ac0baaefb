/*
 * Turns a server timestamp in seconds into local-time "yyyy-MM-dd HH:mm" text, returning "" for
 * null or blank input and the input itself when it is not a whole number.
 */
package cdv.liangping.mobilestation.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 把服务器返回的Unix时间戳（秒）转成 yyyy-MM-dd HH:mm
	 */
	public static String parseTimestamp(String timestamp) {
		if (timestamp == null || timestamp.trim().length() == 0) {
			return "";
		}
		try {
			// Seconds are multiplied by 1000 because Date takes milliseconds; "90" becomes 90000
			// ms after the epoch, shown in the device time zone. Inputs like "abc" or "1.5" fail
			// parseLong and come back unchanged.
			long seconds = Long.parseLong(timestamp.trim());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			return format.format(new Date(seconds * 1000L));
		} catch (NumberFormatException e) {
			return timestamp;
		}
	}
}
