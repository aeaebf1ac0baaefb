/*
 * Exercises registration and sign-in against a local test backend that is started and reset before
 * each test, with app state cleared by Calls.fresh. Passwords are encoded the same way the app
 * does it: SimpleCrypto with the configured key, then hex, then Base64. The test registers a phone
 * number and checks that a second registration with the same number is refused. It then signs in
 * with the right password, expecting the returned name to equal the phone, and checks that a wrong
 * password is refused.
 */
package cdv.liangping.mobilestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.LoginResult;
import cdv.liangping.mobilestation.util.Hex;
import cdv.liangping.mobilestation.util.SimpleCrypto;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

	@Before
	public void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Calls.fresh();
	}

	private static String encoded(String password) throws Exception {
		return new String(Base64.encode(Hex.encodeHexStr(SimpleCrypto.encrypt(MyConfiguration.key, password)).getBytes(),
				Base64.DEFAULT), "UTF-8");
	}

	@Test
	public void aRegisteredAccountSignsInAndAWrongPasswordOrAnExistingPhoneIsRefused() throws Exception {
		Calls.Result<Abs> regist = new Calls.Result<>();
		// Result.get idles the main looper until the callback arrives and throws on a transport
		// failure, so a false isSuccess means the server answered with a refusal.
		Api.get().regist("13812345678", encoded("secret1"), "a@example.com", 1, regist);
		assertTrue(regist.get().isSuccess());

		Calls.Result<Abs> again = new Calls.Result<>();
		Api.get().regist("13812345678", encoded("other"), "b@example.com", 1, again);
		assertFalse(again.get().isSuccess());

		Calls.Result<AbsObject<LoginResult>> login = new Calls.Result<>();
		Api.get().signIn("13812345678", encoded("secret1"), login);
		AbsObject<LoginResult> ok = login.get();
		assertTrue(ok.isSuccess());
		assertEquals("13812345678", ok.data.name);

		Calls.Result<AbsObject<LoginResult>> wrong = new Calls.Result<>();
		Api.get().signIn("13812345678", encoded("secret2"), wrong);
		assertFalse(wrong.get().isSuccess());
	}
}
