package cn.velderio.yueduqi.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velderio.net.NetworkUtils;
import cn.velderio.util.AppLog;
import cn.velderio.util.AppUtil;
import cn.velderio.yueduqi.model.account.AccountManager;

public class ServerUrls {
	/**
	 * Any non-empty configured value wins; a null or "" value keeps the built-in default host.
	 */
	public static String getApiBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "server");
		String serverName = "m.bookapp.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		// Always plain http with a trailing slash, so callers append names without a leading
		// slash.
		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	/**
	 * Example: "update_config.php" becomes the API prefix followed by "update_config.php".
	 */
	public static String getApiUrl(String partialUrl) {
		return getApiBaseUrl() + partialUrl;
	}

	// 网络请求的序号和版本号
	private static String appVersion = null;
	/**
	 * Shared by every request in the process and never reset, so sequence numbers keep rising for
	 * the whole run.
	 */
	private static int requestSeq = 0;

	// 网络请求的公共头部
	public static void addHeaders(JSONObject content) {
		// The version name is looked up once and then reused for every later request.
		if (appVersion == null) {
			appVersion = AppUtil.getVersionName(Reader.getInstance());
		}

		// This is the Wi-Fi check: header_nt is 1 on Wi-Fi and 2 for any other state, including no
		// connection.
		boolean isOnline = NetworkUtils.isWifiConnected(Reader.getInstance());

		try {
			// Pre-increment, so the first request sent carries sequence 1.
			content.put("header_seq", ++requestSeq);
			content.put("header_av", appVersion); // app version
			// Device type is always sent as 0.
			content.put("header_dt", 0); // device type
			content.put("header_did", Reader.getInstance().getDeviceTag()); // device id
			content.put("header_nt", isOnline ? 1 : 2); // network type
			content.put("header_u", Reader.getInstance().getUid()); // user id
			content.put("header_ch", Reader.getInstance().getChannel()); // channel name
			// The member id is added only when logged in; otherwise "header_m" is absent from the
			// body.
			if (AccountManager.getInstance().isLoggedIn()) {
				content.put("header_m", AccountManager.getInstance().getUserId());
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Same lookup as the API base, under the key "ad_server".
	 */
	public static String getAdBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "ad_server");
		String serverName = "ad.bookapp.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	public static String getAdUrl(String partialUrl) {
		return getAdBaseUrl() + partialUrl;
	}

	/**
	 * Same pattern, under the key "update_server".
	 */
	public static String getUpdateBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "update_server");
		String serverName = "update.bookapp.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	public static String getUpdateUrl(String partialUrl) {
		return getUpdateBaseUrl() + partialUrl;
	}

	/**
	 * Same pattern, under the key "chapter_server".
	 */
	public static String getChapterBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "chapter_server");
		String serverName = "chapter.bookapp.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	public static String getChapterUrl(String partialUrl) {
		return getChapterBaseUrl() + partialUrl;
	}

	/**
	 * Same pattern, under the key "file_server"; getCoverUrl builds on it.
	 */
	public static String getFileBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "file_server");
		String serverName = "file.bookapp.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	public static String getFileUrl(String partialUrl) {
		return getFileBaseUrl() + partialUrl;
	}

	/**
	 * Same pattern, under the key "club_server".
	 */
	public static String getClubBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "club_server");
		String serverName = "club.bookapp.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	public static String getClubUrl(String partialUrl) {
		return getClubBaseUrl() + partialUrl;
	}

	/**
	 * Same pattern, under the key "apps_server".
	 */
	public static String getAppsBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "apps_server");
		String serverName = "apps.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	public static String getAppsUrl(String partialUrl) {
		return getAppsBaseUrl() + partialUrl;
	}

	/**
	 * Same pattern, under the key "download_server". Unlike the others it has no partial-URL
	 * helper, so callers append paths themselves.
	 */
	public static String getDownloadBaseUrl() {
		String configured = com.umeng.a.a_2.b(Reader.getInstance(), "download_server");
		String serverName = "download.example";
		if (configured != null && configured.length() != 0) {
			serverName = configured;
		}

		String prefix = "http://" + serverName + "/";
		AppLog.log("prefix: " + prefix);
		return prefix;
	}

	/**
	 * These four endpoints sit on the ad base, so changing "ad_server" moves all of them together.
	 */
	public static String getAdInfoUrl() {
		return getAdBaseUrl() + "get_ad_info.php";
	}

	public static String getAdAppInfoUrl() {
		return getAdBaseUrl() + "get_ad_app_info.php";
	}

	public static String getDownloadAdResUrl() {
		return getAdBaseUrl() + "download_ad_res.php";
	}

	public static String getReportAdStatUrl() {
		return getAdBaseUrl() + "report_ad_stat.php";
	}

	/**
	 * The cover script sits on the file base, not the API base.
	 */
	public static String getCoverUrl() {
		return getFileBaseUrl() + "cover.php";
	}

	/**
	 * The endpoint getters from here down all sit on the API base, so the "server" value redirects
	 * every one of them at once.
	 */
	public static String getQueryBooksUrl() {
		return getApiBaseUrl() + "query_books.php";
	}

	public static String getUpdateBooksUrl() {
		return getApiBaseUrl() + "update_books.php";
	}

	public static String getQueryCatalogUrl() {
		return getApiBaseUrl() + "query_catalog.php";
	}

	public static String getSearchBooksUrl() {
		return getApiBaseUrl() + "search_books.php";
	}

	public static String getTuijianListUrl() {
		return getApiBaseUrl() + "get_tuijian_list.php";
	}

	public static String getReportBookEventUrl() {
		return getApiBaseUrl() + "report_book_event.php";
	}

	public static String getQueryBookDetailUrl() {
		return getApiBaseUrl() + "query_book_detail.php";
	}

	public static String getBookshelfUrl() {
		return getApiBaseUrl() + "get_bookshelf.php";
	}

	/**
	 * Named like a setter, but it only returns the URL of the script that writes the bookshelf.
	 */
	public static String setBookshelfUrl() {
		return getApiBaseUrl() + "set_bookshelf.php";
	}

	public static String getAuthorBooksUrl() {
		return getApiBaseUrl() + "query_author_books.php";
	}

	public static String getHotKeywordsUrl() {
		return getApiBaseUrl() + "get_hot_keywords.php";
	}

	public static String getQueryRecommendListUrl() {
		return getApiBaseUrl() + "query_recommend_list.php";
	}

	public static String getUpdateRecommendListUrl() {
		return getApiBaseUrl() + "update_recommend_list.php";
	}

	public static String getFavorRecommendUrl() {
		return getApiBaseUrl() + "favor_recommend.php";
	}

	public static String getQueryRecommendUrl() {
		return getApiBaseUrl() + "query_recommend.php";
	}

	public static String getModifyRecommendUrl() {
		return getApiBaseUrl() + "modify_recommend.php";
	}

	public static String getCreateRecommendUrl() {
		return getApiBaseUrl() + "create_recommend.php";
	}

	public static String getDeleteRecommendUrl() {
		return getApiBaseUrl() + "delete_recommend.php";
	}

	/**
	 * Chapter source queries go to the API base, not the chapter server base.
	 */
	public static String getQueryChapterSourceUrl() {
		return getApiBaseUrl() + "query_chapter_source.php";
	}
}
