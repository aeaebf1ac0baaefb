/*
 * Symmetric string encryption. encrypt returns raw cipher bytes for a UTF-8 string, and decrypt
 * takes those bytes in hex form and returns the string. Both derive the AES key from the key
 * string through getKey, so text encrypted with one key string decrypts only with the same one.
 * Callers turn encrypt's output into hex themselves, for example with Hex.encodeHexStr, before
 * passing it back to decrypt.
 */
package cdv.liangping.mobilestation.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥取key字符串SHA-256摘要的前16字节
 */
public class SimpleCrypto {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encrypt(String key, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		// PKCS5 padding rounds the output up to the next 16-byte multiple: 5 bytes of text give
		// 16, and exactly 16 give 32.
		return cipher.doFinal(cleartext.getBytes("UTF-8"));
	}

	// hexText为密文的十六进制形式
	public static String decrypt(String key, String hexText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		// Surrounding whitespace is trimmed first. A wrong key or damaged text makes doFinal
		// throw, and the exception reaches the caller.
		return new String(cipher.doFinal(toBytes(hexText.trim())), "UTF-8");
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		byte[] raw = new byte[16];
		// Only the first 16 of the 32 digest bytes are kept, which gives a 128-bit AES key.
		System.arraycopy(digest, 0, raw, 0, raw.length);
		return new SecretKeySpec(raw, "AES");
	}

	private static byte[] toBytes(String hex) {
		// Each pair of characters becomes one byte, so an odd trailing character is dropped. "ff"
		// parses to 255 and casts to byte -1, and a non-hex pair throws NumberFormatException.
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
