/*
 * Singleton that counts reads per book ID and posts them in batches. addEvent merges each read
 * into the list of ReadEvent objects. report snapshots them into `sent` and starts a SimpleTask
 * with this object as its callback. On success, onTaskFinished subtracts the sent counts and drops
 * entries at zero, so reads added while the request was in flight survive. A failed request leaves
 * every count for the next report.
 */
package cn.velderio.yueduqi.ui.stat;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter implements TaskCallback{

	/**
	 * Holds at most one entry per book ID, because addEvent merges repeats.
	 */
	private ArrayList<ReadEvent> events = new ArrayList<ReadEvent>();
	private ApiTask task;
	/**
	 * Payload of the latest report. onTaskFinished subtracts exactly these counts, so it must stay
	 * unchanged until the reply arrives.
	 */
	private JSONArray sent;
	
	private static EventReporter instance;
	/**
	 * Created on the first call and shared afterwards.
	 */
	public static EventReporter getInstance(){
		if (instance == null){
			instance = new EventReporter();
		}
		return instance;
	}
	
	private JSONArray buildEvents(){
		JSONArray array = new JSONArray();
		for (ReadEvent e : events){
			array.put( e.toJson() );
		}
		return array;
	}
	
	/**
	 * Increments an existing entry or appends a new one starting at 1; for example, addEvent(5)
	 * twice leaves one entry with id 5 and count 2.
	 */
	public void addEvent(int bid){
		boolean added = false;
		for (ReadEvent e : events){
			if (e.id == bid){
				e.increment();
				added = true;
				break;
			}
		}
		if (!added){
			ReadEvent e = new ReadEvent(bid);
			events.add(e);
		}
	}
	
	@Override
	public void onTaskFinished(ApiTask task) {
		if (task.result.success == true){
			// Only the counts that were sent go; reads added since stay for the next report.
			for (int i = 0; i < sent.length(); i++){
				JSONObject o = sent.optJSONObject(i);
				for (ReadEvent e : events){
					// For example, 3 reads of book 5 were sent and 2 more arrived before the
					// reply: the count of 5 drops to 2, which the next report sends.
					if (e.id == o.optInt("id")) e.count -= o.optInt("c");
				}
			}
			// Walks backwards so removing an index does not shift entries not yet checked.
			for (int i = events.size() - 1; i >= 0; i--){
				if (events.get(i).count <= 0) events.remove(i);
			}
		}
	}

	public void report(){
		// With nothing counted, no request is made and `sent` keeps its previous value.
		if (events.size() == 0) return;
		JSONObject params = new JSONObject();
		try {
			params.put("token", AccountManager.getInstance().getToken());
			sent = buildEvents();
			params.put("evts", sent );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Common request fields are added through ServerUrls.addHeaders before the task is built.
		ServerUrls.addHeaders(params);
		
		ApiClient client = Reader.getInstance().getNetworkHelper();
		String url = ServerUrls.getReportBookEventUrl();
		task = new SimpleTask(url, client, true, params, this);
		task.start();
	}
}
