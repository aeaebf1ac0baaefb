/*
 * Stand-in for UTDID's Base64 helper (com.ta.utdid2, not served by any
 * registry), written from its one caller, NavigationActivity, which decodes
 * the FTP password with decode(text, 0). Handed on to android.util.Base64
 * (flags 0 = DEFAULT).
 */
package com.ta.utdid2.android.utils;

public class Base64 {

	private Base64() {
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
