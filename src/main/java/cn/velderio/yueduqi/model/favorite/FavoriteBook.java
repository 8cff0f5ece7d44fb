/*
 * Book entry in a book list that also carries the id of its pending database row and a JSON form
 * for storage and save requests.
 */
package cn.velderio.yueduqi.model.favorite;

import cn.velderio.yueduqi.model.BookInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBook extends BookInfo {
	/**
	 * Row of this book's pending entry; 0 until setRowId.
	 */
	private int rowId;

	public FavoriteBook(BookInfo info) {
		super(info);
	}

	public FavoriteBook(JSONObject obj) {
		super(obj);
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	
	public int getRowId() {
		return rowId;
	}
	
	/**
	 * Field set sent in save requests and stored as pending rows, which loadBooksFromDb reads back
	 * through the JSON constructor.
	 */
	public JSONObject toJson() {
		JSONObject d = new JSONObject();
		try {
			d.put("id", bookId);
			d.put("name", name);
			d.put("author", author);
			d.put("cate", category);
			d.put("status", status);
			d.put("img", cover);
			d.put("desc", description);
		} catch (JSONException ex) {
			// won't happen...
		}
		return d;
	}
}
