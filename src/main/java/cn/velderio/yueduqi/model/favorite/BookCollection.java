/*
 * Models one book list: title, intro, favor count, tags, creator and books. It is kept as a
 * compact JSON record in the own-list or favorite table and synced with the server. fetchDetails
 * loads server data through applyJson, and for the user's own lists it then lays the pending
 * per-book rows over that data. updateBook and removeBook change those rows and move changeTime
 * forward. save sends the whole list when isChanged, and its reply is applied only if no edit
 * happened since. Replies are matched to fetchRequest or saveRequest by identity, and observers
 * are told about edits, saves and loads.
 */
package cn.velderio.yueduqi.model.favorite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookInfo;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.TitleFilter;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarManager;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.storage.RecommendBooksDao;
import cn.velderio.yueduqi.storage.RecommendTableDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCollection implements TaskCallback, BookList {
	int id;
	private String title;
	private String intro;
	private int favor;
	
	/**
	 * Package-visible, unlike books; parseTags replaces its contents and getTags hands out copies.
	 */
	ArrayList tags = new ArrayList();
	private final ArrayList books = new ArrayList();
	
	private int creatorAvatar;
	private String creatorName;
	/**
	 * Milliseconds, derived from the server's seconds field; only shown through
	 * getUpdatedTimeText.
	 */
	private long updatedTime;
	/**
	 * Local edit time in milliseconds; updateBook, removeBook and each row read by loadBooksFromDb
	 * set it to now.
	 */
	private long changeTime;
	/**
	 * The changeTime the server last accepted; isChanged compares the two.
	 */
	private long serverTime;
	/**
	 * changeTime as it was when save sent its request; the reply counts only while changeTime
	 * still equals it.
	 */
	private long snapshotTs;
	/**
	 * Set only by a successful details reply, so isChanged stays false until details have loaded.
	 */
	private boolean dirty;
	private int creatorMid;
	
	/**
	 * Each in-flight request is kept so onTaskFinished can tell replies apart by identity; a newer
	 * save overwrites saveRequest, and the older reply is then ignored.
	 */
	private ApiTask saveRequest;
	private ApiTask fetchRequest;
	/**
	 * A HashSet notifies an observer added twice only once, in no fixed order; it is iterated
	 * directly, so observers must not add or remove listeners inside a callback.
	 */
	private HashSet listeners = new HashSet();
	
	/**
	 * Reads the compact local record that toJson writes; malformed data throws before any field is
	 * set, leaving everything but id at defaults.
	 */
	public BookCollection(int id, String data) {
		this.id = id;
		try {
			JSONObject obj = new JSONObject(data);
			this.title = obj.optString("t");
			this.intro = obj.optString("i");
			this.changeTime = obj.optLong("cts");
			this.serverTime = obj.optLong("sts");
			this.favor = obj.optInt("fc");
			parseTags(obj);
		} catch (JSONException ex) {
		}
	}
	
	public BookCollection(int id, String title, String intro, int favor) {
		this.id = id;
		this.title = title;
		this.intro = intro;
		this.favor = favor;
	}

	/**
	 * Builds from a server list entry, whose keys differ from the local record; books, creator and
	 * times are not read here.
	 */
	public BookCollection(JSONObject obj) {
		this.id = obj.optInt("id");
		this.title = obj.optString("title");
		this.intro = obj.optString("intro");
		this.favor = obj.optInt("favor");
		parseTags(obj);
	}
	
	JSONArray tagsToJson(ArrayList favoriteTags) {
		JSONArray array = new JSONArray();
		Iterator i = favoriteTags.iterator();
		while (i.hasNext()) {
			String str = (String) i.next();
			array.put(str);
		}
		return array;
	}

	/**
	 * Logged-in path: session headers and the member endpoint, queued on the shared request queue,
	 * with the reply coming back as saveRequest.
	 */
	private void postModify(JSONObject params) {
		ServerUrls.addHeaders(params);
		String url = ServerUrls.getApiUrl("member_modify_recommend.php");
		ApiClient net = Reader.getInstance().getNetworkHelper();
		saveRequest = new SimpleTask(url, net, false, params, this);
		Reader.getInstance().getRequestQueue().enqueue(saveRequest);
	}

	/**
	 * onSaved gets true when save had nothing to send or the server accepted it, false when the
	 * reply failed.
	 */
	private void notifyListeners(boolean anyNotify) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			BookListObserver listener = (BookListObserver) i.next();
			listener.onSaved(anyNotify);					
		}
	}
	
	/**
	 * Handles the fetchDetails reply; on failure nothing changes and observers get
	 * onLoaded(false).
	 */
	private void onModifyResponse(ApiTask task) {
		if (!task.result.success) {
			notifyCommitted(false);
			return;
		}
		dirty = true;
		applyJson(task.result.body);
		// applyJson runs first so the stored pending rows then replace server copies of the same
		// book id.
		if (isOwnList()) {
			loadBooksFromDb();
		}
		notifyCommitted(true);
	}
	
	/**
	 * Path without a logged-in account: device info instead of session headers, and another
	 * endpoint.
	 */
	private void createBook(JSONObject params) {
		Reader.getInstance().attachDeviceInfo(params);
		ApiClient net = Reader.getInstance().getNetworkHelper();
		saveRequest = new SimpleTask(ServerUrls.getModifyRecommendUrl(), 
				                     net, true, params, this);
		Reader.getInstance().getRequestQueue().enqueue(saveRequest);
	}
	
	private void notifyCommitted(boolean anyNotify) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			BookListObserver observer = (BookListObserver) i.next();
			observer.onLoaded(anyNotify);
		}
	}
	
	/**
	 * Handles the save reply. Example: save sent at changeTime 1000, then removeBook moves
	 * changeTime to 1500; the reply finds 1000 != 1500 and is dropped without notifying, so the
	 * list still counts as changed for the next save.
	 */
	private void onSyncResponse(ApiTask task) {
		if (snapshotTs == changeTime) {
			if (task.result.success) {
				// Marks the sent state as accepted and clears this list's pending book rows, now
				// held by the server.
				serverTime = changeTime;
				saveToDb();
				RecommendBooksDao.deleteByLid(id);
			}
			notifyListeners(task.result.success);
		}
	}

	/**
	 * Favor keeps its value when the reply has no favor key; parseTime, unlike the other steps,
	 * writes 0 when its key is missing.
	 */
	private void applyJson(JSONObject alter) {
		favor = alter.optInt("favor", favor);
		parseTags(alter);
		parseBooks(alter);
		parseCreator(alter);
		parseTime(alter);
	}

	private void parseTags(JSONObject alter) {
		JSONArray array = alter.optJSONArray("tags");
		if (array != null) {
			// A present but empty array clears the tags; a missing array keeps them.
			tags.clear();
			for (int i = 0; i < array.length(); i++) {
				String str = array.optString(i);
				if (str != null) 
					tags.add(str);
			}
		}
	}
	
	private int indexOfBook(int bookId) {
		int index = 0;
		Iterator i = books.iterator();
		while (i.hasNext()) {
			FavoriteBook fb = (FavoriteBook) i.next();
			if (fb.getId() == bookId) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	private void parseCreator(JSONObject alter) {
		JSONObject creator = alter.optJSONObject("creator");
		if (creator != null) {
			this.creatorName = creator.optString("name");
			this.creatorAvatar = creator.optInt("avatar");
			this.creatorMid = creator.optInt("mid");
		}
	}
	
	private void parseTime(JSONObject alter) {
		// Seconds to milliseconds: t = 1500 gives 1500000.
		updatedTime = 1000L * alter.optLong("t");
	}
	
	private void parseBooks(JSONObject alter) {
		JSONArray booksData = alter.optJSONArray("books");
		// A missing or empty array keeps the current books, so a reply never empties the list;
		// blocked titles are dropped.
		if (booksData != null && booksData.length() != 0) {
			books.clear();
			for (int i = 0; i < booksData.length(); i++) {
				JSONObject bookData = booksData.optJSONObject(i);
				if (bookData != null) {
					FavoriteBook book = new FavoriteBook(bookData);
					if (!TitleFilter.isBlockedTitle(book.getName())) {
						books.add(book);		
					}
				}
			}
		}
	}
	
	/**
	 * Overlays this list's pending book rows: a row whose book id is already present replaces that
	 * entry, others are appended, and each keeps its rowId so a later edit can delete it.
	 */
	private void loadBooksFromDb() {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String[] columns = new String[]{RecommendBooksDao.idColumn, RecommendBooksDao.dataColumn};
		String selection = RecommendBooksDao.lidColumn + "=" + id;
		Cursor c = db.query(RecommendBooksDao.tableName, columns,
				            selection, null, null, null, null);
		AppLog.info("id: " + id + ", count: " + c.getCount());
		try {
			while (c.moveToNext()) {
				JSONObject obj = new JSONObject(c.getString(1));
				FavoriteBook book = new FavoriteBook(obj);
				book.setRowId(c.getInt(0));
				int index = indexOfBook(book.getId());
				if (index >= 0) {
					books.set(index, book);
				} else {
					books.add(book);
				}
				// Any row read makes changeTime differ from serverTime, so a list with pending
				// rows counts as changed; with no rows changeTime is untouched.
				changeTime = System.currentTimeMillis();
			}
		} catch (Exception ex) {
			AppLog.error(ex.toString());
		}
		c.close();
	}

	/**
	 * Writes the record read back by the (id, String) constructor; zero times and empty tags are
	 * left out, which read back as the same defaults.
	 */
	private String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("t", title);
			obj.put("i", intro);
			obj.put("fc", favor);
			if (0 != changeTime) {
				obj.put("cts", changeTime);
			}
			if (0 != serverTime) {
				obj.put("sts", serverTime);
			}
			if (!tags.isEmpty()) {
				obj.put("tags", tagsToJson(tags));
			}
		} catch (JSONException ex) {
		}
		return obj.toString();	
	}
	
	private void notifyUpdated() {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			BookListObserver listener = (BookListObserver) i.next();
			listener.onUpdated();
		}
	}

	@Override
	public Book getBook(int index) {
		// An out-of-range index gives null instead of throwing.
		return (index < 0 || index >= books.size()) ? null : (Book) books.get(index);
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// Clearing fetchRequest before handling lets fetchDetails send again.
		if (task == fetchRequest) {
			fetchRequest = null;
			onModifyResponse(task);
		} else if (task == saveRequest) {
			saveRequest = null;
			onSyncResponse(task);
		}		
	}

	@Override
	public void updateBook(Book origin, String attitude) {
		AppLog.debug("name: " + origin.getName() + ", intro: " + attitude);
		FavoriteBook newBook;
		if (hasBook(origin.getId())) {
			// An existing book is edited through the passed object itself, which must be a
			// FavoriteBook; otherwise nothing happens.
			if (!(origin instanceof FavoriteBook)) {
				return;
			}
			newBook = (FavoriteBook) origin;
			// Same description: no row, time or notification change.
			if (attitude.equals(newBook.description)) {
				return;
			}
			newBook.description = attitude;
			// The old pending row goes; the insert below stores the new one and records its row
			// id.
			RecommendBooksDao.deleteById(newBook.getRowId());
		} else {
			// A new book must be a BookInfo, or the cast throws.
			newBook = new FavoriteBook((BookInfo) origin);
			newBook.description = attitude;
			books.add(newBook);
		}
		JSONObject d = newBook.toJson();
		newBook.setRowId(RecommendBooksDao.insertRecommend(id, d.toString()));
		changeTime = System.currentTimeMillis();
		saveToDb();
		notifyUpdated();
	}

	@Override
	public void addListener(BookListObserver listener) {
		listeners.add(listener);
	}

	@Override
	public void saveTags(ArrayList tags, SaveCallback callback) {
		RecommendTagSetter setter = new RecommendTagSetter(this, tags, callback);
		setter.submitTags();
	}

	@Override
	public String getCreatorName() {
		return creatorName;
	}
	
	@Override
	public void removeBook(int index) {
		AppLog.debug("index: " + index);
		if (index < 0 || index >= books.size()) return;
		// Removes by position, then deletes the book's pending row by rowId before stamping the
		// change.
		FavoriteBook book = (FavoriteBook) books.remove(index);
		RecommendBooksDao.deleteById(book.getRowId());
		changeTime = System.currentTimeMillis();
		saveToDb();
		notifyUpdated();
	}

	@Override
	public void removeListener(BookListObserver listener) {
		listeners.remove(listener);		
	}

	@Override
	public UserAvatar getAvatar() {
		return AvatarManager.getAvatar(creatorAvatar);
	}

	@Override
	public boolean hasBook(int bkId) {
		Iterator i = books.iterator();
		while (i.hasNext()) {
			FavoriteBook book = (FavoriteBook) i.next();
			if (bkId == book.bookId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getUpdatedTimeText() {
		return DateFormatter.format(updatedTime);
	}

	public void setFavor(int favor) {
		this.favor = favor;
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getIntro() {
		return intro;
	}

	@Override
	public int getFavor() {
		return favor;
	}

	@Override
	public boolean isOwnList() {
		// Membership is checked against the shelf manager's lists, so the answer changes whenever
		// those lists change.
		return Reader.getInstance().getShelfManagerImpl().getMyLists().findById(id) != null;
	}

	/**
	 * Looked up through the shelf manager's favorite list at call time.
	 */
	@Override
	public boolean isCollected() {
		return Reader.getInstance().getShelfManagerImpl().getFavoriteList().findById(id) != null;
	}

	@Override
	public int getBookCount() {
		return books.size();
	}

	@Override
	public boolean isChanged() {
		AppLog.debug("change_ts: " + changeTime + ", server_ts: " + serverTime);
		// Example: after a details load with changeTime 2000 and serverTime 1000 this is true;
		// before any successful load it is false whatever the times.
		return dirty && changeTime != serverTime;
	}

	@Override
	public void save() {
		if (!isChanged()) {
			// Nothing to send, so observers get onSaved(true) at once.
			notifyListeners(true);
		} else {
			// Remembers which edit state is being sent, for onSyncResponse to compare against.
			snapshotTs = changeTime;
			JSONObject params = new JSONObject();
			try {
				params.put("id", id);
				params.put("title", title);
				params.put("intro", intro);
				// Sends every book with its description, not just the changes; tags are not sent
				// here.
				JSONArray array = new JSONArray();
				Iterator i = books.iterator();
				while (i.hasNext()) {
					FavoriteBook book = (FavoriteBook) i.next();
					array.put(book.toJson());
				}
				params.put("books", array);
			} catch (JSONException ex) {
				// won't happen...
			}
			if (AccountManager.getInstance().isLoggedIn()) {
				postModify(params);
			} else {
				createBook(params);
			}
		}
	}

	@Override
	public boolean canDelete() {
		// Own lists, or any list holding no books.
		return isOwnList() || books.isEmpty();
	}

	@Override
	public void fetchDetails() {
		// At most one details request in flight; it starts directly instead of through the request
		// queue.
		if (fetchRequest != null) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			Reader.getInstance().attachDeviceInfo(params);
			params.put("id", id);
		} catch (JSONException ex) {
		}
		ApiClient net = Reader.getInstance().getNetworkHelper();
		fetchRequest = new SimpleTask(ServerUrls.getQueryRecommendUrl(),
				                      net, true, params, 
				                      this);
		fetchRequest.start();
	}
	
	@Override
	public ArrayList getTags() {
		// A copy, so callers cannot change the stored tags.
		return new ArrayList(tags);
	}

	public void incrementFavor() {
		// Local count only; nothing is sent.
		this.favor++;
	}
	
	/**
	 * A list both own and collected is written to both tables; a list that is neither is not
	 * stored.
	 */
	public void saveToDb() {
		if (isOwnList()) {
			RecommendTableDao.replaceRecommend(
					RecommendTableDao.myRecommendTable, id, toJson());
		}
		if (isCollected()) {
			RecommendTableDao.replaceRecommend(
					RecommendTableDao.favorRecommendTable, id, toJson());
		}
	}

	@Override
	public int getCreatorMid() {
		return creatorMid;
	}
}
