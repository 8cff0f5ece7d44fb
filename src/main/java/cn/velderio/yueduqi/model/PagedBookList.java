/*
 * Base for book lists loaded from the server one page at a time. refresh() and loadMore() set an
 * offset and send a request built from the subclass's getUrl and buildParams. The reply comes back
 * through onTaskFinished, which ignores stale tasks, parses books into the list and then notifies
 * every listener. Titles blocked by TitleFilter are left out of the list but counted, so paging
 * offsets and hasMore still track the server's own numbering.
 */
package cn.velderio.yueduqi.model;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;

public abstract class PagedBookList implements TaskCallback, BookList {
	/**
	 * Holds BookInfo objects in server order, minus filtered titles.
	 */
	protected ArrayList books;
	private HashSet listeners;
	private int total;
	/**
	 * Number of books the server sent but TitleFilter dropped; it is added back when computing
	 * offsets and hasMore.
	 */
	private int filteredCount;
	/**
	 * Zero means a fresh first page, and any other value means appending; listeners and parseBooks
	 * both branch on it.
	 */
	private int offset;
	/**
	 * The latest request sent; replies from any other task are ignored.
	 */
	protected ApiTask currentRequest;

	public PagedBookList() {
		this.books = new ArrayList();
		this.listeners = new HashSet();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Book getBook(int index) {
		// Out-of-range indexes show a toast and return null instead of throwing.
		if (index >= 0 && index < books.size()) {
			return (Book) books.get(index);
		} else {
			Reader.getInstance().showToast("invalid index: " + index, Toast.LENGTH_SHORT);
			return null;
		}
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// Only the most recent request counts; a reply to a task that a later refresh or loadMore
		// has replaced is dropped.
		if (currentRequest == task) {
			currentRequest = null;

			if (!task.result.success) {
				notifyListeners(false);
			} else {
				onBooksLoaded(task.result.body);
			}
		}
	}

	/**
	 * Subclasses may override this to handle the reply differently; this version parses, then
	 * reports success.
	 */
	protected void onBooksLoaded(JSONObject json) {
		parseBooks(json);
		notifyListeners(true);
	}

	@Override
	public void addListener(BookListListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(BookListListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners(boolean anySucc) {
		// Derived from offset at notify time, so a failed loadMore is still reported as a
		// query-more.
		boolean isQueryMore = offset != 0;
		AppLog.log("is_query_more: " + isQueryMore + ", succ: " + anySucc);

		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			BookListListener listener = (BookListListener) it.next();
			listener.onLoaded(isQueryMore, anySucc);
		}
	}

	protected boolean isLoadingMore() {
		return offset != 0;
	}

	@Override
	public void refresh() {
		AppLog.log("enter");
		offset = 0;
		load();
	}

	@Override
	public void loadMore() {
		AppLog.log("enter");
		// Counts filtered books too. Example: 20 shown plus 2 blocked gives offset 22, which is
		// where the server's next page starts.
		offset = books.size() + filteredCount;
		load();
	}

	private void load() {
		// With no network, listeners get an immediate failure and no request is sent.
		if (!Reader.getInstance().checkNetworkAndToast(true)) {
			notifyListeners(false);
		} else {
			sendRequest();
		}
	}

	private void sendRequest() {
		JSONObject content = buildParams();
		// The first page omits "offset", leaving its value to the server's default.
		if (offset != 0) {
			try {
				content.put("offset", offset);
			} catch (JSONException e) {
			}
		}

		ServerUrls.addHeaders(content);
		ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
		// Replacing currentRequest makes any earlier in-flight reply stale.
		currentRequest = new SimpleTask(getUrl(), networkHelper, true, content, this);
		currentRequest.start();
	}

	protected abstract String getUrl();

	protected abstract JSONObject buildParams();

	protected void parseBooks(JSONObject result) {
		// A first-page reply replaces the list; a later page appends.
		if (offset == 0) {
			books.clear();
			filteredCount = 0;
		}

		// Total is updated on every page, even when the page itself is empty.
		total = result.optInt("total");
		AppLog.log("m_total_num: " + total);

		JSONArray updatedBooks = result.optJSONArray("books");
		// An empty page adds nothing, but onBooksLoaded still reports success to the listeners.
		if (updatedBooks == null || updatedBooks.length() == 0) {
			return;
		}

		// 加入有序表
		for (int i = 0; i < updatedBooks.length(); ++i) {
			JSONObject book = updatedBooks.optJSONObject(i);
			if (book != null) {
				BookInfo bookInfo = new BookInfo(book);
				// 定制版需要过滤部分书籍
				if (TitleFilter.isBlockedTitle(bookInfo.getName())) {
					filteredCount++;
				} else {
					books.add(bookInfo);
				}
			}
		}
	}

	@Override
	public boolean hasMore() {
		// Example: 18 shown plus 2 filtered with total 50 gives 20 < 50, so there is more. When
		// total is 0, as after reset, this is false.
		return (books.size() + filteredCount) < total;
	}

	@Override
	public int getTotal() {
		return total;
	}

	@Override
	public void reset() {
		AppLog.log("enter");
		offset = 0;
		total = 0;
		books.clear();
		filteredCount = 0;
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			BookListListener listener = (BookListListener) it.next();
			listener.onReset();
		}
	}

	@Override
	public void fetchPrompts(String key, PromptListener listener) {
		// Each call starts a separate prompt request; it does not touch this list's books or
		// paging state.
		new PromptSearcher(this, key, listener).fetch();
	}
}
