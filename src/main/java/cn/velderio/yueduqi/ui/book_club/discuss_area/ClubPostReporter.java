/*
 * Builds a JSON body with the post's cid and pid plus the common headers from ServerUrls, and
 * posts it in a SimpleTask to the club report URL. The handler is given this reporter to work
 * with.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

import android.content.Context;

import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.post.PostDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a report on a post; ReportResultHandler toasts the outcome in context.
 */
class ClubPostReporter {
	final Context context;

	ClubPostReporter(Context context) {
		this.context = context;
	}

	void report(PostDetail post) {
		JSONObject json = new JSONObject();
		try {
			json.put("cid", post.getCid());
			json.put("pid", post.getPid());
		} catch (JSONException e) {
		}
		// The headers go into the same object, after cid and pid.
		ServerUrls.addHeaders(json);
		new SimpleTask(ServerUrls.getClubUrl("report_post.php"), Reader.getInstance().getNetworkHelper(), false, json,
				new ReportResultHandler(this)).start();
	}
}
