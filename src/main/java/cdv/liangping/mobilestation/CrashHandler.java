/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash report, then
 * passes the exception on to whatever handler was installed before it. Call init with a Context
 * before any crash: it saves the previous handler and supplies the Context that saveCrashInfo uses
 * for package info and the files directory. The report holds the app version, some device fields
 * and the stack trace. It goes both to the log and to a file named by time under files/crash.
 */
package cdv.liangping.mobilestation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序崩溃时记录设备信息和异常堆栈，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while saving is only logged, so the exception still reaches the previous
		// handler below.
		try {
			saveCrashInfo(ex);
		} catch (Throwable t) {
			Log.e(TAG, "save crash info failed", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) throws Exception {
		StringBuilder sb = new StringBuilder();
		// A NameNotFoundException only drops the two version lines; the device lines and the stack
		// trace are still written.
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		String info = sb.toString();
		Log.e(TAG, info);

		// Names have one-second resolution, so two crashes in the same second get the same file
		// name and the later write truncates the earlier file.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
		try {
			fos.write(info.getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}
}
