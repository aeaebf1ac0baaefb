/*
 * Stores praise records in a local SQLite table, one row per clickId with a count and a
 * nativeClick value. Callers find a row's key with isHasInfors, insert when it gives -1, then
 * change the count by one with update or overwrite it with updateTable. Each public method is
 * synchronized, opens and closes its own database handle, and prints and swallows exceptions,
 * returning its default value.
 */
package cdv.liangping.mobilestation.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cdv.liangping.mobilestation.db.SQLHelper;

public class PraiseDao {
	private static String tableName = "praise";
	// 声明个帮助类对象
	private SQLHelper helper = null;

	// 构造函数里是创建表
	public PraiseDao(Context context) {
		// 数据库配置
		helper = new SQLHelper(context);
		// Runs on every construction; IF NOT EXISTS makes later runs no-ops.
		createPraiseTable();
	}

	// 创建点赞表
	private void createPraiseTable() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Reads below rely on this column order: position 0 is id, position 2 is clickCount.
			String sql = "CREATE TABLE IF NOT EXISTS praise("
					+ "id integer primary key autoincrement,"
					+ "clickId varchar(100)," + "clickCount INTEGER,"
					+ "nativeClick INTEGER)";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 数据库中查找是否包含id 没有就返回-1，有就返回这天数据的主键
	 * 
	 * @param db_clickid
	 * @return
	 */
	public synchronized int isHasInfors(String db_clickid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int id = -1;
		try {
			db = helper.getReadableDatabase();
			cursor = db.query(tableName, null, "clickId=?",
					new String[] { db_clickid }, null, null, null);
			if (cursor.moveToFirst()) {
				// Only the first match is used if a clickId appears twice.
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;

	}

	/**
	 * 插入一条点赞数据
	 * 
	 * @param clickId
	 * @param clickCount
	 */
	public synchronized void insert(String clickId, int clickCount) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "insert into praise(clickId,clickCount,nativeClick) values(?,?,?)";
			// New rows start with nativeClick 1.
			Object[] info = {clickId, clickCount,1};
			db.execSQL(sql, info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 更新点赞数据分为增加一和减少一
	public synchronized void update(int Id, boolean isAdd) {
		SQLiteDatabase db = null;
		Cursor curor = null;
		try {
			db = helper.getWritableDatabase();
			int count = 0;
			curor = db.rawQuery("select * from praise where id =?",
					new String[] { String.valueOf(Id) });

			if (curor.moveToFirst()) {
				// With no matching row count stays 0 and the UPDATE below changes nothing.
				count = curor.getInt(2);
			}
			if (isAdd) {
				String sql = "update praise set clickCount=? where id = ?";
				// Example: a stored 5 becomes 6 here and 4 in the else branch.
				Object[] info = new Object[] { ++count, Id };
				db.execSQL(sql, info);
			} else {
				String sql = "update praise set clickCount=? where id = ?";
				Object[] info = new Object[] { --count, Id };
				db.execSQL(sql, info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (curor != null) {
				curor.close();
			}
		}
	}

	/**
	 * Writes both values without reading the row first.
	 */
	public synchronized void updateTable(int Id, int count, int nativeClick) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			String sql = "update praise set clickCount=?,nativeClick=? where id = ?";
			Object[] info = { count, nativeClick, Id };
			db.execSQL(sql, info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Matches the primary key id, not clickId; gives 0 when nothing is found.
	 */
	public synchronized int queryPraiseCount(String Id) {
		SQLiteDatabase db = null;
		Cursor curor = null;
		int count = 0;
		try {
			db = helper.getReadableDatabase();
			curor = db.rawQuery("select * from praise where id =?",
					new String[] { Id });
			if (curor.moveToFirst()) {
				count = curor.getInt(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (curor != null) {
				curor.close();
			}
		}
		return count;
	}

}
