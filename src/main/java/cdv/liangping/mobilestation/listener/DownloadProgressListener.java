/*
 * Callback that reports a download size as an int.
 */
package cdv.liangping.mobilestation.listener;

/**
 * 类说明:下载进度监听器
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
