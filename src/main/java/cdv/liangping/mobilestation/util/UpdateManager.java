/*
 * Checks a version document on the server and, when its version is newer than the installed one,
 * offers to download and install a new package. checkUpdate reads the JSON on a background thread
 * and posts the result to the main looper. There onVersionInfo shows the notice dialog, shows a
 * "no update" toast, or continues to the main screen. The download runs on a second thread, posts
 * progress to the dialog's bar and hands the finished file to the package installer. fromLeftMenu,
 * copied from the static flag when the check begins, decides whether declining, failing or finding
 * nothing opens MainUI and finishes the current activity.
 */
package cdv.liangping.mobilestation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.ui.MainUI;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查软件更新：后台读取服务器上的版本信息，有新版本时提示下载并安装
 */
public class UpdateManager {
	// 从左侧菜单手动检查时为true，启动页检查时为false
	public static boolean checkUpdateFromLeftMenu;

	private static final String VERSION_URL = MyConfiguration.API + "/update/version.json";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * Written by the cancel button on the main thread and read by the download thread's loop,
	 * hence volatile.
	 */
	private volatile boolean cancelUpdate = false;
	private boolean fromLeftMenu;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查软件是否有更新版本（网络请求在子线程，结果回到主线程处理）
	 */
	public void checkUpdate() throws IOException {
		// Copied once per check, so a later change to the static flag does not alter how this
		// check finishes.
		fromLeftMenu = checkUpdateFromLeftMenu;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final VersionInfo info = new Gson().fromJson(readUrl(VERSION_URL), VersionInfo.class);
					// A null result or a missing versionName becomes an exception, so it takes the
					// same failure path as a network or parse error.
					if (info == null || info.versionName == null) {
						throw new IOException("no version info");
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onVersionInfo(info);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onCheckFailed();
						}
					});
				}
			}
		}).start();
	}

	private void onVersionInfo(VersionInfo info) {
		// A result that arrives after the activity began finishing is dropped, so no dialog or
		// navigation follows it.
		if (isGone()) {
			return;
		}
		// Example: remote "1.10" against local "1.9" compares 10 with 9 in the second part and
		// shows the notice.
		if (isNewer(info.versionName, MyApplication.getVersionName())) {
			showNoticeDialog(info);
		} else if (fromLeftMenu) {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		} else {
			goOn();
		}
	}

	// 检测失败：提示后（启动页）仍进入主界面
	private void onCheckFailed() {
		if (isGone()) {
			return;
		}
		// Dismissing the error dialog continues startup, so a failed check never blocks entry to
		// the main screen.
		AlertDialog dialog = NewDialog.ShowErrorDialog(mContext, mContext.getString(R.string.Version_detection_fail));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				goOn();
			}
		});
	}

	// 界面已关闭时不再弹框
	private boolean isGone() {
		// Only an Activity context can be checked; any other context counts as still present.
		return mContext instanceof Activity && ((Activity) mContext).isFinishing();
	}

	// 启动页：进入主界面
	private void goOn() {
		// From the left menu the user stays on the current screen.
		if (fromLeftMenu) {
			return;
		}
		// The launching activity is finished after MainUI starts, so it leaves the back stack.
		mContext.startActivity(new Intent(mContext, MainUI.class));
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}

	private void showNoticeDialog(final VersionInfo info) {
		String message = mContext.getString(R.string.soft_update_info);
		// The server's description is added on its own line only when it is non-empty.
		if (info.desc != null && info.desc.length() > 0) {
			message = message + "\n" + info.desc;
		}
		// Not cancelable, so the user must choose: update opens the download dialog, later
		// continues as if no update existed.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(info);
					}
				})
				.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goOn();
					}
				}).create().show();
	}

	private void showDownloadDialog(VersionInfo info) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download loop sees this flag at its next read and stops; the thread
						// then skips both the install and the failure toast, because goOn has
						// already run here.
						cancelUpdate = true;
						goOn();
					}
				}).create();
		mDownloadDialog.show();
		// The server's url field is joined to the API base.
		downloadApk(MyConfiguration.API + info.url);
	}

	private void downloadApk(final String apkUrl) {
		// Reset so that a cancel from an earlier download does not stop this one.
		cancelUpdate = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The external cache directory can be null when shared storage is unavailable, so
				// the internal cache is used instead.
				File dir = mContext.getExternalCacheDir();
				if (dir == null) {
					dir = mContext.getCacheDir();
				}
				// The file name is fixed, so each download overwrites the previous file.
				final File apkFile = new File(dir, "update.apk");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.connect();
					// getContentLength returns -1 when the server sends no length; progress is
					// then never updated.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					try {
						byte[] buf = new byte[4096];
						int count = 0;
						int numread;
						while (!cancelUpdate && (numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
							count += numread;
							if (length > 0) {
								// Example: 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25. The
								// 100L keeps the product in long, because count * 100 in int would
								// overflow once count passes about 21 MB.
								final int progress = (int) (count * 100L / length);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mProgress.setProgress(progress);
									}
								});
							}
						}
					} finally {
						// Both streams close in every case: finished, cancelled or failed.
						fos.close();
						is.close();
					}
					// Only a download that ran to the end is installed; a cancelled one leaves its
					// partial file in the cache.
					if (!cancelUpdate) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mDownloadDialog.dismiss();
								installApk(apkFile);
							}
						});
					}
				} catch (final IOException e) {
					e.printStackTrace();
					// An error after a cancel stays silent, because the cancel already dismissed
					// the dialog and continued.
					if (!cancelUpdate) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mDownloadDialog.dismiss();
								Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
								goOn();
							}
						});
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private static String readUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A non-200 status becomes an IOException, so checkUpdate reports it as a failed
			// check.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[1024];
				int n;
				while ((n = is.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				is.close();
			}
			// The body is decoded as UTF-8 whatever the response headers say.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// 版本号逐段比较，remote比local新时返回true
	private static boolean isNewer(String remote, String local) {
		// Example: "2.0" against "1.9.9" stops at 2 > 1 and returns true. "1.2" against "1.2.0"
		// pads the missing part with 0, finds every part equal and returns false. A null local
		// becomes "" and parses as 0.
		String[] r = remote.trim().split("\\.");
		String[] l = (local == null ? "" : local.trim()).split("\\.");
		int n = Math.max(r.length, l.length);
		for (int i = 0; i < n; i++) {
			int rv = i < r.length ? parseInt(r[i]) : 0;
			int lv = i < l.length ? parseInt(l[i]) : 0;
			if (rv != lv) {
				return rv > lv;
			}
		}
		return false;
	}

	/**
	 * A part that is not a plain integer, such as "3beta" or "", counts as 0.
	 */
	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Gson fills these fields by name from version.json.
	 */
	private static class VersionInfo {
		String versionName;
		String url;
		String desc;
	}
}
