/*
 * Sends ad event reports to the stats endpoint. Each public method builds a JSON body with the
 * placement type, the page source and an "items" array of events. It adds the shared headers
 * through ServerUrls and queues a SimpleTask on the RequestPool this instance owns. No callback is
 * attached, so replies are never read. Single-ad methods send one event whose "et" code depends on
 * the method: view 1, click 2, download 3, close 4, dismiss 5. The list methods send one "et" 1
 * event per id, and the counted form adds a "c" count.
 */
package cn.velderio.yueduqi.model.ad;

import cn.velderio.net.ApiClient;
import cn.velderio.net.RequestPool;
import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdReporter {

	private static AdReporter instance;

	/**
	 * Builds the instance on first use. The package's callers shown here all go through this
	 * method, so their reports share one queue. The constructor is public, so an instance built
	 * directly gets its own separate pool.
	 */
	public static AdReporter getInstance() {
		if (instance == null) {
			instance = new AdReporter();
		}
		return instance;
	}

	/**
	 * Holds every report task this instance creates; it is built once in the constructor with
	 * argument 2.
	 */
	private RequestPool queue;

	public AdReporter() {
		queue = new RequestPool(2);
	}

	public void reportDownload(long id, AdPlacement type, PageSource place) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			JSONObject event = new JSONObject();
			event.put("id", id);
			event.put("et", 3);
			items.put(event);
			req.put("items", items);
		} catch (JSONException e) {
			// If a put throws, the error is dropped here and the partly built body is still given
			// headers and sent.
			;
		}
		// Called on the finished body just before it is wrapped in the task, so the headers travel
		// in the same object as the events.
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		// The null callback means neither the response nor a failure is handled here.
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}

	public void reportShowList(AdPlacement type, PageSource place, long[] ids) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			// Adds one event per id in array order. An empty array still sends an empty "items"
			// list, and a null array throws NullPointerException before anything is queued.
			for (int i = 0; i != ids.length; ++i) {
				JSONObject event = new JSONObject();
				event.put("id", ids[i]);
				event.put("et", 1);
				items.put(event);
			}
			req.put("items", items);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}

	public void reportShowCounted(AdPlacement type, PageSource place, long[] ids, int[] counts) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			// counts is read at the same index as ids, so it must be at least as long or
			// ArrayIndexOutOfBoundsException is thrown. For example, ids {7, 9} with counts {3, 0}
			// gives items [{id 7, et 1, c 3}, {id 9, et 1, c 0}].
			for (int i = 0; i != ids.length; ++i) {
				JSONObject event = new JSONObject();
				event.put("id", ids[i]);
				event.put("et", 1);
				event.put("c", counts[i]);
				items.put(event);
			}
			req.put("items", items);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}
	
	public void reportClose(long id, AdPlacement type, PageSource place) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			JSONObject event = new JSONObject();
			event.put("id", id);
			event.put("et", 4);
			items.put(event);
			req.put("items", items);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}


	/**
	 * Sends the same "et" 1 event that reportShowList sends for a one-element array.
	 */
	public void reportView(long id, AdPlacement type, PageSource place) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			JSONObject event = new JSONObject();
			event.put("id", id);
			event.put("et", 1);
			items.put(event);
			req.put("items", items);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}
	
	public void reportClick(long id, AdPlacement type, PageSource place) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			JSONObject event = new JSONObject();
			event.put("id", id);
			event.put("et", 2);
			items.put(event);
			req.put("items", items);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}

	/**
	 * PopupAd calls this from both onClick and onClose once its reporting is enabled.
	 */
	public void reportDismiss(long id, AdPlacement type, PageSource place) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", type.getValue());
			req.put("place", place.getValue());
			JSONArray items = new JSONArray();
			JSONObject event = new JSONObject();
			event.put("id", id);
			event.put("et", 5);
			items.put(event);
			req.put("items", items);
		} catch (JSONException e) {
			;
		}
		ServerUrls.addHeaders(req);
		ApiClient client = Reader.getInstance().getNetworkHelper();
		SimpleTask r = new SimpleTask(ServerUrls.getReportAdStatUrl(), client, true, req, null);
		queue.enqueue(r);
	}


}
