/*
 * Scans the text file line by line, turns heading lines into chapter objects holding id, title and
 * character offset, and passes each one through publishProgress to onProgressUpdate. Entries build
 * up in the owner's pendingChapters and move into its chapters list 30 at a time. When the scan
 * ends or is cancelled, finishParsing moves the rest, reports the result to listeners as a reading
 * mode, and saves the catalog when chapters exist.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import cn.velderio.util.ScanTaskBase;
import cn.velderio.util.io.JsonFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogParseTask extends ScanTaskBase{
	final TxtCatalog owner;
	/**
	 * True when the read loop ended without an exception, including a break for cancellation;
	 * finishParsing uses it to pick the reported mode.
	 */
	private boolean parsed = false;
	public CatalogParseTask(TxtCatalog owner) {
		this.owner = owner;
	}

	private void notifyListeners(int reason) {
		for (Object object : owner.listeners) {
			((CatalogListener) object).onChapterParsed(reason);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... args) {
		parseFile();
		return null;
	}

	public void parseFile() { // 解析文件到容器
		try {
			FileInputStream fileStream = new FileInputStream(owner.filePath);
			InputStream inputStream = new BufferedInputStream(fileStream);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, owner.charset));
			int totalChar = 0;
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				// readLine strips the separator, so it is added back; totalChar then stays the
				// character offset of each line's start, the same unit later used to skip to
				// chapters.
				line += owner.lineSeparator;
				parseLine(line, totalChar);
				totalChar += line.length();
				// Cancellation is checked once per line, so a stopped task ends the scan early.
				if (owner.chapterTask.isCancelled()) {
					break;
				}
			}
			fileStream.close();
			reader.close();
			inputStream.close();
			parsed = true;
		} catch (Exception e) {
			e.printStackTrace();
			parsed = false;
			owner.chapterTask.cancel(true);
		}

	}

	private void parseLine(String line, int totalChar) {
		String tmp = line.trim();
		if (tmp.length() == 0)
			return;
		// A chapter is a line that matches titlePattern and has at most 30 characters. A non-blank
		// first line at offset 0 that is not a heading also becomes a chapter, cut to 30
		// characters, so text before the first heading gets an entry.
		if (tmp.matches(owner.titlePattern)) {
			if (isShortTitle(tmp))
				publishChapter(tmp, totalChar);
		} else if (totalChar == 0) {
			publishChapter(tmp.length() > 30 ? tmp.substring(0, 30) : tmp,
					totalChar);
		}
	}

	private boolean isShortTitle(String title) {
		return title.length() <= 30;
	}

	private void publishChapter(String title, int index) {
		// Ids come from the owner's running chapterCount, in file order.
		int chapterId = owner.chapterCount;
		owner.chapterCount += 1;
		JSONObject chapter = new JSONObject();
		try {
			chapter.put("ci", chapterId);
			chapter.put("cn", title);
			chapter.put("cp", index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.publishProgress(chapter);
	}

	@Override
	protected void onProgressUpdate(Object... args) {
		super.onProgressUpdate(args);
		JSONObject obj = (JSONObject) args[0];
		owner.pendingChapters.add(new ChapterItem(owner, obj));
		// Chapters wait until 30 have gathered and then move together with one onCatalogUpdated
		// call. The reported count includes pending entries, so it still rises by one per chapter.
		if (owner.pendingChapters.size() == 30) {
			owner.chapters.addAll(owner.pendingChapters);
			owner.pendingChapters.clear();
			for (Object object : owner.listeners) {
				((CatalogListener) object).onCatalogUpdated();
			}
		}
		for (Object object : owner.listeners) {
			((CatalogListener) object).onChapterCountChanged(owner.chapters.size() + owner.pendingChapters.size());
		}
	}

	@Override
	protected void onPostExecute(Object args) {
		super.onPostExecute(args);
		finishParsing();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		finishParsing();
	}
	private void saveCatalogFile() {
		JSONArray catalogArray = new JSONArray();
		for (Object object : owner.chapters) {
			ChapterItem chapterItem = (ChapterItem) object;
			JSONObject myObject = new JSONObject();
			try {
				myObject.put("cn", chapterItem.title);
				myObject.put("cp", chapterItem.startPosition);
				myObject.put("ci", chapterItem.index);
				catalogArray.put(myObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The file is written as GBK, the encoding loadCatalogFile decodes with, under the keys
		// ChapterItem reads.
		File file = new File(owner.source.getCatalogPath());
		JsonFile.write(catalogArray, file, "GBK");
	}
	private void finishParsing() {
		owner.loaded = true;
		owner.chapters.addAll(owner.pendingChapters);
		owner.pendingChapters.clear();
		for (Object object : owner.listeners) {
			((CatalogListener) object).onChapterCountChanged(owner.chapters.size());
			((CatalogListener) object).onCatalogUpdated();
		}
		if (parsed) {
			// A scan with no errors that found no chapters gives mode 4. The catalog file is
			// written only for mode 3.
			if (owner.chapters.size() == 0) {
				notifyListeners(4);
			} else{
				notifyListeners(3);
				// 将文件写入
				saveCatalogFile();
			}
		} else {
			notifyListeners(1);
		}
	}
}
