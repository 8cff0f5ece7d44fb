/*
 * Reads and writes per-book bookmarks as JSON text in the bookmark table, keyed by integer _id and
 * stored in the shared Reader database.
 */
package cn.velderio.yueduqi.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import cn.velderio.yueduqi.model.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkDao {

	private static final String[] infoColumns = { "info" };

	/**
	 * Returns null when no row matches or the stored text is not valid JSON; in the second case
	 * the parse error is shown as a toast.
	 */
	public static JSONObject getBookmark(int _id) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String sel = "_id=" + _id;
		JSONObject bookmark = null;
		Cursor c = db.query("bookmark", infoColumns, sel, null, null, null, null);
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

	/**
	 * replace inserts a new row or overwrites the existing row with the same _id, so repeated
	 * saves keep one bookmark per id.
	 */
	public static void saveBookmark(int _id, JSONObject bookmark) {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_id", _id);
		cv.put("info", bookmark.toString());
		db.replace("bookmark", null, cv);
	}

	public static void createTable(SQLiteDatabase db) {
		String sql = "create table if not exists bookmark(_id integer primary key, info text not null);";
		db.execSQL(sql);
	}
}
