/*
 * Shows a toast with the short length and cancels it from a main-looper handler after duration
 * milliseconds, so duration can cut the display short but cannot stretch it past that length.
 */
package cdv.liangping.mobilestation.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToolBox {

	// 显示Toast，duration毫秒后取消
	public static void showToast(Context context, String text, int duration) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
