/*
 * Holds one book's detail fields, which loadDetail requests from the server and
 * BookInfoLoadListener fills in from the reply. Status, update time, latest chapter and cover are
 * instead read on each call from the book's cached state in the chapter store. loadTask keeps at
 * most one detail request running; the listener clears it, sets loaded and reports to
 * resultCallback after every reply. Reviews are handled by a ReviewList created with the same id.
 */
package cn.velderio.yueduqi.model.book;

import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.cache.BookCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book details are fetched on demand; until a load succeeds, needsLoading reports true.
 */
public class BookInfoImpl extends BookInfo {
	private final int bookId;

	private String author;
	private String category;
	private int wordCount;
	private String description;
	/**
	 * Package-private so BookInfoLoadListener can set it from each reply's success flag, so a
	 * failed reload turns it back to false.
	 */
	boolean loaded;
	private boolean credited;
	private boolean purchased;
	private final ReviewList reviewList;

	public BookInfoImpl(int id) {
		bookId = id;
		reviewList = new ReviewList(id);
	}

	@Override
	public boolean needsLoading() {
		return !loaded;
	}

	/**
	 * Parses the fields here, then passes the same JSON to the book's cached state, creating that
	 * state if absent, so both agree after a load.
	 */
	final void applyJson(JSONObject json) {
		parseJson(json);
		Reader.getInstance().getChapterStore().getOrCreateState(bookId).updateInfo(json);
	}

	public void parseJson(JSONObject json) {
		author = json.optString("author");
		category = json.optString("cate");
		wordCount = json.optInt("word");
		description = json.optString("desc");

		// A flag is true only when its key holds exactly 1; a missing key reads as 0 and gives
		// false.
		credited = (1 == json.optInt("cr"));
		purchased = (1 == json.optInt("buy"));
	}

	ResultCallback resultCallback;

	@Override
	public void setCallback(ResultCallback callback) {
		resultCallback = callback;
	}

	/**
	 * Non-null while a request runs, so loadDetail does nothing in that time; BookInfoLoadListener
	 * sets it back to null when the task finishes.
	 */
	ApiTask loadTask;

	@Override
	public void loadDetail() {
		if (loadTask == null) {
			JSONObject json = new JSONObject();
			try {
				json.put("id", bookId);
			} catch (JSONException e) {
			}

			ServerUrls.addHeaders(json);
			String url = ServerUrls.getQueryBookDetailUrl();
			// Logged-out users send the request as anonymous.
			boolean anonymous = !AccountManager.getInstance().isLoggedIn();
			loadTask = new SimpleTask(url, Reader.getInstance().getNetworkHelper(),
					anonymous, json, new BookInfoLoadListener(this));
			loadTask.start();
		}
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public String getStatus() {
		BookCache cache = Reader.getInstance().getChapterStore().getOrCreateState(bookId);
		return BookCache.statusText(cache.getStatus());
	}

	@Override
	public String getWordCount() {
		// Returns "0" until details load, since wordCount starts at 0.
		return Integer.valueOf(wordCount).toString();
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getUpdateTime() {
		BookCache cache = Reader.getInstance().getChapterStore().getOrCreateState(bookId);
		return cache.getUpdateTimeText();
	}

	@Override
	public String getRecentChapter() {
		BookCache cache = Reader.getInstance().getChapterStore().getOrCreateState(bookId);
		return cache.getLastChapterName();
	}

	@Override
	public ImageSource getCover() {
		BookCache cache = Reader.getInstance().getChapterStore().getOrCreateState(bookId);
		// A cache with zero images gets the shared placeholder rather than a page image.
		return Reader.getInstance().getImageCache()
				.getImageOrPlaceholder(cache.getId(), cache.getImageCount());
	}

	@Override
	public ReviewSource getReviewSource() {
		return reviewList;
	}
}
