/*
 * Checks mainland mobile numbers against one precompiled pattern.
 */
package cdv.liangping.mobilestation.util;

import java.util.regex.Pattern;

public class Regex {
	private static final Pattern TEL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	// 大陆手机号：11位，以1开头，第二位3-9
	public static boolean isValidTelPhone(String phone) {
		// null gives false. "13800000000" matches; "12000000000" fails on the second digit, and
		// any 10- or 12-digit string fails on length.
		return phone != null && TEL_PHONE.matcher(phone).matches();
	}
}
