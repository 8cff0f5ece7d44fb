/*
 * Keeps the set of book ids stored in the bookshelf_remove table, where each id is one row and
 * info is always an empty string. Callers add, test, list, delete and clear ids.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.yueduqi.model.Reader;

import java.util.ArrayList;

public class BookshelfRemoveDao {
	/**
	 * info is declared not null, so an empty string is stored. Inserting an id that is already
	 * present returns false.
	 */
	public static boolean addRemoved(int _id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		cv.put("info", "");
		long id = db.insert("bookshelf_remove", null, cv);
		return (-1 != id);
	}

	/**
	 * True if any row has this id. The cursor is closed before returning.
	 */
	public static boolean isRemoved(int _id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = "_id=" + _id;
		Cursor c = db.query("bookshelf_remove", null, where, null, null, null, null);
		boolean yes = c.moveToFirst();
		c.close();
		return yes;
	}

	public static void clearRemoved() {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		db.delete("bookshelf_remove", null, null);
	}

	/**
	 * Returns a raw list of boxed Integers in the order the query yields them; the list is empty
	 * when no ids are stored.
	 */
	public static ArrayList getRemovedIds() {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ArrayList ids = new ArrayList();
		String cols[] = { "_id" };
		Cursor c = db.query("bookshelf_remove", cols, null, null, null, null, null);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	public static void deleteRemoved(int _id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String where = "_id=" + _id;
		db.delete("bookshelf_remove", where, null);
	}

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table if not exists bookshelf_remove(_id integer primary key, info text not null);";
		db.execSQL(sql);
	}
}
