/*
 * Sends one review text for a book and hands the reply to ReviewSubmitListener, which reads back
 * text and callback from this object.
 */
package cn.velderio.yueduqi.model.book;

import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

class ReviewSubmitter {

	final ReviewList reviewList;
	String text;
	SubmitCallback callback;

	ReviewSubmitter(ReviewList reviewList, String text, SubmitCallback callback) {
		this.reviewList = reviewList;
		// Lower-cased, so "Good" and "good" match the same entry later; a null text throws here.
		this.text = text.toLowerCase();
		this.callback = callback;
	}

	public void send() {
		JSONObject json = new JSONObject();
		try {
			json.put("bid", reviewList.bookId);
			json.put("review", text);
		} catch (JSONException e) {
		}

		ServerUrls.addHeaders(json);

		String url = ServerUrls.getApiUrl("review_book.php");
		SimpleTask task = new SimpleTask(url, Reader.getInstance().getNetworkHelper(),
				true, json, new ReviewSubmitListener(this));
		task.start();
	}

}
