/*
 * Turns a byte array into a lowercase hex string, two characters per byte.
 */
package cdv.liangping.mobilestation.util;

public class Hex {
	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	// 字节数组转小写十六进制字符串
	public static String encodeHexStr(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0, j = 0; i < data.length; i++) {
			// Masking before the unsigned shift keeps a negative byte from sign-extending: byte -1
			// becomes "ff", and byte 10 becomes "0a".
			out[j++] = DIGITS[(data[i] & 0xF0) >>> 4];
			out[j++] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}
}
