/*
 * Wraps the bookshelf table, where each row is an online book keyed by book id with a timestamp,
 * name, flag and info text. All statements run on the shared Reader database, and rows are
 * selected by "_id=" plus the integer id.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.yueduqi.model.Reader;

public class BookshelfDao {
	public static void deleteBookshelf(int book_id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = "_id=" + book_id;
		db.delete("bookshelf", where, null);
	}

	/**
	 * Changes only time and flag and leaves name and info as they are. If no row has that id,
	 * nothing happens.
	 */
	public static void updateTimeAndFlag(int book_id, long time, int flag) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("flag", flag);
		String where = "_id=" + book_id;
		db.update("bookshelf", cv, where, null);
	}

	public static void updateBookshelf(int book_id, long time, int flag, String info) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("flag", flag);
		cv.put("info", info);
		String where = "_id=" + book_id;
		db.update("bookshelf", cv, where, null);
	}

	/**
	 * Returns false when SQLite rejects the row, for example when the _id already exists or name
	 * or info is null, because insert then returns -1.
	 */
	public static boolean insertBookshelf(int book_id, long time, String name, int flag, String info) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", book_id);
		cv.put("time", time);
		cv.put("name", name);
		cv.put("flag", flag);
		cv.put("info", info);
		long id = db.insert("bookshelf", null, cv);
		return (-1 != id);
	}

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table if not exists bookshelf(_id integer primary key, time bigint, name text not null, flag integer, info text not null);";
		db.execSQL(sql);
	}
}
