package cdv.liangping.mobilestation;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Waits for what the app does on the main looper after the backend answers. */
public final class Calls {

	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Clears what a process keeps across screens and a test run keeps across tests: the user's
	 * preferences held by the last test's application, ButterKnife's click guard (a click whose
	 * view never came back to the screen leaves it shut) and the one-second double-click guard.
	 */
	public static void fresh() throws Exception {
		set(MyApplication.class, "mPreference", null);
		set(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
		set(cdv.liangping.mobilestation.util.Utils.class, "lastClickTime", 0L);
	}

	/** Cuts the app off from the backend until the next Backend.start(): every call fails as on a lost network. */
	public static void offline() {
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A Retrofit callback that keeps what arrives. */
	public static class Result<T> implements Callback<T> {
		public volatile T value;
		public volatile RetrofitError error;
		volatile boolean done;

		@Override
		public void success(T t, Response response) {
			value = t;
			done = true;
		}

		@Override
		public void failure(RetrofitError e) {
			error = e;
			done = true;
		}

		public T get() throws Exception {
			until(() -> done);
			if (error != null) {
				throw error;
			}
			return value;
		}
	}
}
