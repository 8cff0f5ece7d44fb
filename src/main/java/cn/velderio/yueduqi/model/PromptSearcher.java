/*
 * Fetches search suggestions for a keyword. fetch() posts the keyword to prompt_search.php.
 * PromptCallback then calls parsePrompts on success and notifyPrompts in either case, which hands
 * the result to the listener. Each instance serves one keyword and one listener.
 */
package cn.velderio.yueduqi.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;

public class PromptSearcher {
	private PromptListener listener;
	private ArrayList prompts;
	private String keyword;
	final PagedBookList owner;

	public PromptSearcher(PagedBookList owner, String key, PromptListener listener) {
		this.owner = owner;
		this.prompts = new ArrayList();
		this.keyword = key;
		this.listener = listener;
	}

	final void parsePrompts(JSONObject params) {
		// Cleared first so the list holds only this reply's prompts. A reply without a "prompts"
		// array leaves the list empty.
		prompts.clear();

		JSONArray promptArray = params.optJSONArray("prompts");
		if (promptArray != null) {
			for (int i = 0; i < promptArray.length(); ++i) {
				try {
					// An entry that getString rejects is skipped after its stack trace is printed,
					// and the rest are still read.
					prompts.add(promptArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	final void notifyPrompts(boolean anySucc, String msg) {
		if (listener != null) {
			// A null listener makes this a no-op. The list passed is this searcher's own field,
			// not a copy.
			listener.onPrompts(anySucc, msg, prompts);
		}
	}

	public void fetch() {
		JSONObject content = new JSONObject();
		try {
			content.put("key", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ServerUrls.addHeaders(content);
		String url = ServerUrls.getApiUrl("prompt_search.php");
		ApiClient networkHelper = Reader.getInstance().getNetworkHelper();
		new SimpleTask(url, networkHelper, true, content, new PromptCallback(this)).start();
	}
}
