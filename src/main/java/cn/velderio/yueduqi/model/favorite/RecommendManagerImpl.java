/*
 * Keeps the user's own book lists, starting from the rows of the own-list table. save asks the
 * server to create a list, and on success adds it, stores it and tells RecommendListener
 * observers. remove deletes locally, then asks the server when the network check passes. sync
 * reloads the full set from the server when logged in and, once per instance, posts all held ids
 * to refresh favor counts. Replies are matched by identity to saveRequest, syncRequest or
 * recommendRequest.
 */
package cn.velderio.yueduqi.model.favorite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.storage.RecommendBooksDao;
import cn.velderio.yueduqi.storage.RecommendTableDao;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendManagerImpl extends RecommendListBase implements
		                                                TaskCallback,
		                                                RecommendManager {
	/**
	 * Title and intro from the last save call, used when the create reply arrives; a second save
	 * before then overwrites them.
	 */
	private String title;
	private String intro;
	/**
	 * Set on the first sync call, even with nothing held, so the id post happens at most once per
	 * instance.
	 */
	private boolean synced;
	private HashSet listeners = new HashSet();
	private ApiTask saveRequest;
	private ApiTask syncRequest;
	private ApiTask recommendRequest;
	
	public RecommendManagerImpl() {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String[] columns = new String[]{RecommendBooksDao.lidColumn, RecommendBooksDao.dataColumn};
		Cursor c = db.query(RecommendTableDao.myRecommendTable, 
				             columns, null, null, null, null, null);
		try {
			// A row that fails to parse ends the load silently; earlier rows stay.
			while (c.moveToNext()) {
				int id = c.getInt(0);
				String data = c.getString(1);
				BookCollection list = new BookCollection(id, data);
				items.add(list);				
			}
		} catch (Exception ex) {
		}
		c.close();
	}
	
	/**
	 * Logged-in path: session headers and the member endpoint, started directly instead of through
	 * the request queue.
	 */
	private void createOnServer(JSONObject params) {
		ServerUrls.addHeaders(params);
		String url = ServerUrls.getApiUrl("member_create_recommend.php");
		ApiClient net = Reader.getInstance().getNetworkHelper();
		saveRequest = new SimpleTask(url, net, false, params, this);
		saveRequest.start();
	}
	
	private void notifyListeners(boolean ok, BookList created) {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			RecommendListener listener = (RecommendListener) i.next();
			listener.onChanged(ok, created);
		}
	}
	
	private void onCreateResponse(ApiTask task) {
		if (!task.result.success) {
			notifyListeners(false, null);
		} else {
			// The new list's id comes from the reply, with favor 0; a missing id yields 0.
			int id = task.result.body.optInt("id");
			BookCollection list = new BookCollection(id, title, intro, 0);
			items.add(list);
			list.saveToDb();
			Reader.getInstance().getShelfManagerImpl().refresh();
			notifyListeners(true, list);
		}
	}
	
	/**
	 * Path without a logged-in account, using device info and another endpoint.
	 */
	private void createLocally(JSONObject params) {
		Reader.getInstance().attachDeviceInfo(params);
		ApiClient net = Reader.getInstance().getNetworkHelper();
		saveRequest = new SimpleTask(ServerUrls.getCreateRecommendUrl(),
				                     net, true, params, this);
		saveRequest.start();
	}
	
	private void onSyncResponse(ApiTask task) {
		// Only status 200 is used; ids not held are skipped, and the shelf refreshes only when the
		// reply listed something.
		if (200 == task.result.statusCode) {
			JSONArray items = task.result.body.optJSONArray("list");
			if (items != null && items.length() != 0) {
				for(int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					if (item != null) {
						BookCollection list = findById(
								                  item.optInt("id"));
						if (list != null) {
							list.setFavor(item.optInt("favor"));
							list.saveToDb();
						}
					}
				}
				Reader.getInstance().getShelfManagerImpl().refresh();
			}				
		}
	}
	
	/**
	 * This task is not kept in any field, so its reply matches nothing in onTaskFinished. The
	 * refresh runs right away, not after the reply.
	 */
	private void deleteOnServer(JSONObject params) {
		ServerUrls.addHeaders(params);
		ApiClient net = Reader.getInstance().getNetworkHelper();
		String requestUrl = ServerUrls.getApiUrl("member_delete_recommend.php");
		SimpleTask task = new SimpleTask(requestUrl, net, false, params, this);
		Reader.getInstance().getRequestQueue().enqueue(task);    
		Reader.getInstance().getShelfManagerImpl().refresh();        
	}
	
	/**
	 * Replaces the held lists with the server's. Example: held ids 1, 2, 3 and server ids 2, 4
	 * leave needRemoveIDs = {1, 3}, whose rows are deleted, and lists 2 and 4 are rewritten. A
	 * failed or empty reply changes nothing.
	 */
	private void onLoadResponse(ApiTask task) {
		if (task.result.success) {
			JSONArray items = task.result.body.optJSONArray("list");
			if (items != null && items.length() != 0) {
				HashSet needRemoveIDs = new HashSet();
				Iterator i = this.items.iterator();
				while (i.hasNext()) {
					BookList item = (BookList) i.next();
					needRemoveIDs.add(item.getId());
				}
				this.items.clear();					
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.optJSONObject(j);
					if (item != null) {
						// Lists built here carry only id, title, intro, favor and tags; their
						// times start at 0.
						BookCollection list = new BookCollection(item);
						this.items.add(list);
						needRemoveIDs.remove(list.getId());
					}
				}
				AppLog.info("needRemoveIDs: " + needRemoveIDs.size());
				SQLiteDatabase db = Reader.getInstance().getDatabase();
				// Deletes and rewrites share one transaction so the table is committed together.
				db.beginTransaction();
				i = needRemoveIDs.iterator();
				while (i.hasNext()) {
					RecommendTableDao.deleteByLid(RecommendTableDao.myRecommendTable, 
							                      ((Integer) i.next()).intValue());
				}
				i = this.items.iterator();
				while (i.hasNext()) {
					BookCollection list = (BookCollection) i.next();
					// saveToDb writes only when isOwnList finds the list through the shelf
					// manager.
					list.saveToDb();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				Reader.getInstance().getShelfManagerImpl().refresh();
			}
		}
	}
	
	/**
	 * Like deleteOnServer, but with device info and another endpoint; its reply is likewise
	 * ignored.
	 */
	private void deleteLocally(JSONObject params) {
		Reader.getInstance().attachDeviceInfo(params);
		ApiClient net = Reader.getInstance().getNetworkHelper();
		SimpleTask task = new SimpleTask(
				                 ServerUrls.getDeleteRecommendUrl(),
				                 net, true, params, this); 
		Reader.getInstance().getRequestQueue().enqueue(task);    
		Reader.getInstance().getShelfManagerImpl().refresh();     
	}

	@Override
	public void sync() {
		// The reload is attempted on every call, subject to its own guard; the id post happens
		// only once.
		loadRecommendations();
		boolean lastSynced = synced;
		synced = true;
		if (!lastSynced && !items.isEmpty()) {
			JSONObject params = new JSONObject();
			try {
				Reader.getInstance().attachDeviceInfo(params);
				JSONArray ids = new JSONArray();
				Iterator i = items.iterator();
				while (i.hasNext()) {
					BookList list = (BookList) i.next();
					ids.put(list.getId());
				}
				params.put("ids", ids);
			} catch (JSONException ex) {
			}
			ApiClient net = Reader.getInstance().getNetworkHelper();
			syncRequest = new SimpleTask(ServerUrls.getUpdateRecommendListUrl(),
					                     net, true, params, this);
			Reader.getInstance().getRequestQueue().enqueue(syncRequest);
		}
	}

	@Override
	public void remove(int id) {
		AppLog.debug("id: " + id);
		Iterator i = items.iterator();
		while (i.hasNext()) {
			BookList list = (BookList) i.next();
			if (list.getId() == id) {
				items.remove(list);
				break;
			}
		}
		RecommendTableDao.deleteByLid(RecommendTableDao.myRecommendTable, id);
		// Local removal always happens; the server hears of it only when the network check passes,
		// and this method does not retry.
		if (Reader.getInstance().checkNetworkAndToast(false)) {
			JSONObject params = new JSONObject();
			try {
				params.put("id", id);
			} catch (JSONException ex) {
			}
			if (AccountManager.getInstance().isLoggedIn()) {
				deleteOnServer(params);
			} else {
				deleteLocally(params);
			}
		}
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task == saveRequest) {
			saveRequest = null;
			onCreateResponse(task);
		} else if (task == syncRequest) {
			syncRequest = null;
			onSyncResponse(task);
		} else if (task == recommendRequest) {
			recommendRequest = null;
			onLoadResponse(task);
		}		
	}

	@Override
	public void addListener(RecommendListener listener) {
		listeners.add(listener);		
	}

	@Override
	public void save(String title, String intro) {
		this.title = title;
		this.intro = intro;
		JSONObject params = new JSONObject();
		try {
			params.put("title", title);
			params.put("intro", intro);
		} catch (JSONException ex) {
			// won't happen...
		}
		if (AccountManager.getInstance().isLoggedIn()) {
			createOnServer(params);						
		} else {
			createLocally(params);
		}
	}

	@Override
	public void clearRequest() {
		// Drops the pending create task, so its reply matches nothing and listeners are not told.
		saveRequest = null;
	}

	@Override
	public void removeListener(RecommendListener listener) {
		listeners.remove(listener);		
	}
	
	public void loadRecommendations() {
		// One load in flight at a time, and only for a logged-in account.
		if (recommendRequest != null || !AccountManager.getInstance().isLoggedIn()) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("mid", AccountManager.getInstance().getUserId());
		} catch (JSONException ex) {
		}
		ServerUrls.addHeaders(params);
		String requestUrl = ServerUrls.getApiUrl("get_member_recommend_list.php");
		ApiClient net = Reader.getInstance().getNetworkHelper();
		recommendRequest = new SimpleTask(requestUrl, net, true, params, this);
		Reader.getInstance().getRequestQueue().enqueue(recommendRequest);
	}
}
