/*
 * Application singleton that the rest of the app reaches through getInstance or getAppApi to get
 * shared services, storage paths and identity values. onCreate stores the static instance and
 * builds the bookshelf managers and message center. init and release count references: each init
 * call starts bookshelf updates and fetches account and online config, and the release that brings
 * the count to zero drops cached services. Most getters build their object on first call and keep
 * it until release clears it. Path getters add fixed subfolders to a package-named folder on
 * external storage. The "common" preferences hold the device id, user id and last active-report
 * time.
 */
package cn.velderio.yueduqi.model;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.NetworkUtils;
import cn.velderio.net.RequestPool;
import cn.velderio.net.SimpleTask;
import cn.velderio.util.AppLog;
import cn.velderio.util.AppUtil;
import cn.velderio.util.DateFormatter;
import cn.velderio.util.TimeUtil;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.MessageCenter;
import cn.velderio.yueduqi.model.author.AuthorManager;
import cn.velderio.yueduqi.model.author.AuthorProvider;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.model.bookshelf.BookshelfManager;
import cn.velderio.yueduqi.model.book.ImageCache;
import cn.velderio.yueduqi.model.cache.ChapterStore;
import cn.velderio.yueduqi.model.cache.ControlProvider;
import cn.velderio.yueduqi.model.cache.ReaderSettings;
import cn.velderio.yueduqi.model.discover.CategoryCatalog;
import cn.velderio.yueduqi.model.discover.DiscoverSource;
import cn.velderio.yueduqi.model.discover.DiscoverSourceImpl;
import cn.velderio.yueduqi.model.discover.RankCatalogImpl;
import cn.velderio.yueduqi.model.bookclub.BookClubDetailPool;
import cn.velderio.yueduqi.model.bookclub.BookClubListBase;
import cn.velderio.yueduqi.model.favorite.ShelfManagerImpl;
import cn.velderio.yueduqi.model.favorite.ShelfManager;
import cn.velderio.yueduqi.model.search.SearchService;
import cn.velderio.yueduqi.model.search.SearchSuggestions;
import cn.velderio.yueduqi.storage.ReaderDbHelper;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;
import cn.velderio.yueduqi.ui.stat.EventReporter;

