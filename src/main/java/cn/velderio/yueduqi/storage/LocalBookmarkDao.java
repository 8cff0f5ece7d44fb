/*
 * Stores reading positions for local books as JSON text in the localbookmark table, keyed by row
 * id. The table has the same layout as bookmark but is kept separate from online books.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import cn.velderio.yueduqi.model.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBookmarkDao {

	private static final String[] infoColumns = { "info" };

	/**
	 * Writes "{}" for the id, replacing any existing bookmark, so a later getLocalBookmark returns
	 * an empty JSONObject rather than null.
	 */
	public static void saveEmptyBookmark(int row_id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		JSONObject bookmark = new JSONObject();
		cv.put("_id", row_id);
		cv.put("info", bookmark.toString());
		db.replace("localbookmark", null, cv);
	}

	/**
	 * replace overwrites any earlier bookmark stored for the same row_id.
	 */
	public static void saveLocalBookmark(int row_id, JSONObject bookmark) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", row_id);
		cv.put("info", bookmark.toString());
		db.replace("localbookmark", null, cv);
	}

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table if not exists localbookmark(_id integer primary key, info text not null);";
		db.execSQL(sql);
	}

	/**
	 * Returns null if no row exists or the text fails to parse; a parse failure also shows the
	 * error as a toast.
	 */
	public static JSONObject getLocalBookmark(int _id) {
		JSONObject bookmark = null;
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String sel = "_id=" + _id;
		Cursor c = db.query("localbookmark", infoColumns, sel, null, null, null, null);
		if (c.moveToNext()) {
			try {
				bookmark = new JSONObject(c.getString(0));
			} catch (JSONException je) {
				Reader.getInstance().showToast(je.toString(), Toast.LENGTH_SHORT);
			}
		}
		c.close();
		return bookmark;
	}
}
