/*
 * The start command's host part (Robolectric stands in for the device): starts the replacement
 * backend, launches the activity the manifest names as launcher, follows the start-up until the
 * home shows (first run: the guide pages and their start button; a later run: the advert and
 * skip), prints the text on each screen and saves each as a PNG under target/screens.
 * Run: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		Activity guide = show(Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get(), "1-guide", 500);
		guide.findViewById(app.getResources().getIdentifier("startBtn", "id", app.getPackageName())).performClick();
		show(next(guide), "2-home", 3000);

		Activity advert = show(Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get(), "3-advert", 2000);
		advert.findViewById(app.getResources().getIdentifier("imgview_skip", "id", app.getPackageName())).performClick();
		show(next(advert), "4-home", 3000);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcherClass(Intent launcher) throws Exception {
		return (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
	}

	private static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
	}

	/** Lets the backend answer, then prints the screen's text and saves it as a PNG. */
	private static Activity show(Activity activity, String name, long waitMillis) throws Exception {
		for (long end = System.currentTimeMillis() + waitMillis; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		// this capture draws outside the frame clock: the screen's fade-ins are shown as they end
		endAnimations(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + text);
		return activity;
	}

	private static void endAnimations(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				endAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void collect(View v, StringBuilder text) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
