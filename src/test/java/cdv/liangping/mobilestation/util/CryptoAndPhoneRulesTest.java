/*
 * Checks the password round trip the app uses: encrypt with the configured key, hex-encode, then
 * Base64-encode for the server, and decode back to the plaintext. Also checks the rule for mobile
 * numbers.
 */
package cdv.liangping.mobilestation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cdv.liangping.mobilestation.MyConfiguration;

@RunWith(RobolectricTestRunner.class)
public class CryptoAndPhoneRulesTest {

	/** The login encodes as MemberLoginActivity does; the FTP password decodes as NavigationActivity does. */
	@Test
	public void aPasswordEncodedForTheServerDecodesBackAndEncodesAlwaysTheSame() throws Exception {
		String sent = new String(Base64.encode(Hex.encodeHexStr(SimpleCrypto.encrypt(MyConfiguration.key, "ftp-pass"))
				.getBytes(), Base64.DEFAULT), "UTF-8");
		String again = new String(Base64.encode(Hex.encodeHexStr(SimpleCrypto.encrypt(MyConfiguration.key, "ftp-pass"))
				.getBytes(), Base64.DEFAULT), "UTF-8");
		// Equal results show that encrypting the same input under the same key is repeatable.
		assertEquals(sent, again);
		assertNotEquals(Hex.encodeHexStr(SimpleCrypto.encrypt(MyConfiguration.key, "ftp-pasS")),
				Hex.encodeHexStr(SimpleCrypto.encrypt(MyConfiguration.key, "ftp-pass")));

		// Decoded with a different Base64 class at flag 0; the bytes are the hex string that
		// decrypt takes.
		String hex = new String(com.ta.utdid2.android.utils.Base64.decode(sent, 0), "UTF-8");
		assertEquals("ftp-pass", SimpleCrypto.decrypt(MyConfiguration.key, hex));
	}

	@Test
	public void onlyElevenDigitMobileNumbersPass() {
		assertTrue(Regex.isValidTelPhone("13812345678"));
		assertTrue(Regex.isValidTelPhone("19912345678"));
		assertFalse(Regex.isValidTelPhone("1381234567"));
		assertFalse(Regex.isValidTelPhone("138123456789"));
		// Eleven digits alone don't pass: a 2 after the leading 1 is rejected, while 3 and 9 pass.
		assertFalse(Regex.isValidTelPhone("12812345678"));
		assertFalse(Regex.isValidTelPhone("2381234567a"));
		assertFalse(Regex.isValidTelPhone(""));
	}
}
