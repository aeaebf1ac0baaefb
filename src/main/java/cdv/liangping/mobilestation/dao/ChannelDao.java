/*
 * Reads and writes rows of the channel table through the SQLHelper it is given, getting the
 * database again on every call. Writes report success as a boolean. An insert succeeds unless it
 * returns -1, and an update or delete succeeds when at least one row changed. Reads turn each row
 * into a map from column name to string value: one map for viewCache and a list of maps ordered by
 * orderId for listCache.
 */
package cdv.liangping.mobilestation.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cdv.liangping.mobilestation.data.ChannelItem;
import cdv.liangping.mobilestation.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * channel表的读写
 */
public class ChannelDao implements ChannelDaoInface {
	private SQLHelper helper;

	public ChannelDao(SQLHelper helper) {
		this.helper = helper;
	}

	@Override
	public void clearFeedTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row of the table.
		db.delete(SQLHelper.TABLE_CHANNEL, null, null);
	}

	@Override
	public boolean addCache(ChannelItem item) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SQLHelper.ID, item.id);
		values.put(SQLHelper.NAME, item.name);
		values.put(SQLHelper.TYPE, item.type);
		values.put(SQLHelper.GROUPS, item.groups);
		values.put(SQLHelper.ORDERID, item.orderId);
		// The id goes in as an Integer, so a null id is stored as SQL NULL. The table has no key,
		// so adding the same item twice makes two rows.
		values.put(SQLHelper.SELECTED, item.selected);
		return db.insert(SQLHelper.TABLE_CHANNEL, null, values) != -1;
	}

	@Override
	public boolean updateCache(ContentValues updateValues, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.update(SQLHelper.TABLE_CHANNEL, updateValues, selection, selectionArgs) > 0;
	}

	@Override
	public boolean deleteCache(String where, String[] whereValue) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete(SQLHelper.TABLE_CHANNEL, where, whereValue) > 0;
	}

	@Override
	public Map<String, String> viewCache(String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// A distinct query with limit "1" returns at most one row; with no match the map stays
		// empty rather than null.
		Cursor cursor = db.query(true, SQLHelper.TABLE_CHANNEL, null, selection, selectionArgs, null, null, null, "1");
		try {
			Map<String, String> map = new HashMap<String, String>();
			if (cursor.moveToFirst()) {
				readRow(cursor, map);
			}
			return map;
		} finally {
			cursor.close();
		}
	}

	// 按orderId升序返回
	@Override
	public List<Map<String, String>> listCache(String where, String[] whereValue) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, null, where, whereValue, null, null, SQLHelper.ORDERID + " ASC");
		try {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				readRow(cursor, map);
				list.add(map);
			}
			return list;
		} finally {
			cursor.close();
		}
	}

	private static void readRow(Cursor cursor, Map<String, String> map) {
		// Every column is read as text, e.g. selected 1 becomes "1", and an SQL NULL becomes a
		// null map value.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			map.put(cursor.getColumnName(i), cursor.getString(i));
		}
	}
}
