/*
 * Fetches one book's club intro from the club server and copies the reply into the BookClubIntro
 * that created it. send() builds the "bid" parameters plus the standard headers and starts a
 * SimpleTask. onTaskFinished() parses the body only on success, then always notifies the intro's
 * listener.
 */
package cn.velderio.yueduqi.ui.book_club;

import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class BookClubIntroLoader implements TaskCallback {
	final BookClubIntro intro;
	private ApiTask request;
	
	BookClubIntroLoader(BookClubIntro intro) {
		this.intro = intro;
	}

	/**
	 * Missing objects leave the earlier field values in place. A missing "show" value reads as 0,
	 * and with 0 the tieba title and prefix are not assigned.
	 */
	private void parseIntro(JSONObject obj) {
		JSONObject board = obj.optJSONObject("board");
		if (board != null) {
			intro.title = board.optString("title");
			intro.text = board.optString("text");
		}

		JSONObject tieba = obj.optJSONObject("tieba");
		if (tieba != null) {
			intro.showStatus = tieba.optInt("show");
			
			if (intro.showStatus != 0) {
				intro.tiebaTitle = tieba.optString("title");
				intro.tiebaPrefix = tieba.optString("text_prefix");
			}
		}
	}

	public void send() {
		JSONObject params = new JSONObject();
		try {
			// put on an int key cannot really fail here, so the exception is swallowed.
			params.put("bid", intro.bookId);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(params);

		String url = ServerUrls.getClubUrl("club/chase/query_book_club_intro.php");

		ApiClient http = Reader.getInstance().getNetworkHelper();

		request = new SimpleTask(url, http, true, params, this);
		request.start();
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		ApiResponse resp = request.result;
		if (resp.success) {
			parseIntro(resp.body);
		}
		
		// Runs on failure too, so the listener hears every outcome. Here intro.listener must be
		// non-null.
		intro.listener.onResult(resp.success, resp.getErrorMessage());
	}
}
