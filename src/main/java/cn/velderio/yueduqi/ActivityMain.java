/*
 * Hosts the five main tabs and keeps the app model alive between init in onCreate and release in
 * onDestroy. After building the tabs it starts the splash screen above itself. It opens a book
 * when the launching intent, or a later one, carries a nonzero book_tag. The static instance lets
 * showHome switch to the first tab from elsewhere, and back asks for confirmation before leaving.
 */
package cn.velderio.yueduqi;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ad.NotificationAds;
import cn.velderio.yueduqi.ui.ad.ActivityAdAppList;
import cn.velderio.yueduqi.ui.book_club.ActivityBookClubList;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;
import cn.velderio.yueduqi.ui.recommend.ActivityRecommend;

/**
 * The launcher and tab host. It holds the app model open (init/release) while it lives, shows the
 * splash over itself, asks before leaving, and opens the book a shelf notification names.
 */
public class ActivityMain extends TabActivity {
	static ActivityMain instance;

	/**
	 * Does nothing while no main screen exists.
	 */
	public static void showHome() {
		if (instance != null) {
			instance.getTabHost().setCurrentTab(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Reader.getAppApi().init();
		NotificationAds.load();
		setContentView(R.layout.main_tab_host);
		TabHost tabs = getTabHost();
		addTab(tabs, "书架", ActivityBookList.class);
		addTab(tabs, "发现", ActivityBookRank.class);
		addTab(tabs, "书单", ActivityRecommend.class);
		addTab(tabs, "书吧", ActivityBookClubList.class);
		addTab(tabs, "应用", ActivityAdAppList.class);
		// The splash opens above the finished tab host.
		startActivity(new Intent(this, ActivitySplashScreen.class));
		openBook(getIntent());
	}

	private void addTab(TabHost tabs, String title, Class<?> screen) {
		tabs.addTab(tabs.newTabSpec(title).setIndicator(title).setContent(new Intent(this, screen)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openBook(intent);
	}

	/**
	 * A shelf update notification names its book by "book_tag".
	 */
	private void openBook(Intent intent) {
		int bookId = intent.getIntExtra("book_tag", 0);
		// 0, the default for a missing extra, means there is no book to open.
		if (bookId != 0) {
			ActivityRead.start(this, bookId, ReadMode.kOnlineBook);
		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("确定要退出阅读器吗？")
				.setPositiveButton("退出", new MainExitDialogListener(this))
				.setNegativeButton("取消", new MainEmptyDialogListener(this)).show();
	}

	@Override
	protected void onDestroy() {
		Reader.getAppApi().release();
		// Cleared only if no newer instance has replaced this one, so showHome keeps reaching the
		// live screen.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
