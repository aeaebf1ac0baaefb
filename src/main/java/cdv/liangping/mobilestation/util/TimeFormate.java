/*
 * Formats millisecond durations as clock text. The instance method formats the int given to the
 * constructor, and converLongTimeToStr formats a long, using a different form for durations under
 * a minute.
 */
package cdv.liangping.mobilestation.util;

/**
 * 播放时间格式化（参数为毫秒）
 */
public class TimeFormate {
	private int time;

	public TimeFormate(int time) {
		this.time = time;
	}

	// 有小时显示 HH:mm:ss，否则 mm:ss
	public String formatetime() {
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s and gives "01:02:05"; 65000 gives "01:05".
		// Hours do not wrap at 24.
		int totalSeconds = time / 1000;
		int hour = totalSeconds / 3600;
		int minute = (totalSeconds % 3600) / 60;
		int second = totalSeconds % 60;
		if (hour > 0) {
			return twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
		}
		return twoDigits(minute) + ":" + twoDigits(second);
	}

	public static String converLongTimeToStr(long time) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		// Whole hours, minutes and seconds are found by removing the larger units first. Under a
		// minute the text keeps zero hours and minutes: 5000 gives "00:00:05", while 65000 gives
		// "01:05" and 3725000 gives "01:02:05".
		long hour = time / hh;
		long minute = (time - hh * hour) / mi;
		long second = (time - hh * hour - mi * minute) / ss;
		String strHour = hour < 10 ? "0" + hour : "" + hour;
		String strMinute = minute < 10 ? "0" + minute : "" + minute;
		String strSecond = second < 10 ? "0" + second : "" + second;
		if (hour > 0) {
			return strHour + ":" + strMinute + ":" + strSecond;
		} else if (minute > 0) {
			return strMinute + ":" + strSecond;
		} else {
			return "00:00:" + strSecond;
		}
	}

	/**
	 * Pads single digits with a leading zero; values of 100 or more print in full.
	 */
	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : "" + value;
	}
}
