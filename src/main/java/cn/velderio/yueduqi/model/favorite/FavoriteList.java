/*
 * Keeps the lists the user has collected. add stores a new list with its favor count raised and
 * uploads its id at most once per instance. remove only deletes locally. sync posts all held ids
 * once per instance and stores the favor counts the server returns.
 */
package cn.velderio.yueduqi.model.favorite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.storage.RecommendTableDao;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorite lists. They are loaded from the favorite table when the object is built and reported to
 * the server through the request queue.
 */
public class FavoriteList extends RecommendListBase implements TaskCallback, FavoriteManager {
	/**
	 * Set on the first sync call even when nothing is held, so an empty first sync means no id
	 * post from this instance.
	 */
	private boolean synced;
	/**
	 * Kept so onTaskFinished can match the reply; other tasks from this class are ignored there.
	 */
	private ApiTask syncRequest;
	/**
	 * Ids already uploaded; remove does not clear it, so an id removed and added again is not
	 * uploaded a second time.
	 */
	private HashSet addedIds = new HashSet();
	
	public FavoriteList() {
		SQLiteDatabase db = Reader.getInstance().getDatabase();
		String[] columns = new String[]{RecommendTableDao.lidColumn, RecommendTableDao.dataColumn};
		Cursor c = db.query(RecommendTableDao.favorRecommendTable,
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
	 * The task is not kept in a field, so onTaskFinished ignores its reply.
	 */
	private void uploadAdd(int id) {
		JSONObject params = new JSONObject();
		try {
			Reader.getInstance().attachDeviceInfo(params);
			params.put("id", id);
		} catch (JSONException ex) {
		}
		ApiClient net = Reader.getInstance().getNetworkHelper();
		SimpleTask task = new SimpleTask(ServerUrls.getFavorRecommendUrl(),
				                         net, true, params, this);
		Reader.getInstance().getRequestQueue().enqueue(task);
	}

	@Override
	public void sync() {
		boolean lastSynced = synced;
		// Flipped before the check so concurrent or later calls do not post again.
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
		Iterator i = items.iterator();
		while (i.hasNext()) {
			BookList list = (BookList) i.next();
			if (list.getId() == id) {
				items.remove(list);
				break;
			}
		}
		RecommendTableDao.deleteByLid(RecommendTableDao.favorRecommendTable, id);
		Reader.getInstance().getShelfManagerImpl().refresh();
		Reader.getInstance().showToast("已取消收藏！", Toast.LENGTH_SHORT);
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		if (task == syncRequest) {
			syncRequest = null;
			// Only status 200 is used; entries for ids not held are skipped, and the shelf
			// refreshes only when the reply listed something.
			if (200 == task.result.statusCode) {
				// This local items shadows the inherited field.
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
	}

	@Override
	public void add(BookList list) {
		BookList found = findById(list.getId());
		if (null == found) {
			// Other BookList implementations make this cast throw.
			BookCollection collection = (BookCollection) list;
			items.add(collection);
			collection.incrementFavor();
			// saveToDb writes the favorite record only if isCollected finds the list through the
			// shelf manager.
			collection.saveToDb();
			Reader.getInstance().getShelfManagerImpl().refresh();
			Reader.getInstance().showToast("收藏成功！", Toast.LENGTH_SHORT);
			// The favor count rises locally even when the network check fails and nothing is
			// uploaded.
			if (Reader.getInstance().checkNetworkAndToast(false)) {
				if (addedIds.add(collection.getId())) {
					uploadAdd(collection.getId());
				}
			}
		}
	}

}
