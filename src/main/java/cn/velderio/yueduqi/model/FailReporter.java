/*
 * Reports failed network requests for a fixed set of API names. On a failure with an active
 * network it finds the first name that occurs in the task URL. It then passes an error string to
 * com.umeng.a.a_2.a under the event name "fail_" plus that name. The list of names lives in the
 * static Reader.cacheList and is filled on first use.
 */
package cn.velderio.yueduqi.model;

import java.util.Iterator;

import cn.velderio.net.ApiTask;
import cn.velderio.net.NetworkUtils;
import cn.velderio.net.TaskCallback;

// 上报网络请求失败的信息
class FailReporter implements TaskCallback {
	final Reader reader;

	FailReporter(Reader reader) {
		this.reader = reader;
	}

	@Override
	public void onTaskFinished(ApiTask task) {
		// 报告主要请求的失败
		if (task.result.success) return;
		// A null type name means there is no active network; those failures are not reported.
		String networkType = NetworkUtils.getActiveTypeName(Reader.instance);
		if (networkType == null) return;

		// Fills the shared list only once; later calls reuse it. Any entries that are already
		// present keep the list from being filled again.
		if (Reader.cacheList.isEmpty()) {
			// 只记录这几个接口
			Reader.cacheList.add("nonce");
			Reader.cacheList.add("auth");
			Reader.cacheList.add("download_chapter");
			Reader.cacheList.add("download_copyright_chapter");
			Reader.cacheList.add("download_book");
			Reader.cacheList.add("download_copyright_book");
			Reader.cacheList.add("query_books");
			Reader.cacheList.add("query_book_detail");
			Reader.cacheList.add("query_catalog");
		}

		Iterator iter = Reader.cacheList.iterator();
		while (iter.hasNext()) {
			String url = (String) iter.next();
			// Plain substring match on the URL, so "query_books" also matches a URL containing
			// "query_books_x". The loop stops at the first match, so each failure is reported at
			// most once.
			if (task.getUrl().contains(url)) {
				// 鉴别HTTP错误和API错误
				String apiError = task.result.getApiError();
				// Falls back to the generic error message when the reply has no API-level error,
				// as with an HTTP or connection failure.
				if (apiError == null) {
					apiError = task.result.getErrorMessage();
				}

				// Example: API error "E1" on network "WIFI" gives "E1___WIFI___" followed by the
				// full request URL.
				String errInfo = apiError + "___" + networkType + "___" + task.getUrl();
				com.umeng.a.a_2.a(Reader.instance, "fail_" + url, errInfo);
				break;
			}
		}
	}
}
