/*
 * Keeps the in-memory list of LocalBook entries backed by the local_bookshelf table; the
 * constructor loads the list once and sorts it newest first. importFile appends a book without
 * sorting or notifying, while sortBooks, updateBook and removeFromShelf notify the registered
 * ChangeListeners. Changes record a timestamp under "bookshelf_change" in preferences.
 * onTaskFinished accepts only the reply to pendingRequest and passes it to onUpdateResponse. maxId
 * tracks the largest id loaded or issued, so nextId hands out unused ids.
 */
package cn.velderio.yueduqi.ui.local_read.shelf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.storage.LocalBookmarkDao;
import cn.velderio.yueduqi.storage.LocalBookshelfDao;
import cn.velderio.yueduqi.ui.local_read.epub.EpubBook;
import cn.velderio.yueduqi.ui.local_read.txt.TxtSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalBookshelf implements TaskCallback, Bookshelf {	
	/**
	 * These codes share their values with the literals importFile returns: -1 unreadable, -2
	 * insert failure, -3 added.
	 */
	private final int errorUnreadable = -1;
	private final int errorParse = -2;
	private final int resultAdded = -3;
	
	public LocalBookshelf() {
		Reader app = Reader.getInstance();
		books = new ArrayList<LocalBook>();
		SQLiteDatabase database = app.getDatabase();
		String selectCols[] = { "_id", "time", "name", "path", "info" };
		Cursor cursor = database.query("local_bookshelf", selectCols, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			int bookId = cursor.getInt(0);
			long t = cursor.getLong(1);
			String name = cursor.getString(2);
			String path = cursor.getString(3);
			String info = cursor.getString(4);
			LocalBook b = new LocalBook(bookId, t, name, path, info);
			books.add(b);
			// maxId starts at 0, so with an empty table the first nextId returns 1.
			maxId = Math.max(maxId, bookId);

		}
		cursor.close();
		if (books.size() != 0) {
			// Sorted through LocalBook.compareTo, which puts the newest time first.
			Collections.sort(books);
		}
	}

	private void onUpdateResponse(ApiTask task) {
		if (!task.result.success) {
			AppLog.error("update books failed, status: " + task.result.statusCode);
			return;
		}
		AppLog.info("update books succ");
		updated = true;
		JSONObject jo = task.result.body;
		// A reply without "interval" resets the interval to 600. A failed reply returns above and
		// leaves both the interval and updated unchanged.
		updateInterval = jo.optInt("interval", 600);
		JSONArray ja = jo.optJSONArray("books");
		if (ja == null || ja.length() == 0) {
			AppLog.debug("no update");
			return;
		}
		String bookDir = Reader.getInstance().getBookDir();
		File d = bookDir != null ? new File(bookDir) : null;
		if (d != null && d.isDirectory()) {
		}
		
		int N = ja.length();
		for (int i = 0; i < N; ++i) {
			findBook(ja.optJSONObject(i).optInt("id"));
		}
		// The list is re-sorted and listeners notified only when the reply carried a non-empty
		// books array.
		Collections.sort(books);
		notifyListeners();
	}
	
	private void saveChangeTime() {
		AppLog.debug("enter");
		SharedPreferences preferences;

		preferences = Reader.getInstance().getPreferences();

		SharedPreferences.Editor editor = preferences.edit();

		editor.putLong("bookshelf_change", System.currentTimeMillis());
		editor.commit();
	}

	private void notifyListeners() {
		Iterator<ChangeListener> i = listeners.iterator();
		while (i.hasNext()) {
			ChangeListener listener = i.next();
			listener.onChanged();
		}
	}

	public int getCount()
	{
		return books.size();
	}

	/**
	 * Returns the text after the last dot. For example, "a/b.EPUB" gives "EPUB", while "book" and
	 * "book." come back unchanged.
	 */
	public String getFileName(String path)
	{
		String filename = path;
		if (null != filename && 0 < filename.length()) {
			int dot = -1;
			dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				filename = filename.substring(dot + 1);
			}
		}
		return filename;
	}
	
	@Override
	public void removeBook(int bookId) {
		AppLog.info("id: " + bookId);
		removeFromShelf(bookId);
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// Tasks other than pendingRequest are ignored, and the field is cleared before handling so
		// a repeated callback for the same task is dropped.
		if (task == pendingRequest) {
			pendingRequest = null;
			onUpdateResponse(task);
		}
		
	}
	
	/**
	 * Unknown ids are ignored. Listeners are notified before the re-sort, so they see the old
	 * order.
	 */
	public void updateBook(ReaderControl book) {
		LocalBook lb = findBook(book.getId());
		if (null != lb) {
			lb.updateFrom(book, true, 0);
			notifyListeners();
			saveChangeTime();
			Collections.sort(books);
		}
	}

	
	@Override
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
		
	}

	/**
	 * Pre-increment: returns the new maximum and keeps it.
	 */
	public int nextId() {
		return ++maxId;
	}
	
	/**
	 * Returns resultAdded (-3) on success, and -1 for an unknown extension or when loadFileInfo
	 * fails. Returns -2 when insertIntoDb fails. The extension test ignores case, so "A.EPUB" is
	 * accepted.
	 */
	public int importFile(String filename)
	{
		ReaderControl file = null;
		int type = 0;
		int err = -1;
		// Lower-cased before matching, and a name without a dot falls through to the -1 return.
		String extension = getFileName(filename).toLowerCase();
		if (extension.equals("epub")) {
			file = new EpubBook(filename);
			type = 1;
		} else if (extension.equals("txt")) {
			file = new TxtSource(filename);
			type = 2;
		} else {
			return err;
		}
		if (!file.loadFileInfo()) {
			return err;
		}
		LocalBook b = new LocalBook(file, filename, type);
		if (!b.insertIntoDb()) {
			err = -2;
			return err;
		}
		// The reader object gets the new id so that getBookFile and findBook can match it later.
		file.setId(b.bookId);
		books.add(b);
		saveChangeTime();
		err = resultAdded;

		return err;
	}
	
	@Override
	public void deleteBook(int bookId) {
		// The id must be on the shelf, because the result is used without a null check. This only
		// deletes the cover and content files and saves an empty bookmark; the entry and its row
		// stay in place.
		LocalBook b = findBook(bookId);
		b.deleteCover();
		b.deleteContent();
		LocalBookmarkDao.saveEmptyBookmark(bookId);
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);		
	}
	
	
	public int importPath(String filePath) {
		AppLog.info("path: " + filePath);	
		return importFile(filePath);
	}

	@Override
	public BookInfo getBook(int bookIdx) {
		// An out-of-range index shows a toast, and the following get then throws
		// IndexOutOfBoundsException.
		if (bookIdx < 0 || bookIdx >= books.size()) {
			Reader.getInstance().showToast("invalid index: " + bookIdx, Toast.LENGTH_SHORT);
		}
		return books.get(bookIdx);
	}
	
	
	public void sortBooks() {
		Collections.sort(books);
		notifyListeners();
	}

	public void removeFromShelf(int bookId) {
		// The row is deleted even when no list entry matches, and listeners are notified only when
		// one does.
		LocalBookshelfDao.deleteLocalBookshelf(bookId);
		LocalBook b = findBook(bookId);
		if (null != b) {
			books.remove(b);
			notifyListeners();
			saveChangeTime();
		}
	}
	
	/**
	 * Exact string match against each book's open path, which import sets to the imported
	 * filename.
	 */
	public boolean containsName(String filename) {
		boolean ret = false;
		for (LocalBook b : books) {
			if (filename.equals(b.getOpenPath())) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	LocalBook findBook(int bookId) {
		LocalBook ret = null;
		for (LocalBook b : books) {
			if (bookId == b.bookId) {
				ret = b;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the reader object for the id, or null if no book has it; ActivityEpubCatalog casts
	 * the result to EpubBook.
	 */
	public ReaderControl getBookFile(int bookId) {
		ReaderControl ret = null;
		for (LocalBook b : books) {
			if (bookId == b.bookId) {
				ret = b.file;
				break;
			}
		}
		return ret;
	}

	private ArrayList<LocalBook> books;
	private int maxId;
	private boolean updated;
	private ApiTask pendingRequest;
	/**
	 * Starts at 600, the same value a server reply without "interval" sets.
	 */
	private int updateInterval = 600;
	/**
	 * A HashSet, so adding the same listener twice registers it once, and notification order is
	 * not defined.
	 */
	private HashSet<ChangeListener> listeners = new HashSet<ChangeListener>(); 
}
