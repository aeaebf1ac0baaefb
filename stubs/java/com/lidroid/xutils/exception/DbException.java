/*
 * Stand-in for xUtils 2's DbException (xUtils is not served by any registry):
 * the checked exception the download queue (down.DownloadManager) throws when
 * its SQLite storage fails; MediaPlayerActivity catches it.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
