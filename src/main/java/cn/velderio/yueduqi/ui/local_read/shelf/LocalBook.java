/*
 * One shelf entry that pairs a stored database row with a ReaderControl: an EpubBook when the
 * stored type is 1, and a TxtSource otherwise. The row constructor restores metadata from the info
 * JSON through parseJson. The import constructor copies metadata from an already loaded
 * ReaderControl and saves its cover to a file. toJson writes the same short keys that parseJson
 * reads, so the two must change together. compareTo orders entries newest time first.
 */
package cn.velderio.yueduqi.ui.local_read.shelf;

import android.graphics.Bitmap;

import cn.velderio.util.AppLog;
import cn.velderio.util.image.ImageDecoder;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.storage.LocalBookshelfDao;
import cn.velderio.yueduqi.ui.local_read.epub.EpubBook;
import cn.velderio.yueduqi.ui.local_read.txt.TxtSource;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBook implements BookInfo, Comparable {	
	public LocalBook(int bookId, long time, String name, String path, String info)
	{
		this.bookId = bookId;
		this.time = time;
		this.name = name;
		this.path = path;
		parseJson(info);
		// bookType has just been filled by parseJson from the "lbt" key, so the check relies on
		// parseJson running first.
		if (1 == bookType) {
			file = new EpubBook(this.bookId, time, name, this.path, info);
		} else {
			file = new TxtSource(this.bookId, time, name, this.path, info);
		}
	}

	/**
	 * Import path: bookId stays 0 here until insertIntoDb assigns one.
	 */
	public LocalBook(ReaderControl book, String path, int type) {
		this.file = book;
		this.bookOpenPath = path;
		this.bookType = type;
		updateFrom(book, false, 0);
	}


	/**
	 * Malformed JSON leaves the empty object in place, so every field takes its default: 0 for
	 * ints, "" for strings, and null for lastChapterName.
	 */
	private void parseJson(String json) {
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
		}
		this.unreadCount = obj.optInt("ucc");
		this.lastChapterName = obj.optString("lcn", null);
		this.fileType = obj.optString("bft");
		this.fileSize = obj.optString("bs");
		this.coverPath = obj.optString("bcp");
		this.bookOpenPath = obj.optString("bop");
		this.bookType = obj.optInt("lbt");
		this.contentPath = obj.optString("lcp");
	}
	
	private String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ucc", this.unreadCount);
			obj.put("lcn", this.lastChapterName);
			obj.put("bft", this.fileType);
			obj.put("bs", this.fileSize);
			obj.put("bcp", this.coverPath);
			obj.put("bop", this.bookOpenPath);
			obj.put("lbt", this.bookType);
			obj.put("lcp", this.contentPath);
					
		} catch (JSONException e) {
		}
		
		return obj.toString();
	}

	@Override
	public int getId() {
		return this.bookId;
	}

	/**
	 * Descending by time. For example, this.time = 100 and other.time = 200 gives 1, so the newer
	 * book sorts first.
	 */
	public int compareByTime(LocalBook other) {
		int ret;
		if (other.time == time) {
			ret = 0;
		} else if (other.time > time) {
			ret = 1;
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * With updateDb false (import), the cover is saved as a JPEG at quality 80 under a random name
	 * in the local dir. With updateDb true, the cover file is left alone and the row is rewritten
	 * with the new time and JSON. time becomes now either way, so after sorting the book moves to
	 * the front.
	 */
	public void updateFrom(ReaderControl book, boolean updateDb, int resId) {
		cover = book.getCover();
		if (!updateDb) {
			if (cover != null) {
				coverPath = Reader.getInstance().getLocalDir()
						+ "local_book_cover" + (Math.random() * 1e7)
						+ ".jpg";
				ImageDecoder.save(cover, new File(coverPath),
						Bitmap.CompressFormat.JPEG, 80);
			} 
		}

		name = book.getName();
		path = book.getFilePath();
		fileType = book.getFileType();
		fileSize = book.getFileSize();
		contentPath = book.getCatalogPath();
		time = System.currentTimeMillis();
		String lastChapterName =this.lastChapterName;
		if (updateDb) {
			LocalBookshelfDao.updateLocalBookshelf(bookId, time, toJson());
		}
	}
	
	@Override
	public String getPath() {
		return this.path;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int compareTo(Object arg0) {
		return compareByTime((LocalBook)arg0);
	}

	@Override
	public String getCoverPath() {
		return coverPath;
	}

	@Override
	public String getFileType() {
		return fileType;
	}

	@Override
	public String getFileSize() {
		return fileSize;
	}

	public String getOpenPath() {
		return bookOpenPath;
	}

	/**
	 * Does nothing when the path is null or no file exists there.
	 */
	public void deleteCover() {
		AppLog.debug("m_path: " + coverPath);
		if (null != coverPath) {
			File f = new File(coverPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}
	public void deleteContent() {
		AppLog.debug("m_path: " + contentPath);
		if (null != contentPath) {
			File f = new File(contentPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * The id comes from the shelf manager's counter before the row is inserted; the result is
	 * false only when that id is -1.
	 */
	public boolean insertIntoDb() {
		bookId = Reader.getInstance().getLocalReadManager().nextId();
		LocalBookshelfDao.insertLocalBookshelf(bookId, time, name, path, toJson());

		return -1 != bookId;
	}


	private String name;
	public String path;
	private long time = 0;
	private String fileType;
	private String fileSize;
	private String coverPath;
	private String contentPath;
	private Bitmap cover;
	public int bookId;
	public ReaderControl file;
	private int bookType;
	private String bookOpenPath;

	private int unreadCount;
	private String lastChapterName;
}
