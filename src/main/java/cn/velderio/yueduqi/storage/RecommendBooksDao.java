/*
 * Stores recommendation entries in recommend_books, where several rows can share one lid, and
 * deletes them by their own id or by lid.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.yueduqi.model.Reader;

public class RecommendBooksDao {
	public static String tableName = "recommend_books";
	public static String idColumn = "_id";
	public static String lidColumn = "lid";
	public static String dataColumn = "data";

	/**
	 * Returns the new autoincrement row id cast to int, or -1 if the insert fails.
	 */
	public static int insertRecommend(int lid, String data) {
		ContentValues cv = new ContentValues();
		cv.put(lidColumn, lid);
		cv.put(dataColumn, data);
		long id = Reader.getInstance().getDatabase().insert(tableName, null, cv);
		return (int) id;
	}

	public static void deleteById(int _id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = idColumn + "=" + _id;
		db.delete(tableName, where, null);
	}

	/**
	 * The index on lid supports deleteByLid, which removes every row sharing a lid.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "create table if not exists " + tableName + "(" + idColumn + " integer primary key autoincrement, "
				+ lidColumn + " integer, " + dataColumn + " text not null);";
		db.execSQL(sql);
		sql = "create index if not exists idx_lid on " + tableName + "(" + lidColumn + ");";
		db.execSQL(sql);
	}

	public static void deleteByLid(int lid) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = lidColumn + "=" + lid;
		db.delete(tableName, where, null);
	}
}