import com.baidu.tiebasdk.TiebaSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Reader extends Application implements AppModel {
	static final ArrayList cacheList = new ArrayList();
	/**
	 * Assigned in onCreate, so the static accessors return null before the Application is created.
	 */
	static Reader instance;
	/**
	 * -1 means the id has not been read from preferences yet; getUid replaces it with the stored
	 * value, which defaults to 0.
	 */
	private long userId = -1;
	/**
	 * Set when a daily active report starts; reportActiveDaily returns early while this is
	 * non-null.
	 */
	ApiTask reportTask;
	/**
	 * Number of init calls not yet matched by release; release tears down caches only when this
	 * drops to zero.
	 */
	private int refCount;

	private SharedPreferences preferences;
	private String deviceId;
	private SQLiteDatabase database;
	private ApiClient networkHelper;
	private String storageRoot;
	private String cachePath;
	private String accountPath;
	private String coverDir;
	private String bookDir;
	private String clubDir;
	private String localDir;
	private String appCacheDir;
	private String channel;

	private MessageCenter messageCenter;
	private BookshelfManager bookshelfManager;
	private LocalBookshelf localBookshelf;
	private OnlineConfig onlineConfig;

	private SearchSuggestions searchSuggestions;
	private ChapterStore chapterStore;
	private ImageCache imageCache;
	/**
	 * Serves getQueue and is separate from requestQueue, although both are built with the same
	 * argument 1.
	 */
	private RequestPool requestPool;

	private ShelfManagerImpl shelfManager;
	private RequestPool requestQueue;

	private DiscoverSourceImpl discoverSource;
	private ReaderSettings readerSettings;
	private SearchSuggestions keywordSearch;
	private AuthorManager authorManager;
	private NightModeStore nightModeStore;

	/**
	 * Leaves coverDir null when there is no storage root or mkdirs fails, so callers of
	 * getCoverDir must handle null.
	 */
	private void initCoverDir() {
		if (getStorageRoot() == null) {
			coverDir = null;
			return;
		}
		// storageRoot is set by the getStorageRoot call above and ends in "/".
		coverDir = storageRoot + "cover/";
		File f = new File(coverDir);
		if (!f.isDirectory())
			if (!f.mkdirs())
				coverDir = null;
	}

	/**
	 * Cancels pending image work before dropping the cache, so the next getImageCache call builds
	 * a fresh one.
	 */
	private void releaseStore() {
		if (imageCache != null) {
			imageCache.cancelAll();
			imageCache = null;
		}
	}

	/**
	 * The pool is discarded only when it is empty; a pool that still holds requests stays alive
	 * through release.
	 */
	private void releaseIdlePool() {
		if ((requestPool != null) && (requestPool.size() == 0))
			requestPool = null;
	}

	public static Reader getInstance() {
		return instance;
	}

	public static AppModel getAppApi() {
		return instance;
	}

	public OnlineConfigSource getOnlineConfig() {
		if (onlineConfig == null)
			onlineConfig = new OnlineConfig();
		return onlineConfig;
	}

	/**
	 * Opened on first use; ReaderDbHelper creates or upgrades the tables at this point.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null)
			database = new ReaderDbHelper(this).getWritableDatabase();
		return database;
	}

	public ApiClient getNetworkHelper() {
		if (networkHelper == null)
			networkHelper = new ApiClient();
		return networkHelper;
	}

	public BookshelfManager getBookshelfManager() {
		return bookshelfManager;
	}

	public LocalBookshelf getLocalReadManager() {
		return localBookshelf;
	}

	public ChapterStore getChapterStore() {
		if (chapterStore == null)
			chapterStore = new ChapterStore();
		return chapterStore;
	}

	public ImageCache getImageCache() {
		if (imageCache == null)
			imageCache = new ImageCache();
		return imageCache;
	}

	public RequestPool getQueue() {
		if (requestPool == null)
			requestPool = new RequestPool(1);
		return requestPool;
	}

	/**
	 * Returns the cached id or reads it from preferences. If the id is missing or invalid, a new
	 * one is generated and persisted so it stays stable across launches.
	 */
	public String getDeviceTag() {
		if (!DateFormatter.isEmpty(deviceId))
			return deviceId;
		SharedPreferences value = getPreferences();
		deviceId = value.getString("device_id", null);
		// A stored id shorter than 8 characters, such as "abc123", is regenerated; commit writes
		// it synchronously before the id is returned.
		if (DateFormatter.isEmpty(deviceId) || (deviceId.length() < 8)) {
			deviceId = AppUtil.createDeviceId(this);
			SharedPreferences.Editor writer = value.edit();
			writer.putString("device_id", deviceId);
			writer.commit();
		}
		return deviceId;
	}

	/**
	 * Reads preferences only while userId is still the -1 sentinel; after that the field is
	 * returned directly.
	 */
	public long getUid() {
		if (userId < 0L) {
			userId = getPreferences().getLong("user_id", 0L);
		}
		return userId;
	}

	public ShelfManagerImpl getShelfManagerImpl() {
		if (shelfManager == null) {
			shelfManager = new ShelfManagerImpl();
		}
		return shelfManager;
	}

	public RequestPool getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = new RequestPool(1);
		}
		return requestQueue;
	}

	/**
	 * Cached after the first lookup, including the fallback "none".
	 */
	public String getChannel() {
		if (channel != null) {
			return channel;
		}
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
			// If the app declares no meta-data, metaData is null and the NullPointerException
			// lands in the catch, which also leaves channel at "none".
			Bundle bundle = ai.metaData;
			channel = bundle.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			AppLog.error(e.toString());
		}
		if (channel == null) {
			channel = "none";
		}
		AppLog.debug("_packageChannel: " + channel);
		return channel;
	}

	/**
	 * Modifies the caller's intent by setting the launcher action and category before wrapping it.
	 */
	public PendingIntent createLauncherIntent(Intent intent, int requestCode) {
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
		// requestCode and intent.
		PendingIntent pending = PendingIntent.getActivity(this, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return pending;
	}

	/**
	 * Depends on onCreate having run, because bookshelfManager is only created there.
	 */
	@Override
	public void init() {
		AppLog.info("enter");
		++refCount;
		// Cover directory is resolved again on each init.
		initCoverDir();
		bookshelfManager.restartUpdates();
		bookshelfManager.startSync(false);
		AccountManager.getInstance().fetchUserInfo();
		getOnlineConfig().fetchFromServer();
	}

	public void showToast(CharSequence msg, int duration) {
		AppLog.debug("toast: " + msg);
		Toast t = Toast.makeText(this, msg, duration);
		t.show();
	}

	/**
	 * Adds uid only for a positive user id; device_id is always attempted. A JSONException is
	 * swallowed and leaves data partly filled.
	 */
	public void attachDeviceInfo(JSONObject data) {
		try {
			if (getUid() > 0) {
				// getUid has just loaded userId, so the field holds the stored value here.
				data.put("uid", userId);
			}
			data.put("device_id", getDeviceTag());
		} catch (JSONException e) {
		}
	}

	public boolean checkNetworkAndToast(boolean showToast) {
		boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			if (showToast) {
				Toast.makeText(this, "网络错误，请检查后重试！", Toast.LENGTH_SHORT).show();
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * Only a call that brings refCount to zero frees resources; other calls just log the count.
	 */
	@Override
	public void release() {
		AppLog.info("enter");
		// The non-zero check keeps extra release calls from pushing the count below zero.
		if (refCount != 0 && --refCount <= 0) {
			bookshelfManager.startSync(false);
			// Nulled services are rebuilt by their getters on next use; authorManager,
			// requestQueue, database and networkHelper are kept.
			discoverSource = null;
			searchSuggestions = null;
			chapterStore = null;
			readerSettings = null;
			shelfManager = null;
			keywordSearch = null;
			nightModeStore = null;
			onlineConfig = null;
			BookClubDetailPool.getInstance().clear();
			BookClubListBase.getInstance().invalidate();
			releaseStore();
			CategoryCatalog.clearCache();
			RankCatalogImpl.clearCache();
			releaseIdlePool();
			// Preferences are reopened lazily by getPreferences.
			preferences = null;
			System.gc();
			EventReporter.getInstance().report();
		} else {
			AppLog.warn("m_ref: " + refCount);
		}
	}

	public void updateUserId(JSONObject response) {
		// optLong gives 0 when "uid" is absent, and the check below ignores any value that is not
		// positive, so nothing is written.
		long uid = response.optLong("uid");
		if (uid > 0 && uid != userId) {
			userId = uid;
			SharedPreferences.Editor writer = getPreferences().edit();
			writer.putLong("user_id", userId);
			writer.commit();
		}
	}

	@Override
	public Bookshelf getBookStore() {
		return getBookshelfManager();
	}

	@Override
	public LocalBookshelf getLocalReader() {
		return getLocalReadManager();
	}

	@Override
	public DiscoverSource getDiscoverSource() {
		if (discoverSource == null) {
			discoverSource = new DiscoverSourceImpl();
		}
		return discoverSource;
	}

	@Override
	public SearchService getSearchService() {
		if (searchSuggestions == null) {
			searchSuggestions = new SearchSuggestions();
		}
		return searchSuggestions;
	}

	@Override
	public ControlProvider getControlProvider() {
		return getChapterStore();
	}

	@Override
	public ReaderView getReaderSettings() {
		if (readerSettings == null) {
			readerSettings = new ReaderSettings();
		}
		return readerSettings;
	}

	@Override
	public AuthorProvider getAuthorProvider() {
		if (authorManager == null) {
			authorManager = new AuthorManager();
		}
		return authorManager;
	}

	@Override
	public ShelfManager getShelfManager() {
		return getShelfManagerImpl();
	}

	@Override
	public SearchService getSelectBookSearchService() {
		if (keywordSearch == null) {
			keywordSearch = new SearchSuggestions();
		}
		return keywordSearch;
	}

	@Override
	public NightModeSetting getNightModeSettings() {
		if (nightModeStore == null) {
			nightModeStore = new NightModeStore();
		}
		return nightModeStore;
	}

	/**
	 * Starts at most one active report at a time, and only on a new calendar day relative to the
	 * last stored report time.
	 */
	@Override
	public void reportActiveDaily() {
		if (reportTask != null) {
			return;
		}
		long time = System.currentTimeMillis();
		long last = getPreferences().getLong("lastReportActiveTime", 0);
		int millis = TimeUtil.millisOfDay(time);
		// 3,600,000 ms is one hour, so calls in the first hour of the day are skipped; for
		// example, a call at 00:30 returns here.
		if (millis < 3600000 || TimeUtil.isSameDay(last, time)) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject request = new JSONObject();
			ServerUrls.addHeaders(request);
			String url = ServerUrls.getApiUrl("report_active.php");
			// ActiveReporter receives this Application, presumably to record the result.
			reportTask = new SimpleTask(url, getNetworkHelper(), true, request, new ActiveReporter(this));
			reportTask.start();
			EventReporter.getInstance().report();
		}
	}

	/**
	 * True only when this process's name equals the package name, ignoring case.
	 * Returns false if the process list is unavailable.
	 */
	public boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		String mainProcessName = this.getPackageName();
		if (processInfos != null) {
			for (int i = 0; i < processInfos.size(); i++) {
				// Process ids are unique, so the loop stops at the first matching entry whether or
				// not its name matches.
				if (processInfos.get(i).pid == pid) {
					String processName = processInfos.get(i).processName;
					if (processName != null && processName.equalsIgnoreCase(mainProcessName)) {
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the singleton before creating the managers so they can reach Reader.getInstance during
	 * construction.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		bookshelfManager = new BookshelfManager();
		localBookshelf = new LocalBookshelf();
		messageCenter = new MessageCenter();
		AccountManager.getInstance().refresh();
		ApiTask.setGlobalListener(new FailReporter(this));

		// The SDK is initialized only in the main process, not in any secondary processes of the
		// app.
		if (isMainProcess()) {
			TiebaSDK.init(this);
			TiebaSDK.setFrom("kuaidu_sdk");
		}

	}

	public MessageCenter getMessageCenter() {
		return messageCenter;
	}

	public SharedPreferences getPreferences() {
		if (preferences == null)
			preferences = getSharedPreferences("common", Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * For example, "/storage/emulated/0" becomes "/storage/emulated/0/<package>/". The result is
	 * cached, and null is returned if external storage gives no root.
	 */
	public String getStorageRoot() {
		if (storageRoot != null)
			return storageRoot;
		File root = Environment.getExternalStorageDirectory();
		if (root == null)
			return null;
		storageRoot = root.getPath();
		if (!storageRoot.endsWith("/"))
			storageRoot += "/";
		storageRoot += this.getPackageName() + "/";
		AppUtil.ensureDirectory(storageRoot);
		return storageRoot;
	}

	/**
	 * Creates the folder on first call but ignores the mkdirs result, so the returned path may not
	 * exist. The account, book, club and local getters below follow the same pattern.
	 */
	public String getCachePath() {
		if (cachePath == null) {
			if (getStorageRoot() == null)
				return null;
			cachePath = storageRoot + "cache/";
			new File(cachePath).mkdirs();
		}
		return cachePath;
	}

	public String getAccountPath() {
		if (accountPath == null) {
			if (getStorageRoot() == null)
				return null;
			accountPath = storageRoot + "account/";
			new File(accountPath).mkdirs();
		}
		return accountPath;
	}

	public String getCoverDir() {
		return coverDir;
	}

	public String getBookDir() {
		if (bookDir == null) {
			if (getStorageRoot() == null)
				return null;
			bookDir = storageRoot + "book/";
			new File(bookDir).mkdirs();
		}
		return bookDir;
	}

	public String getClubDir() {
		if (clubDir == null) {
			if (getStorageRoot() == null)
				return null;
			clubDir = storageRoot + "club/";
			new File(clubDir).mkdirs();
		}
		return clubDir;
	}

	public String getLocalDir() {
		if (localDir == null) {
			if (getStorageRoot() == null)
				return null;
			localDir = storageRoot + "local/";
			new File(localDir).mkdirs();
		}
		return localDir;
	}

	/**
	 * Falls back to the literal "/cache/" when getCacheDir returns null; the result always ends in
	 * "/".
	 */
	public String getAppCacheDir() {
		if (appCacheDir == null) {
			File appCache = getCacheDir();
			if (appCache != null)
				appCacheDir = appCache.getPath() + "/";
			else
				appCacheDir = "/cache/";
		}
		return appCacheDir;
	}
}
