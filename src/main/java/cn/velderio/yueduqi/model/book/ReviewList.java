/*
 * Keeps a book's review total and entries. load sends a request whose reply ReviewListLoadListener
 * passes to parseJson, which replaces the data and notifies the listener. submit hands a text to a
 * ReviewSubmitter, whose listener updates reviewCount and reviews directly without calling the
 * change listener.
 */
package cn.velderio.yueduqi.model.book;

import cn.velderio.net.SimpleTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewList implements ReviewSource {
	final int bookId;
	/**
	 * Package-private so ReviewSubmitListener can adjust entries in place; getReviews hands out
	 * copies.
	 */
	final ArrayList reviews = new ArrayList();
	int reviewCount;

	private ChangeListener listener;

	public ReviewList(int id) {
		bookId = id;
	}

	private void notifyChanged() {
		if (listener != null)
			listener.onChanged();
	}

	@Override
	public int getReviewCount() {
		return reviewCount;
	}

	@Override
	public void setListener(ChangeListener r) {
		listener = r;
	}

	@Override
	public void submit(String text, SubmitCallback callback) {
		ReviewSubmitter submitter = new ReviewSubmitter(this, text, callback);
		submitter.send();
	}

	void parseReviews(JSONArray ary) {
		if (ary != null) {
			// Only a present array clears old entries; a reply without items keeps them.
			reviews.clear();
			for (int i = 0; i < ary.length(); i++) {
				JSONObject json = ary.optJSONObject(i);
				// Stops at the first element that is not an object, so entries after it are
				// dropped.
				if (json == null)
					break;

				ReviewEntry entry = new ReviewEntry();
				entry.content = json.optString("r");
				entry.count = json.optInt("c");
				reviews.add(entry);
			}
		}
	}

	void parseJson(JSONObject json) {
		if (json != null) {
			reviewCount = json.optInt("uc");

			parseReviews(json.optJSONArray("items"));
			notifyChanged();
		}
	}

	@Override
	public ArrayList getReviews() {
		return new ArrayList(reviews);
	}

	@Override
	public void load() {
		JSONObject json = new JSONObject();
		try {
			json.put("bid", bookId);
		} catch (JSONException e) {
		}

		ServerUrls.addHeaders(json);

		String url = ServerUrls.getApiUrl("query_book_review.php");
		SimpleTask task = new SimpleTask(url, Reader.getInstance().getNetworkHelper(),
				true, json, new ReviewListLoadListener(this));
		task.start();
	}
}
