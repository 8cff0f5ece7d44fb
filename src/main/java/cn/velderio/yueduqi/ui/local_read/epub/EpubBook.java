/*
 * Holds one local EPUB book for the reader: its file info, its catalog, a saved reading position,
 * and a window of three text buffers (previous, current and next chapter). startLoading hands the
 * book to EpubLoadTask, which must call createHandler before open and loadCurrent, because
 * loadChapter parses through that handler. loadPageText then copies page text out of the buffers,
 * and turnPage moves the character offset, rotating the buffers when a chapter edge is crossed.
 * The position is chapterIndex plus offset, stored as JSON under "rcid" and "rcp" through
 * LocalBookmarkDao. Progress runs from 0 to 10000 within the current chapter.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.CatalogSource;
import cn.velderio.yueduqi.model.cache.ReaderCallback;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.model.cache.ToggleListener;
import cn.velderio.yueduqi.storage.LocalBookmarkDao;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EpubBook implements ReaderControl {
	private String path;
	private String format;
	private Bitmap cover;
	/**
	 * Page length in chars, set by setPageSize; turnPage does nothing while it is -1.
	 */
	private int stepSize;
	private int progress;
	private String title, size;
	private EpubCatalog catalog;
	private int bookId;
	private char[] currentChars, prevChars, nextChars;
	/**
	 * Each length mirrors the length of its matching char array and is updated together with it.
	 */
	private Integer currentLength = 0, prevLength = 0, nextLength = 0;
	/**
	 * -1 means no chapter has been chosen yet; loadCurrent then starts at chapter 0.
	 */
	public int chapterIndex = -1;
	private int offset = 0;
	private ReaderCallback callback;
	private BodyTextHandler handler = null;
	boolean loaded = true;
	private long timestamp;
	
	/**
	 * Shelf constructor: parseInfo runs before loadSavedState, and it replaces the path argument
	 * with the "bop" value from info.
	 */
	public EpubBook(int id, long timestamp, String name, String path, String info) {
		this.path = path;
		bookId = id;
		title = name;
		this.timestamp = timestamp;
		parseInfo(info);
		loadSavedState();
	}

	public EpubBook(String path) {
		this.path = path;
	}

	private void applyRecord(JSONObject obj, boolean save) {
		chapterIndex = obj.optInt("rcid");
		offset = obj.optInt("rcp");
		if (save)
			LocalBookmarkDao.saveLocalBookmark(bookId, obj);
	}

	/**
	 * Invalid JSON leaves an empty object, so every field falls back to optString's default for a
	 * missing key.
	 */
	private void parseInfo(String info) {
		JSONObject obj = new JSONObject();
        try {
    		obj = new JSONObject(info);
		} catch (JSONException e) {
		}
        format = obj.optString("bft");
		size = obj.optString("bs");
		path = obj.optString("bop");
	}
	
	/**
	 * Example: a file of 2560 bytes gives 2.50 followed by "k"; String.format uses the default
	 * locale, so the decimal separator can vary.
	 */
	private void computeSize(String path) {
		File file = new File(path);
		format = "epub";
		long fileS = file.length();
	    double fileSK = fileS/1024.0;		
	    size = String.format("%.2f", fileSK) + "k";
	}
	
	/**
	 * Returns false on any exception, leaving cover unchanged; on success it also overwrites title
	 * with a value read from the archive object.
	 */
	private boolean loadCover(String path) {
		Bitmap bmp = null;
		try {
				a.a.a.b.f nlibzipFile = new a.a.a.b.f();
				a.a.a.a.b_2 firstEntry = nlibzipFile.a(path, "UTF-8");
				a.a.a.a.b_2 e = nlibzipFile.a(path, firstEntry, "UTF-8");
				if (e != null)
					bmp = BitmapFactory.decodeStream(e.a());
				title = nlibzipFile.a(firstEntry);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		cover = bmp;
		return true;
	}

	/**
	 * Uses the catalog entry's src and title, so catalog and handler must already exist; a parse
	 * failure returns an empty string, and a null src returns null.
	 */
	private String loadChapter(int index) {
		String url = ((NavPoint) catalog.entries.get(index)).src;
		handler.setFallbackTitle(((NavPoint) catalog.entries.get(index)).title);

		String content = null;
		if (url != null) {
			try {
				a.a.a.b.f nlibzipFile = new a.a.a.b.f();
				a.a.a.a.b_2 root = nlibzipFile.a(path, url, "UTF-8");
				String text = new String(root.b());
				text = b.a.a.a.h.a(text);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness is needed so the handler receives local element names from
				// XHTML chapters.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(text)));
			} catch (Exception e) {
				e.printStackTrace();
				handler.reset();
				return "";
			}
			// The content is read before handler.reset(); reset also runs on the failure path, so
			// the next chapter starts from a reset handler.
			content = handler.content.toString().trim();
			handler.reset();
		}
		return content;
	}

	final boolean createHandler() {
		handler = new BodyTextHandler();
		return true;
	}

	private void loadSavedState() {
		JSONObject savedRecord = LocalBookmarkDao
				.getLocalBookmark(bookId);
		if (savedRecord != null) {
			applyRecord(savedRecord, false);
		}
	}

	/**
	 * Any put failure is ignored, and the record holds whatever keys were set.
	 */
	private JSONObject buildState() {
		JSONObject savedRecord = new JSONObject();
		try {
			savedRecord.put("rcid", chapterIndex);
			savedRecord.put("rcp", offset);
		} catch (JSONException e) {
		}
		return savedRecord;
	}

	/**
	 * Does nothing until the catalog is open; it always refreshes progress for the newly loaded
	 * text.
	 */
	final void loadCurrent() {
		if (catalog != null) {
			String content = null;
			if (-1 != chapterIndex) {
				content = loadChapter(chapterIndex);
			} else {
				chapterIndex = 0;
				content = loadChapter(chapterIndex);
			}
			currentChars = content.toCharArray();
			currentLength = currentChars.length;
			updateProgress();
		}
	}

	/**
	 * Advances chapterIndex before loading, so the index names the chapter now held in nextChars.
	 */
	private void nextChapter() {
		if (-1 != chapterIndex) {
			++chapterIndex;
			nextChars = loadChapter(chapterIndex).toCharArray();
			nextLength = nextChars.length;
		}
	}

	private void prevChapter() {
		if (catalog != null && -1 != chapterIndex) {
			--chapterIndex;
			prevChars = loadChapter(chapterIndex).toCharArray();
			prevLength = prevChars.length;
		}
	}

	private boolean isLastChapter() {
		if (-1 != chapterIndex && chapterIndex == (catalog.entries.size() - 1))
			return true;
		else
			return false;
	}

	private boolean isFirstChapter() {
		if (-1 != chapterIndex && chapterIndex == 0)
			return true;
		else
			return false;
	}

	private void saveState() {
		LocalBookmarkDao.saveLocalBookmark(bookId,
				buildState());
	}

	/**
	 * Example: offset 1500 in a 6000-char chapter gives 1500*10000/6000 = 2500. It returns true
	 * only when the value changes, so turnPage notifies only on a change.
	 */
	private boolean updateProgress() {
		boolean ret = false;
		int pro;
		
		if(currentLength == 0){
			pro = 0;
		}else{
			pro = offset * 10000/currentLength;
		}

		if (progress != pro) {
			progress = pro;
			ret = true;
		}
		return ret;
	}

	@Override
	public String getFilePath() {
		return path;
	}
	
	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getRemainingText() {
		return null;
	}

	@Override
	public void deleteFiles() {
		// 暂无实现
	}

	@Override
	public String getCatalogPath() {
		return null;
	}

	@Override
	public String getFileType() {
		return format;
	}

	@Override
	public String getFileSize() {
		return size;
	}

	@Override
	public int getId() {
		return bookId;
	}

	@Override
	public int loadPageText(char[] buf, int wheel) {
		int index = -1;
		if(currentChars.length == 0){
			;
		}else{
			if (wheel == 0) { // 首次加载或刷新
				// Example: length 5000, offset 4800, buffer 1000 gives 200 chars.
				index = (currentLength - offset) > buf.length ? buf.length
						: currentLength - offset;	
				for (int i = 0; i != index; ++i)
					buf[i] = currentChars[offset + i];
			} else if (wheel == 1) { // 向下翻页
				index = currentLength - offset - stepSize;
				int i = 0;
				// A chapter switch happens only when the current page ends exactly at the chapter
				// end.
				if (0 == index) { // 下一章
					if (nextChars == null) {
						if (isLastChapter())
							return -4;
						nextChapter();
					} else
						++chapterIndex;
					index = nextLength > buf.length ? buf.length
							: nextLength;
					for (i = 0; i != index; ++i)
						buf[i] = nextChars[i];
					;
				} else {
					index = index > buf.length ? buf.length : index;
					for (i = 0; i != index; ++i)
						buf[i] = currentChars[offset + i + stepSize];
				}
			} else if (wheel == -1) { // 向上翻页
				index = offset;
				int i = 0;
				if (0 == index) { // 上一章
					if (prevChars == null) {
						if (isFirstChapter())
							return -3;
						prevChapter();
					} else
						--chapterIndex;
					index = prevLength > buf.length ? buf.length
							: prevLength;
					// Copies the tail of the previous chapter: prevLength 3000 with a 1000-char
					// buffer copies chars 2000 to 2999.
					for (i = 0; i != index; ++i)
						 buf[i] = prevChars[prevLength - index + i];
				} else {
					index = index > buf.length ? buf.length : index;
					// Copies the index chars that end just before offset.
					for (i = 0; i != index; ++i)
						buf[i] = currentChars[offset + i - index];
				}
			} else {
				index = 0;
			}
		}
		return index;
	}

	@Override
	public void startLoading(ToggleListener listener) {
		EpubLoadTask task = new EpubLoadTask(this, listener);
		task.execute();
	}

	@Override
	public void addCallback(ReaderCallback cb) {
		callback = cb;
	}

	@Override
	public void setName(String name) {
		// 空实现
	}	

	/**
	 * A forward turn that reaches or passes the chapter end shifts current into prev and next into
	 * current, with offset 0. A backward turn at offset 0 shifts prev into current and lands one
	 * page before its end.
	 */
	@Override
	public void turnPage(boolean front) {
		if(-1 != stepSize){
			if(front){
				offset += stepSize;
				if(offset >= currentLength){
					offset -= currentLength;
					prevChars = currentChars;
					prevLength = currentLength;
					currentChars = nextChars;
					currentLength = nextLength;
					nextChars = null;
					offset = 0;
				}
			}else{
				if(offset <= 0){
					nextChars = currentChars;
					nextLength = currentLength;
					currentChars = prevChars;
					currentLength = prevLength;
					prevChars = null;
					offset = currentLength-stepSize;
				}else{
					offset -= stepSize;
					if(offset <= 0){
					}
				}				
			}
			if(updateProgress())
				if(callback != null)
					notifyProgress();
		}
	}

	@Override
	public void setPageSize(int pageSize) {
		stepSize = pageSize;
	}

	@Override
	public void removeCallback(ReaderCallback cb) {
		callback = null;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public boolean isReady() {
		return loaded;
	}

	@Override
	public void download(boolean showNotification) {
		// 空实现
	}

	/**
	 * v is on the 0 to 10000 scale: 6000 chars at v 2500 gives offset 1500. onJumped(true) reports
	 * a forward move.
	 */
	@Override
	public void seekTo(int v) {
		if (progress != v) {
			progress = v;

			long oldOffset = offset;
			offset = (currentLength * v / (10000));
			long newOffset = (currentLength * v / (10000));
			if(callback != null){
				if(newOffset > oldOffset){
					callback.onJumped(true);
				}else {
					callback.onJumped(false);
				}
			}

		}
	}

	@Override
	public void setId(int id) {
		bookId = id;
	}

	/**
	 * Calls the callback directly, so a callback must already be registered.
	 */
	public void notifyProgress() {
		callback.onSeek(progress);
	}

	@Override
	public Bitmap getCover() {
		return cover;
	}

	@Override
	public boolean loadsAsync() {
		return true;
	}

	@Override
	public boolean tryTurn(boolean forward) {
		return true;
	}

	@Override
	public boolean prepare() {
		return true;
	}
	
	@Override
	public void saveReadingState() {
		saveState();
	}
	
	@Override
	public void close() {
		// The book is handed to the local reader before its buffers are dropped.
		Reader.getInstance().getLocalReader().updateBook(this);
		nextChars = null;
		prevChars = null;
		currentChars = null;
	}
	
	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public CatalogSource getCatalog() {
		return catalog;
	}

	@Override
	public boolean loadFileInfo() {
		// Size is computed first; the result reports only whether the cover loaded.
		computeSize(path);
		return loadCover(path);
	}

	public boolean open() {
		// Each call builds a fresh catalog from the current path.
		catalog = new EpubCatalog(this);
		return catalog.loadCatalog();
	}

	/**
	 * Restarts the current chapter at offset 0 and saves that position before loading the text.
	 */
	public void reload() {
		offset = 0;
		saveState();
		loadCurrent();
	}

	/**
	 * Same as jumpToChapter but saves the position without loading text; a later loadCurrent shows
	 * the chapter.
	 */
	public void seekChapter(int index) {
		prevLength = 0;
		prevChars = null;
		chapterIndex = index;
		offset = 0;
		saveState();
	}
	public void jumpToChapter(int index){
		prevLength = 0;
		prevChars = null;
		chapterIndex = index;
		offset = 0;
		saveState();
		loadCurrent();
	}

}
