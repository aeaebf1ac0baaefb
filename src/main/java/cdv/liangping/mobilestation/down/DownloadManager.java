/*
 * Keeps the download queue behind an index-based API. infoList holds every DownloadInfo in display
 * order, tasks maps each waiting or running download to its Task, and callbacks holds the
 * per-download listeners. All three are guarded by the instance's monitor, which every public
 * method except setDownloadListener takes. A Task reports back through setState, which saves and
 * notifies, and through finished, which drops it from tasks. Stopping or removing a download first
 * removes its Task and marks it cancelled, so the Task's late state changes are ignored.
 */
package cdv.liangping.mobilestation.down;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 离线下载队列。
 * The queue is kept in its own SQLite table (downloads.db) in the order the
 * downloads were added; files are fetched one at a time over HTTP on a
 * background thread, resuming with a Range header when autoResume is set and
 * part of the file is already there. Changes of progress and state are posted
 * to the main thread: to the callback given with the download and to the
 * listener of the list screen. Downloads that were running when the process
 * died come back stopped (CANCELLED), to be resumed from the list.
 * Get the one instance with {@link DownloadService#getDownloadManager(Context)}.
 */
public class DownloadManager {

	/** Told on the main thread when a download's progress or state changes. */
	public interface DownloadListener {
		void onDownloadChanged(DownloadInfo info);
	}

	private static final String TAG = "DownloadManager";
	private static final String TABLE = "download";
	/**
	 * Minimum gap between progress posts while reading, so even a fast link posts at most about
	 * twice a second.
	 */
	private static final long NOTIFY_INTERVAL_MS = 500;

	private final DbHelper dbHelper;
	private final List<DownloadInfo> infoList = new ArrayList<DownloadInfo>();
	/**
	 * Only downloads that are waiting or running have an entry here; a stopped, finished or failed
	 * one has none.
	 */
	private final Map<DownloadInfo, Task> tasks = new HashMap<DownloadInfo, Task>();
	private final Map<DownloadInfo, DownloadListener> callbacks = new HashMap<DownloadInfo, DownloadListener>();
	/**
	 * A single thread, so downloads run one after another in the order they were submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile DownloadListener listener;

	DownloadManager(Context context) {
		dbHelper = new DbHelper(context.getApplicationContext());
		loadInfos();
	}

	public synchronized boolean isHasInfo(long id) {
		return findById(id) != null;
	}

	/**
	 * Queues the file at url to be saved at target. callback (may be null) is
	 * told of this download's changes.
	 */
	public synchronized void addNewDownload(long id, String url, String thumb, String title, String target,
			boolean autoResume, boolean autoRename, DownloadListener callback) throws DbException {
		DownloadInfo info = new DownloadInfo(id, url, thumb, title, target, autoResume, autoRename);
		// The row is inserted before the download joins the list. id is UNIQUE in the table, so a
		// repeated id throws here and nothing is queued; isHasInfo lets a caller check first.
		try {
			dbHelper.getWritableDatabase().insertOrThrow(TABLE, null, toValues(info));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		infoList.add(info);
		if (callback != null) {
			callbacks.put(info, callback);
		}
		start(info);
	}

	public synchronized int getDownloadInfoListCount() {
		return infoList.size();
	}

	public synchronized DownloadInfo getDownloadInfo(int index) {
		return infoList.get(index);
	}

	/** Stops a waiting or running download; it can be resumed later. */
	public synchronized void stopDownload(int index) throws DbException {
		DownloadInfo info = infoList.get(index);
		// No task means the download is neither waiting nor running, so nothing changes.
		Task task = tasks.remove(info);
		if (task == null) {
			return;
		}
		task.cancel();
		// CANCELLED is set here, not by the task; the task's later setState calls see its
		// cancelled flag and leave this state alone.
		info.state = DownloadInfo.State.CANCELLED;
		save(info);
		notifyChanged(info);
	}

	/** Starts again a stopped or failed download. */
	public synchronized void resumeDownload(int index) throws DbException {
		DownloadInfo info = infoList.get(index);
		// A download with a task is already queued or running, and a finished one is never fetched
		// again. A stopped task may still be reading its last chunk; the new task waits behind it
		// on the single thread.
		if (tasks.containsKey(info) || info.state == DownloadInfo.State.SUCCESS) {
			return;
		}
		info.state = DownloadInfo.State.WAITING;
		save(info);
		start(info);
	}

	/** Stops the download and deletes it from the queue with its file. */
	public synchronized void removeDownload(int index) throws DbException {
		DownloadInfo info = infoList.get(index);
		Task task = tasks.remove(info);
		if (task != null) {
			task.cancel();
		}
		// The row is deleted before the list changes, so a failed delete leaves the download
		// listed with its task already stopped.
		try {
			dbHelper.getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(info.getId()) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
		// Later downloads move down by one index, so indexes a list screen still holds are off by
		// one after this.
		infoList.remove(index);
		callbacks.remove(info);
		if (info.fileSavePath != null) {
			new File(info.fileSavePath).delete();
		}
	}

	/** The list screen's listener (null to stop listening). */
	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	private DownloadInfo findById(long id) {
		for (DownloadInfo info : infoList) {
			if (info.getId() == id) {
				return info;
			}
		}
		return null;
	}

	private void start(DownloadInfo info) {
		Task task = new Task(info);
		tasks.put(info, task);
		notifyChanged(info);
		// start always runs under the manager's lock, so task.future is set before stopDownload or
		// removeDownload can call cancel.
		task.future = executor.submit(task);
	}

	private synchronized void finished(Task task) {
		// The mapping is removed only if it still points at this task; after a stop and resume the
		// map holds the newer task, which must stay.
		if (tasks.get(task.info) == task) {
			tasks.remove(task.info);
		}
	}

	private void loadInfos() {
		// Ordered by the autoincrement _id, so the list keeps the order in which downloads were
		// added.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo(
						cursor.getLong(cursor.getColumnIndexOrThrow("id")),
						cursor.getString(cursor.getColumnIndexOrThrow("url")),
						cursor.getString(cursor.getColumnIndexOrThrow("thumb")),
						cursor.getString(cursor.getColumnIndexOrThrow("title")),
						cursor.getString(cursor.getColumnIndexOrThrow("file_save_path")),
						cursor.getInt(cursor.getColumnIndexOrThrow("auto_resume")) != 0,
						cursor.getInt(cursor.getColumnIndexOrThrow("auto_rename")) != 0);
				info.progress = cursor.getLong(cursor.getColumnIndexOrThrow("progress"));
				info.fileLength = cursor.getLong(cursor.getColumnIndexOrThrow("file_length"));
				info.state = DownloadInfo.State.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("state")));
				// No task survives a restart, so a download caught midway is shown stopped and can
				// be resumed; the new state lives only in memory until the next save.
				if (info.state == DownloadInfo.State.WAITING || info.state == DownloadInfo.State.STARTED
						|| info.state == DownloadInfo.State.LOADING) {
					info.state = DownloadInfo.State.CANCELLED;
				}
				infoList.add(info);
			}
		} finally {
			cursor.close();
		}
	}

	private static ContentValues toValues(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("url", info.getUrl());
		values.put("thumb", info.getThumb());
		values.put("title", info.getTitle());
		values.put("file_save_path", info.fileSavePath);
		values.put("auto_resume", info.autoResume ? 1 : 0);
		values.put("auto_rename", info.autoRename ? 1 : 0);
		values.put("progress", info.progress);
		values.put("file_length", info.fileLength);
		values.put("state", info.state.name());
		return values;
	}

	/** Updates the row (a removed download stays removed). */
	private void save(DownloadInfo info) throws DbException {
		try {
			dbHelper.getWritableDatabase().update(TABLE, toValues(info), "id=?",
					new String[] { String.valueOf(info.getId()) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void notifyChanged(final DownloadInfo info) {
		// Every change is posted, even from the main thread, so listeners never run inside the
		// manager's lock or on the download thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadListener callback;
				// Other threads change the map, so it is read under the lock; the callback itself
				// runs outside it.
				synchronized (DownloadManager.this) {
					callback = callbacks.get(info);
				}
				if (callback != null) {
					callback.onDownloadChanged(info);
				}
				DownloadListener screen = listener;
				if (screen != null) {
					screen.onDownloadChanged(info);
				}
			}
		});
	}

	/** Fetches one download; stops between two reads once cancelled. */
	private class Task implements Runnable {
		final DownloadInfo info;
		volatile boolean cancelled;
		Future<?> future;

		Task(DownloadInfo info) {
			this.info = info;
		}

		void cancel() {
			cancelled = true;
			if (future != null) {
				// With false, a running task is not interrupted and notices the flag at its next
				// read; a task that has not started yet will not run.
				future.cancel(false);
			}
		}

		@Override
		public void run() {
			try {
				if (!cancelled) {
					download();
				}
			} finally {
				finished(this);
			}
		}

		/** Sets the state unless the download was stopped or removed meanwhile. */
		private void setState(DownloadInfo.State state) {
			// The check and the save share the lock with stopDownload and removeDownload, so no
			// state from this task can overwrite CANCELLED once they have run.
			synchronized (DownloadManager.this) {
				if (cancelled) {
					return;
				}
				info.state = state;
				try {
					save(info);
				} catch (DbException e) {
					Log.w(TAG, "cannot save download " + info.getId(), e);
				}
			}
			notifyChanged(info);
		}

		private void download() {
			setState(DownloadInfo.State.STARTED);
			File file = new File(info.fileSavePath);
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				// Resumes from the bytes already on disk, e.g. 4096 bytes present gives a request
				// for bytes=4096-; without autoResume or an existing file the whole file is
				// fetched.
				long start = info.autoResume && file.exists() ? file.length() : 0;
				conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// 416 means the requested range starts past the end. It counts as success only
				// when the bytes on disk equal the known length; otherwise it falls through to the
				// error branch below.
				if (code == 416 && start > 0 && start == info.fileLength) {
					// the file was already complete
					info.progress = start;
					setState(DownloadInfo.State.SUCCESS);
					return;
				}
				long length = contentLength(conn);
				boolean append;
				// 206 continues the file. 200 means the server ignored the Range, so the file is
				// rewritten from byte 0. Any other code, including 206 for a request with no
				// Range, is a failure.
				if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
					append = true;
				} else if (code == HttpURLConnection.HTTP_OK) {
					append = false;
					start = 0;
				} else {
					throw new IOException("HTTP " + code + " for " + info.getUrl());
				}
				info.progress = start;
				// Content-Length covers only this response, so the total is the offset plus the
				// length, e.g. 4096 + 6000 = 10096; with no length, 0 means unknown.
				info.fileLength = length < 0 ? 0 : start + length;
				in = conn.getInputStream();
				out = new FileOutputStream(file, append);
				setState(DownloadInfo.State.LOADING);
				byte[] buffer = new byte[8192];
				long lastNotify = SystemClock.uptimeMillis();
				int n;
				// The flag is checked before each read, so a stop takes effect after at most one
				// more read.
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					info.progress += n;
					long now = SystemClock.uptimeMillis();
					if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
						lastNotify = now;
						notifyChanged(info);
					}
				}
				out.close();
				out = null;
				// A stopped download keeps its partial file and saves its progress under the lock.
				// Its state is already CANCELLED, or its row is gone after removeDownload.
				if (cancelled) {
					synchronized (DownloadManager.this) {
						save(info);
					}
					notifyChanged(info);
					return;
				}
				// With no Content-Length the total becomes the bytes read, so a finished download
				// shows full progress.
				if (info.fileLength == 0) {
					info.fileLength = info.progress;
				}
				if (info.autoRename) {
					rename(file, conn);
				}
				setState(DownloadInfo.State.SUCCESS);
			} catch (IOException e) {
				Log.w(TAG, "download " + info.getId() + " failed", e);
				setState(DownloadInfo.State.FAILURE);
			} catch (DbException e) {
				Log.w(TAG, "cannot save download " + info.getId(), e);
			} finally {
				closeQuietly(in);
				closeQuietly(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/** Gives the file the name the server suggests, or the last part of the url. */
		private void rename(File file, HttpURLConnection conn) {
			String name = null;
			String disposition = conn.getHeaderField("Content-Disposition");
			if (disposition != null) {
				int at = disposition.indexOf("filename=");
				if (at >= 0) {
					// Takes the text after filename=, drops the quotes and anything after a
					// semicolon, e.g. attachment; filename="a.mp4"; size=1 gives a.mp4.
					name = disposition.substring(at + "filename=".length()).replace("\"", "").trim();
					int end = name.indexOf(';');
					if (end >= 0) {
						name = name.substring(0, end).trim();
					}
				}
			}
			if (name == null || name.length() == 0) {
				String path = conn.getURL().getPath();
				name = path.substring(path.lastIndexOf('/') + 1);
			}
			// Keeps only the last path element, so a name holding slashes still lands in the
			// download's own directory.
			name = new File(name).getName();
			if (name.length() == 0) {
				return;
			}
			File renamed = new File(file.getParentFile(), name);
			// An existing file of that name is never replaced; in that case, or when renameTo
			// fails, the download keeps its first path.
			if (!renamed.exists() && file.renameTo(renamed)) {
				info.fileSavePath = renamed.getPath();
			}
		}
	}

	/** Content-Length, -1 when absent. */
	private static long contentLength(HttpURLConnection conn) {
		String value = conn.getHeaderField("Content-Length");
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with it
			}
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is UNIQUE NOT NULL, which makes addNewDownload reject a repeated id; _id only
			// fixes the list order.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "id INTEGER UNIQUE NOT NULL, url TEXT, thumb TEXT, title TEXT, file_save_path TEXT, "
					+ "auto_resume INTEGER, auto_rename INTEGER, progress INTEGER, file_length INTEGER, state TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
