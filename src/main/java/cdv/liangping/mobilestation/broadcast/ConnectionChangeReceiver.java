/*
 * Reacts to connectivity broadcasts by reading the active network. On mobile data it shows a
 * toast, and on Wi-Fi it starts an update check through UpdateManager. With no active network it
 * shows a not-connected toast.
 */
package cdv.liangping.mobilestation.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.util.NewDialog;
import cdv.liangping.mobilestation.util.UpdateManager;

import java.io.IOException;

/**
 * 左侧菜单检查更新：网络状态变化时按网络类型处理
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public ConnectionChangeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			// Only the mobile and Wi-Fi types are handled; any other active type, such as
			// Ethernet, does nothing.
			int nType = activeNetInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				Toast.makeText(context, R.string.Net_statu_3g, Toast.LENGTH_LONG).show();
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				// The static flag is raised before every Wi-Fi check and is never cleared here.
				UpdateManager.checkUpdateFromLeftMenu = true;
				UpdateManager manager = new UpdateManager(context);
				// 检查软件更新
				try {
					manager.checkUpdate();
				} catch (IOException e) {
					// Only an IOException from checkUpdate becomes an error dialog; other
					// exceptions are not caught here.
					NewDialog.ShowErrorDialog(context, context.getResources().getString(R.string.Version_detection_fail));
				}
			}
		} else {
			Toast.makeText(context, R.string.Net_not_load, Toast.LENGTH_LONG).show();
		}
	}
}
