/*
 * Keeps the chapter list of a plain text file for its TxtSource and returns titles and offsets by
 * position. The list is filled either by startParsing, which runs a CatalogParseTask that adds
 * ChapterItems and calls the registered CatalogListeners, or by loadCatalogFile, which reads a
 * saved catalog. Lookups cast each entry to ChapterItem.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import android.util.Log;
import android.widget.Toast;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.CatalogSource;
import cn.velderio.yueduqi.model.cache.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class TxtCatalog implements CatalogSource{
	private boolean parsing = false;// 是否处于解析状态
	public CatalogParseTask chapterTask;
	public ArrayList chapters = new ArrayList(); // 章节列表
	String lineSeparator;
	TxtSource source;
	/**
	 * A heading is a line containing 第, then Arabic or Chinese numerals, then 章, 节, 回 or 卷; for
	 * example "第十二章 重逢" matches.
	 */
	String titlePattern = ".*第[0-9一二三四五六七八九十百千]+[章节回卷]{1}.*";
	String filePath;
	String charset;
	ArrayList listeners = new ArrayList();
	int chapterCount = 0;
	private String catalogPath;

	public TxtCatalog(TxtSource source) {
		this.source = source;
		this.filePath = source.getFilePath();
	}

	public void addListener(CatalogListener listener) {
		Log.e("isCatalog", "registerListener");
		listeners.add(listener);
		Log.e("isCatalog", "listeners = " + listeners.size());
	}

	@Override
	public void addListener(ProgressListener listener) {
	}
	public void removeListener(CatalogListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void removeListener(ProgressListener listener) {
	}

	@Override
	public int count() {
		return chapters.size();
	}

	@Override
	public String titleAt(int index) {
		ChapterItem current = (ChapterItem) chapters.get(index);
		return current.title;
	}

	@Override
	public void setReadingIndex(int i) { // 跳转到指定章节
		// An out-of-range index only shows a toast. Choosing the chapter already open does
		// nothing, so the buffers are not read again.
		if (i < 0 || i >= chapters.size()) {

			Reader.getInstance().showToast("invalid index: " + i,
					Toast.LENGTH_SHORT);
			return;
		} else {
			if (source.chapterIndex != i) {
				source.chapterIndex = i;
				source.reloadChapter();
				source.notifyProgress();
			}
		}
	}

	@Override
	public int currentChapterId() {
		return 0;
	}

	@Override
	public boolean requestCatalog() {
		return false;
	}

	/**
	 * Reads characters up to the first '\n' and returns "\r\n" if a '\r' comes just before it,
	 * otherwise "\n". A file with no '\n', or one that fails to open, keeps the default "\r\n".
	 */
	public String detectLineSeparator() {
		String ls = "\r\n";
		if (charset == null) {
			charset = DateFormatter.detectCharset(filePath);
		}
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(this.filePath);
			InputStream inputStream = new BufferedInputStream(fileStream);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, charset));
			char currentChar = 0;
			char prevChar = 0;
			int newChar = 0;
			while (true) {
				newChar = reader.read();
				if (newChar == -1) {
					break;
				}
				prevChar = currentChar;
				currentChar = (char) newChar;
				if (newChar == '\n') {
					if (prevChar == '\r')
						ls = "\r\n";
					else
						ls = "\n";
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ls;
	}

	@Override
	public int readingIndex() {
		return source.getCurrentChapter();
	}

	/**
	 * The order matters. setMode(2) saves the parsing state. loadCatalog registers the source
	 * before any result can arrive. The charset is set before detectLineSeparator, which reads the
	 * file with it.
	 */
	public void startParsing() {
		source.setMode(2);
		source.loadCatalog();
		charset = DateFormatter.detectCharset(filePath);
		lineSeparator = detectLineSeparator();
		chapterTask = new CatalogParseTask(this);
		chapterTask.start();
		parsing = true;
	}

	public int getChapterStart(int index) {
		return ((ChapterItem) chapters.get(index)).startPosition;
	}

	public int getChapterIndex(int index) {
		return ((ChapterItem) chapters.get(index)).index;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Set by the parse task when it finishes or is cancelled, whether or not any chapters were
	 * found.
	 */
	boolean loaded = false;
	ArrayList pendingChapters = new ArrayList();

	@Override
	public boolean needsRefresh() {
		return false;
	}

	public boolean isParsing() {
		return parsing;
	}

	public void stopParsing() {
		parsing = false;
	}

	/**
	 * The list is cleared first, so a missing or unreadable file returns false with no chapters.
	 * The bytes are decoded as GBK to match saveCatalogFile.
	 */
	public boolean loadCatalogFile() { // 加载文件到内存当中
		chapters.clear();
		catalogPath = source.getCatalogPath();
		JSONArray jsonarray;
		try {
			FileInputStream input = new FileInputStream(catalogPath);
			byte[] bytes = new byte[input.available()];
			input.read(bytes);
			input.close();
			String catalog = new String(bytes, "GBK");
			jsonarray = new JSONArray(catalog);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		for (int i = 0; i < jsonarray.length(); i++) {
			chapters.add(new ChapterItem(this, jsonarray.optJSONObject(i)));
		}
		return true;
	}
}
