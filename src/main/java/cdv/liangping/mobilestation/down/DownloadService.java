package cdv.liangping.mobilestation.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 离线下载服务：持有唯一的 {@link DownloadManager}。
 * While started it keeps the process alive for the downloads the manager runs;
 * the manager itself works whether or not the service ever starts.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;
	private static volatile boolean running;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		if (!running) {
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
