/*
 * Bitmap helpers for shared images. One method downloads an image over HTTP, one re-encodes it as
 * JPEG at falling quality until it is about 100 KB, and one writes it as a JPEG under SAVE_DIR.
 * Each is independent, so callers chain them as needed. Null input gives a null result or no file
 * instead of an exception; only saveBitmapToSD lets file errors reach the caller.
 */
package cdv.liangping.mobilestation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitMapUtil {
	// 分享图片的保存目录，调用方直接读取 /sdcard/quxian/<name>.jpg
	private static final String SAVE_DIR = "/sdcard/quxian";

	/**
	 * 下载网络图片，失败返回null
	 */
	public static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 10 seconds, and the resulting IOException is
			// turned into a null return.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// decodeStream returns null when the body is not a decodable image, so callers must
			// check for null.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed before the connection is released, on both the success and
			// error paths.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 质量压缩，压到100KB以内
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Integer KB division means 102400 to 103423 bytes still count as 100 and pass. Quality
		// steps 100, 90, …, 10 and stops at 10 even if the data is still larger. For example, 250
		// KB at 100, 140 at 90 and 95 at 80 stops at quality 80.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The decoded result keeps the original pixel size; only the JPEG quality has changed.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 保存为 /sdcard/quxian/<name>.jpg，bitmap为null时不保存
	 */
	public static void saveBitmapToSD(String name, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		File dir = new File(SAVE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// FileOutputStream truncates an existing file of the same name, so a later save replaces
		// it.
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			// Closed in finally, so the file handle is released even if compress or flush throws.
			out.close();
		}
	}
}
