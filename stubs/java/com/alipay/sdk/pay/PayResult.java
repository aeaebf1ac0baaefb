/*
 * Stand-in for the PayResult class that came with the Alipay SDK's demo code
 * (not served by any registry), written from its callers: new PayResult(result)
 * on the string PayTask.pay returns, then getResultStatus() ("9000" paid,
 * "8000" being confirmed, anything else failed) and getResult(). The string has
 * the form resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.pay;

public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
	}

	/** The text between the braces of "key={...}", matching nested braces; null when absent. */
	private static String valueOf(String raw, String key) {
		if (raw == null) {
			return null;
		}
		String start = key + "={";
		int from = 0;
		while (true) {
			int at = raw.indexOf(start, from);
			if (at < 0) {
				return null;
			}
			if (at == 0 || raw.charAt(at - 1) == ';') {
				int begin = at + start.length();
				int depth = 1;
				for (int i = begin; i < raw.length(); i++) {
					char c = raw.charAt(i);
					if (c == '{') {
						depth++;
					} else if (c == '}' && --depth == 0) {
						return raw.substring(begin, i);
					}
				}
				return raw.substring(begin);
			}
			from = at + 1;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
