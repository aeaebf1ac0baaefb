/*
 * Opens mobilestation.db at version 1 and creates two tables the first time: praise, and channel,
 * whose column names are the public constants that ChannelDao uses. onUpgrade does nothing, so
 * raising VERSION leaves existing tables as they are.
 */
package cdv.liangping.mobilestation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "mobilestation.db";
	public static final int VERSION = 1;

	// 栏目表
	public static final String TABLE_CHANNEL = "channel";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String GROUPS = "groups";
	public static final String ORDERID = "orderId";
	public static final String SELECTED = "selected";

	private Context context;

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 点赞表，与PraiseDao中的建表语句一致
		db.execSQL("CREATE TABLE IF NOT EXISTS praise("
				+ "id integer primary key autoincrement,"
				+ "clickId varchar(100)," + "clickCount INTEGER,"
				+ "nativeClick INTEGER)");
		// channel has no primary key or unique column, so rows with the same id can coexist; IF
		// NOT EXISTS keeps onCreate harmless when the table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + "("
				+ ID + " INTEGER, "
				+ NAME + " TEXT, "
				+ TYPE + " TEXT, "
				+ GROUPS + " TEXT, "
				+ ORDERID + " INTEGER, "
				+ SELECTED + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
