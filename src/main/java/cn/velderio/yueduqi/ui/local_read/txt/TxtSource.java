/*
 * Serves pages of a local text file to the reader from three character buffers (previous, current
 * and next) read from a stream that is opened when needed. filePos is the character offset in the
 * decoded file and bufferPos the offset inside the current buffer; page turns and seeks move both.
 * Once a catalog exists (mode 3), chunk size follows chapter bounds; otherwise each chunk holds at
 * least 5000 characters. The mode and filePos are saved as a bookmark and restored on start, where
 * they decide whether the catalog is parsed again or loaded from file.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.CatalogSource;
import cn.velderio.yueduqi.model.cache.ReaderCallback;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.model.cache.ToggleListener;
import cn.velderio.yueduqi.storage.LocalBookmarkDao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class TxtSource implements ReaderControl, CatalogListener {
	private String filePath; // 文件路径
	private String lineSeparator; // 行分隔符
	ToggleListener loadListener;
	private int mode = 1; // 阅读模式， 1，未解析，2，正在解析，3，目录已建立，4，无目录
	/**
	 * Compared with each ChapterItem's index (its "ci" value), not with its position in the list.
	 */
	public int chapterIndex = 0; // 同catalog的索引
	private int filePos = 0; // 当前文件读取位置
	private int chapterStart = 0; // 当前章节的开始位置
	/**
	 * 0 when the current chapter is the last one, which runs to the end of the file.
	 */
	private int chapterEnd = 0; // 当前章节的结束位置
	private char[] currentChars; // 当前缓存
	private char[] prevChars; // 上一个缓存
	private char[] nextChars; // 下一个缓存
	private Integer currentLength = 0; // 当前缓存大小
	private Integer prevLength = 0; // 上一个缓存的大小
	private Integer nextLength = 0; // 下一个缓存的大小
	private int bufferPos = 0; // 当前读到的缓存偏移
	private TxtCatalog catalog;

	private int step; // 滚动步幅
	/**
	 * Position within the current buffer on a 0 to 10000 scale.
	 */
	private int progress;
	private FileInputStream fileStream;
	private InputStream inputStream = null;
	private BufferedReader reader = null;
	private ReaderCallback progressListener; // 进度监听器
	private boolean progressLoaded = false;
	private String charset = null; // 文件编码方式

	@Override
	public boolean loadsAsync() {
		return true;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void deleteFiles() {
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public String getName() {
		return bookName;
	}

	@Override
	public boolean loadFileInfo() {
		File file = new File(filePath);
		bookFileType = "txt";
		// 获取文件大小
		double bs; // 文件大小，单位 K
		// file.length() is in bytes, so 2048 bytes gives "2.00k".
		bs = file.length() / 1024.0;
		String bsStr = String.format("%.2f", bs); // 保留两位小数
		bookSize = bsStr + "k";
		// 随机生成目录文件路径
		catalogPath = cn.velderio.yueduqi.model.Reader.getInstance()
				.getLocalDir() + "local_book_catalog"
				+ (Math.random() * 10000000) + ".dat";
		// Only the last extension is removed. getName returns this name.
		bookName = stripExtension(file.getName());
		return true;
	}

	private int bookId;
	private String bookName;
	private String bookSize;
	private String bookFileType;
	private String catalogPath;
	private long lastOpenTime;

	public TxtSource(int bookId, long lastOpenTime, String bookName,
			String filePath, String progress) {
		this.filePath = filePath;
		this.bookId = bookId;
		this.bookName = bookName;
		this.lastOpenTime = lastOpenTime;
		// Book info comes from stored JSON under the keys bft, bs and lcp. An unparsable string
		// leaves those fields empty via optString. The saved bookmark is then applied.
		parseBookInfo(progress);
		loadSavedProgress();
	}

	public TxtSource(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Linear search for the entry whose id equals chapterIndex. If none matches, or there is no
	 * catalog, chapterStart and chapterEnd keep their old values.
	 */
	private void locateChapterBounds() {
		if (catalog != null)
			for (int i = 0; i < catalog.count(); i++) {
				if (chapterIndex == catalog.getChapterIndex(i)) {
					chapterStart = catalog.getChapterStart(i);
					if (i < catalog.count() - 1)
						chapterEnd = catalog.getChapterStart(i + 1);
					else
						chapterEnd = 0;
					break;
				}
			}
	}

	/**
	 * Picks the first entry whose range holds filePos, and the last entry is open-ended. With
	 * starts 0, 500 and 1200, filePos 500 maps to the second chapter: a chapter's end bound is the
	 * next one's start, which it does not hold.
	 */
	private void locateChapterByPos() {
		if (catalog != null)
			for (int i = 0; i < catalog.count(); i++) {
				// 计算目前所在目录的章节节点范围
				int sta = catalog.getChapterStart(i);
				int end = (i < catalog.count() - 1) ? catalog.getChapterStart(i + 1) : 0;
				if (filePos >= sta && (filePos < end || i == catalog.count() - 1)) {
					chapterIndex = catalog.getChapterIndex(i);
					chapterStart = sta;
					chapterEnd = end;
					break;
				}
			}
	}

	private JSONObject buildProgressJson() {
		JSONObject json = new JSONObject();
		try {
			// Only the mode and the character offset are stored; buffers and the chapter index are
			// rebuilt from them on load.
			json.put("hpc", mode);
			json.put("cpos", filePos);
		} catch (JSONException e) {
		}
		return json;
	}

	private void loadSavedProgress() {
		JSONObject progress = LocalBookmarkDao.getLocalBookmark(bookId);
		if (progress != null) {
			restoreProgress(progress, false);
			progressLoaded = true;
		}
	}

	private boolean updateProgress() {
		int progress;
		if (currentLength == 0)
			progress = 0;
		else
			progress = (int) ((bufferPos * 10000L) / currentLength);
		boolean changed = false;
		if (this.progress != progress) {
			this.progress = progress;
			changed = true;
		}
		return changed;
	}

	private void readCurrentBuffer() {
		currentChars = readChunk().toCharArray();
		currentLength = currentChars.length;
		if (updateProgress() && progressListener != null)
			progressListener.onSeek(progress);
	}

	private void parseBookInfo(String progress) {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(progress);
		} catch (JSONException e) {
		}
		bookFileType = json.optString("bft");
		bookSize = json.optString("bs");
		catalogPath = json.optString("lcp");
	}

	private void restoreProgress(JSONObject progress, boolean cache) {
		mode = progress.optInt("hpc", 1);
		filePos = progress.optInt("cpos", 0);
		if (cache)
			LocalBookmarkDao.saveLocalBookmark(bookId, progress);
	}

	/**
	 * Cuts at the last dot unless the dot is the final character: "a.b.txt" becomes "a.b", "book."
	 * stays as it is, and ".txt" becomes an empty name.
	 */
	public String stripExtension(String name) {
		if (name != null && name.length() > 0) {
			int i = name.lastIndexOf('.');
			if (i > -1 && i < name.length() - 1)
				name = name.substring(0, i);
		}
		return name;
	}

	@Override
	public boolean tryTurn(boolean next) {
		// Turns are refused while the first parse runs and in mode 4, where there are no chapters
		// to move between; both cases show a toast.
		if (getMode() == 2 && catalog.isParsing()) {
			Toast.makeText(Reader.getInstance(), "首次解析时间较长，请稍等！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (getMode() == 4) {
			if (next)
				Toast.makeText(Reader.getInstance(), "已经是最后一章了！",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(Reader.getInstance(), "已经是第一章了！",
						Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The saved progress must be restored first, since the mode chosen here comes from it. After
	 * that the stream is opened at filePos and the first chunk is read. The flip is posted only
	 * after loadListener is set, because FlipRunnable reads that field.
	 */
	@Override
	public void startLoading(ToggleListener listener) {
		if (!progressLoaded) {
			loadSavedProgress();
		}
		getCatalog();
		// Mode 1, or mode 2 with no parse running, starts a fresh parse. Mode 3 loads the saved
		// catalog and maps filePos to its chapter. Mode 4 needs no catalog.
		if (getMode() == 1) {
			catalog.startParsing();
		} else if (getMode() == 2) {
			if (!catalog.isParsing()) {
				catalog.startParsing();
			}
		} else if (getMode() == 3) {
			catalog.loadCatalogFile();
			locateChapterByPos();
		} else if (getMode() == 4) {

		}
		if (!openStream()) {
			Reader.getInstance().showToast("打开流失败", Toast.LENGTH_SHORT);
		} else {
			try {
				// skip counts characters of the decoded stream, which is the unit filePos uses.
				reader.skip(filePos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			readCurrentBuffer();
			loadListener = listener;
			// Handler() binds to the calling thread's looper, so the load result arrives on that
			// thread 100 ms later.
			new Handler().postDelayed(new FlipRunnable(this), 100);
		}
	}

	@Override
	public void download(boolean showNotification) {

	}

	@Override
	public void saveReadingState() {
		saveProgress();
	}

	/**
	 * Saves before closing. All buffers are dropped, so the next startLoading has to reopen
	 * and reread.
	 */
	@Override
	public void close() {
		saveProgress();
		if (!isStreamClosed())
			closeStream();
		nextChars = null;
		prevChars = null;
		currentChars = null;
		currentLength = 0;
		nextLength = 0;
		prevLength = 0;
		bufferPos = 0;
		chapterStart = 0;
		chapterEnd = 0;
		cn.velderio.yueduqi.model.Reader.getInstance().getLocalReadManager()
				.updateBook(this);
	}

	@Override
	public int getId() {
		return bookId;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void turnPage(boolean forward) {
		// A step of 0 means setPageSize has not been called, and the turn is ignored.
		if (step != 0) {
			if (forward) {
				bufferPos = bufferPos + step;
				filePos = filePos + step;
				// Leaving the current buffer moves it to prev and makes next the current buffer,
				// starting at offset 0. nextChars becomes null, so the next look-ahead reads a new
				// chunk.
				if (bufferPos >= currentLength) {
					bufferPos = bufferPos - currentLength;
					prevChars = currentChars;
					prevLength = currentLength;
					currentChars = nextChars;
					currentLength = nextLength;
					nextChars = null;
					bufferPos = 0;
				}
			} else {
				// At the start of the buffer, the previous chunk becomes current and the position
				// lands one page before its end. With step 800 and a 5000-char chunk, bufferPos
				// becomes 4200.
				if (bufferPos <= 0) {
					nextChars = currentChars;
					nextLength = currentLength;
					currentChars = prevChars;
					currentLength = prevLength;
					prevChars = null;
					bufferPos = currentLength - step;
					filePos = filePos - step;
				} else {
					bufferPos = bufferPos - step;
					filePos = filePos - step;
					if (bufferPos <= 0) {
					}
				}
			}
			if (updateProgress() && progressListener != null) {
				progressListener.onSeek(progress);
			}
		}
	}

	@Override
	public void seekTo(int value) {
		// value uses the same 0 to 10000 scale as progress. With a 4000-char buffer, bufferPos
		// 1000 and value 5000, the target is 2000, filePos moves forward by 1000 and
		// onJumped(true) is called.
		if (this.progress != value) {
			this.progress = value;
			long current = this.bufferPos;
			this.bufferPos = (int) (((long) currentLength * value) / 10000L);
			long target = ((long) currentLength * value) / 10000L;
			filePos = filePos + (int) (target - current);
			if (progressListener != null) {
				if (target > current)
					progressListener.onJumped(true);
				else
					progressListener.onJumped(false);
			}
		}
	}

	@Override
	public void setPageSize(int pageSize) {
		this.step = pageSize;
	}

	/**
	 * Drops both neighbouring buffers and reopens the stream, so reading starts at the new
	 * chapter's first character.
	 */
	public void seekToChapter(int index) {
		bufferPos = 0;
		prevLength = 0;
		prevChars = null;
		nextLength = 0;
		nextChars = null;
		chapterIndex = index;
		locateChapterBounds();
		filePos = chapterStart;

		if (!isStreamClosed())
			closeStream();
		if (!openStream()) {
			Reader.getInstance().showToast("打开流失败", Toast.LENGTH_SHORT);
		} else {
			try {
				reader.skip(filePos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			readCurrentBuffer();
		}
	}

	@Override
	public void addCallback(ReaderCallback callback) {
		progressListener = callback;
	}

	@Override
	public void setId(int id) {
		this.bookId = id;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public CatalogSource getCatalog() {
		if (catalog == null) {
			catalog = new TxtCatalog(this);
		}
		return catalog;
	}

	public void setChapterIndex(int index) {
		this.chapterIndex = index;
		locateChapterBounds();
		// Only the position and the bookmark change here; the buffers are not read again, unlike
		// in seekToChapter and reloadChapter.
		filePos = chapterStart;
		saveProgress();
	}

	public void notifyProgress() {
		progressListener.onSeek(progress);
	}

	@Override
	public int loadPageText(char[] buffer, int index) {
		int length, left;
		if (index == 0) { // 读取当前缓存的buffer
			length = currentLength - bufferPos; // 读多少个char
			if (length > buffer.length) {
				length = buffer.length;
			}
			for (int i = 0; i != length; i++) {
				if ((bufferPos + i) >= currentChars.length) {
					Toast.makeText(Reader.getInstance(), "内容错误1",
							Toast.LENGTH_SHORT).show();
					break;
				}
				buffer[i] = currentChars[bufferPos + i];
			}
			return length;
		} else if (index == 1) { // 读取下一个buffer
			// Characters left after the current page. 0 means this page ends the buffer, so the
			// next page comes from nextChars. For example, currentLength 5000, bufferPos 4200 and
			// step 800 give 0.
			length = ((currentLength - bufferPos) - step);
			if (length == 0) {
				if (nextChars == null) {
					// -4 tells the caller there is no next page: either there is no catalog and
					// the stream is closed, or this is the last chapter.
					if (catalog.count() == 0 && isStreamClosed())
						return -4;
					if (chapterIndex == catalog.count() - 1) {
						return -4;
					}
					readNextChunk();
				} else
					chapterIndex++;
				length = nextLength;
				if (length > buffer.length) {
					length = buffer.length;
				}
				for (int i = 0; i != length; i++) {
					if ((i) >= nextChars.length) {
						Toast.makeText(Reader.getInstance(), "内容错误2",
								Toast.LENGTH_SHORT).show();
						break;
					}
					buffer[i] = nextChars[i];
				}
			} else {
				if (length > buffer.length) {
					length = buffer.length;
				}
				for (int i = 0; i != length; i++) {
					if ((bufferPos + i + step) >= currentChars.length) {
						Toast.makeText(Reader.getInstance(), "内容错误3",
								Toast.LENGTH_SHORT).show();
						break;
					}
					buffer[i] = currentChars[bufferPos + i + step];
				}
			}
			return length;
		} else if (index == -1) { // 读取上一个buffer
			// The previous page is the up to buffer.length chars just before bufferPos. With
			// bufferPos 1500 and an 800-char buffer, that is currentChars[700..1499].
			left = bufferPos;
			length = bufferPos;
			if (length == 0) {
				if (prevChars == null) {
					// -3 means the reader is already in the first chapter, and -1 that the catalog
					// is not built yet. Otherwise reopenAndSeek loads the previous chapter into
					// prevChars, and its tail is copied.
					if (chapterIndex == 0
					) {
						return -3;
					}
					if (getMode() != 3){
						Toast.makeText(Reader.getInstance(), "首次解析目录需要时间较长，稍等！",
								Toast.LENGTH_SHORT).show();
						return -1;
					}
					reopenAndSeek();
				}
				else {
					chapterIndex--;
				}
				length = prevLength;
				if (length > buffer.length) {
					length = buffer.length;
				}
				for (int i = 0; i != length; i++) {
					if (((prevLength - length) + i) >= prevChars.length) {
						Toast.makeText(Reader.getInstance(), "内容错误4",
								Toast.LENGTH_SHORT).show();
						break;
					}
					buffer[i] = prevChars[(prevLength - length) + i];
				}
				return length;
			} else {
				if (length > buffer.length) {
					length = buffer.length;
				}
				for (int i = 0; i != length; i++) {
					if ((left + i - length) >= currentChars.length) {
						Toast.makeText(Reader.getInstance(), "内容错误5",
								Toast.LENGTH_SHORT).show();
						break;
					}
					buffer[i] = currentChars[left - length + i];
				}
			}
			return length;
		} else {
			return 0;
		}
	}

	/**
	 * Moves to the next chapter and reads it into nextChars. The stream is reopened at
	 * chapterStart only if it is closed; otherwise reading continues where the last chunk stopped.
	 */
	public void readNextChunk() {
		chapterIndex++;
		locateChapterBounds();
		if (isStreamClosed()) {
			if (!openStream()) {
				Reader.getInstance().showToast("打开流失败", Toast.LENGTH_SHORT);
				return;
			} else {
				try {
					reader.skip(chapterStart);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		while (true) {
			String text = readChunk();
			// A chunk whose length equals the separator's, such as a single blank line, is dropped
			// and the read repeats. An empty chunk at end of file ends the loop.
			if(text.length() != lineSeparator.length()){
				nextChars = text.toCharArray();
				nextLength = nextChars.length;
				break;
			}
		}
	}
	/**
	 * Steps chapterIndex back, reads that chapter from its start into prevChars and leaves the
	 * stream closed, so the next forward read reopens it at chapterStart.
	 */
	private void reopenAndSeek() {
		chapterIndex--;
		locateChapterBounds();
		if (!isStreamClosed()) {
			closeStream();
		}
		if (!openStream()) {
			Reader.getInstance().showToast("打开流失败", Toast.LENGTH_SHORT);
		} else {
			try {
				reader.skip(chapterStart);
			} catch (IOException e) {
				e.printStackTrace();
			}
			prevChars = readChunk().toCharArray();
			prevLength = prevChars.length;
			closeStream();
		}
	}

	private boolean openStream() {
		if (charset == null) {
			charset = DateFormatter.detectCharset(filePath);
		}
		boolean flag;
		try {
			fileStream = new FileInputStream(filePath);
			inputStream = new BufferedInputStream(fileStream);
			reader = new BufferedReader(new InputStreamReader(inputStream,
					charset));
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	private void closeStream() {
		try {
			fileStream.close();
			fileStream = null;
			reader.close();
			reader = null;
			inputStream.close();
			inputStream = null;
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isStreamClosed() {
		return reader == null;
	}

	/**
	 * Whole lines are read with the separator added back, so chunk lengths stay in step with file
	 * offsets. The separator is detected on first use and kept.
	 */
	private String readChunk() { // 读取一段内容
		StringBuffer sb = new StringBuffer();
		int readChars = 0;
		if (lineSeparator == null) {
			lineSeparator = catalog.detectLineSeparator();
		}
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				line += lineSeparator;
				readChars += line.length();
				sb.append(line);
				if (shouldStopReading(readChars))
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private boolean shouldStopReading(int readChars) { // 判断是否要停止读取
		boolean result = true;
		// Outside mode 3, whole lines are read until at least 5000 chars. In mode 3 the last
		// chapter is read to end of file. Other chapters stop once the chunk covers the chapter,
		// measured from filePos when it lies strictly inside. With chapterStart 1000 and
		// chapterEnd 4000, filePos 1000 needs 3000 chars and filePos 2500 needs 1500.
		if (getMode() != 3) {
			if (readChars < 5000)
				result = false;
		} else {
			if (catalog.count() == 0) {
				catalog.loadCatalogFile();
				// If the catalog is still empty after loading from file, the mode falls back to 1
				// in memory only, without being saved.
				if (catalog.count() == 0) {
					mode = 1;
				}
			}
			// 未到最后一章时，读满当前章节才停止
			if (chapterIndex >= catalog.count() - 1
					|| (filePos <= chapterStart || filePos >= chapterEnd
							|| readChars < (chapterEnd - filePos))
					&& readChars < (chapterEnd - chapterStart))
				result = false;
		}
		return result;
	}

	public void setMode(int mode) {
		this.mode = mode;
		saveProgress();
	}

	private void saveProgress() {
		LocalBookmarkDao.saveLocalBookmark(bookId, buildProgressJson());
	}

	@Override
	public void onChapterParsed(int count) {
		// count carries the final mode (1, 3 or 4) from the parse task. Saving it lets later
		// starts skip parsing, and locateChapterByPos maps the saved position onto the new
		// catalog.
		setMode(count);
		catalog.stopParsing();
		locateChapterByPos();
	}

	@Override
	public void removeCallback(ReaderCallback callback) {
		progressListener = null;
	}

	@Override
	public String getCatalogPath() {
		return catalogPath;
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public Bitmap getCover() {
		return null;
	}

	@Override
	public String getRemainingText() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public String getFileType() {
		return bookFileType;
	}

	@Override
	public String getFileSize() {
		return bookSize;
	}

	@Override
	public void onChapterCountChanged(int count) {
	}

	@Override
	public void onCatalogUpdated() {
	}

	public void loadCatalog() {
		// Needs getCatalog to have created the catalog. TxtCatalog.startParsing calls this so the
		// source receives the parse result.
		catalog.addListener(this);
	}

	/**
	 * Reads again from the start of chapterIndex's chapter, as set by TxtCatalog.setReadingIndex;
	 * bounds are found before filePos is taken from them.
	 */
	public void reloadChapter() {
		bufferPos = 0;
		prevChars = null;
		nextChars = null;
		if (!isStreamClosed())
			closeStream();
		if (!openStream()) {
			Reader.getInstance().showToast("打开流失败", Toast.LENGTH_SHORT);
		} else {
			locateChapterBounds();
			filePos = chapterStart;
			try {
				reader.skip(filePos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			readCurrentBuffer();
		}
	}

	public int getCurrentChapter() {
		// Since 0 is also the default, index 0 triggers a lookup from filePos, which replaces it
		// when the position lies in a later chapter.
		if (chapterIndex == 0) {
			locateChapterByPos();
		}
		return chapterIndex;
	}
}
