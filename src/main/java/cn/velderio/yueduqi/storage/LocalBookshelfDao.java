/*
 * Manages local-file books in the local_bookshelf table. Each row holds the book id, time, name,
 * file path and info text.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.yueduqi.model.Reader;

public class LocalBookshelfDao {
	public static void deleteLocalBookshelf(int book_id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = "_id=" + book_id;
		db.delete("local_bookshelf", where, null);
	}

	/**
	 * Updates only time and info; name and path stay as first inserted.
	 */
	public static void updateLocalBookshelf(int book_id, long time, String info) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("time", time);
		cv.put("info", info);
		String where = "_id=" + book_id;
		db.update("local_bookshelf", cv, where, null);
	}

	/**
	 * The insert result is discarded, so a duplicate id or a null name, path or info fails without
	 * the caller being told.
	 */
	public static void insertLocalBookshelf(int book_id, long time, String name, String path, String info) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", book_id);
		cv.put("time", time);
		cv.put("name", name);
		cv.put("path", path);
		cv.put("info", info);
		db.insert("local_bookshelf", null, cv);
	}

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table if not exists local_bookshelf(_id integer primary key, time bigint, name text not null, path text not null, info text not null);";
		db.execSQL(sql);
	}
}
