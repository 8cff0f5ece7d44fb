/*
 * Robolectric tests that drive the personal centre and the account settings screen against the
 * stub server. Each test starts logged out, and the After hook clears the stub's advertised
 * version so a test that sets one does not leak into the next. Navigation is checked by reading
 * the next started activity from the Robolectric shadow, and network-backed results are polled
 * with waitFor because the requests finish asynchronously. The update tests cover the "already
 * latest" toast, the banner offering a newer version, installing an apk already in the cache, and
 * a fresh download reported through a notification.
 */
package cn.velderio.yueduqi.ui.account;

import static cn.velderio.yueduqi.ui.account.Screens.click;
import static cn.velderio.yueduqi.ui.account.Screens.text;
import static cn.velderio.yueduqi.ui.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.UpdateManager;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePageSetting;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountEndpoints;

/** The personal centre and the settings screen, with the update check. */
@RunWith(RobolectricTestRunner.class)
public class HubTest extends StubServerTest {
	/**
	 * Clears the AccountManager singleton before every test, so a login made in an earlier test
	 * cannot show through.
	 */
	@Before
	public void loggedOut() throws Exception {
		Screens.freshAccount();
	}

	@After
	public void noUpdate() {
		// With no latest version set, the stub's update check answers so that the app toasts
		// "已经是最新版本了！", as the first check in the update test expects.
		AccountEndpoints.latestVersion = null;
	}

	/**
	 * Returns the class name of the next activity the given one started. getNextStartedActivity
	 * removes that intent from the queue, so consecutive calls see successive starts. It returns
	 * null when nothing was started, which makes this method throw.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theCentreOffersLoginThenTheMembersEntries() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and
		// their click listeners are attached.
		ActivityPersonalCenter hub = Robolectric.buildActivity(ActivityPersonalCenter.class).setup().get();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.login_area_button_group).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.publish).getVisibility());
		click(hub, R.id.login_button);
		assertEquals(ActivityAccountLogin.class.getName(), started(hub));

		// The member is created on the stub and logged in through AccountManager directly, not
		// through the login screen; the login callback is ignored and isLoggedIn is polled
		// instead.
		AccountEndpoints.addMember(server, "13500000001", "pw", "读者甲");
		AccountManager.getInstance().login("13500000001", "pw", (ok, message) -> { });
		waitFor(() -> AccountManager.getInstance().isLoggedIn());
		// Hands the centre the RESULT_OK the login screen would return; the asserts below expect
		// the logged-in view after this.
		shadowOf(hub).receiveResult(new Intent(hub, ActivityAccountLogin.class), Activity.RESULT_OK, null);
		assertEquals(View.GONE, hub.findViewById(R.id.login_area_button_group).getVisibility());
		assertEquals("读者甲", text(hub, R.id.text));
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i], so both
		// must keep the same order and length.
		int[] rows = { R.id.actionbar, R.id.publish, R.id.reply, R.id.message, R.id.system_message, R.id.settings };
		Class<?>[] screens = { ActivityAccountPersonalMessage.class, ActivityMyPublishClubPost.class, ActivityMyReplyClubPost.class,
				ActivityMessageCenter.class, ActivitySystemMessageCenter.class, ActivityAccountSetting.class };
		// Each tap starts exactly one activity, and started() removes it from the queue, so the
		// next iteration checks the next tap.
		for (int i = 0; i < rows.length; i++) {
			click(hub, rows[i]);
			assertEquals(screens[i].getName(), started(hub));
		}
	}

	@Test
	public void settingsShowTheVersionAndTheNightSwitchAndOpenPrivacy() throws Exception {
		ActivityAccountSetting setting = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
		assertEquals("当前版本：1.0", text(setting, R.id.account_setting_version));
		assertEquals("点击登录", text(setting, R.id.account_view_name));
		assertEquals(View.GONE, setting.findViewById(R.id.account_view_logout).getVisibility());
		click(setting, R.id.account_view_avatar_layout);
		assertEquals(ActivityAccountLogin.class.getName(), started(setting));

		// Only a flip is asserted, so the test holds whatever mode the setting was in before.
		boolean night = Reader.getAppApi().getNightModeSettings().isNightMode();
		click(setting, R.id.account_setting_sync_toggle);
		assertEquals(!night, Reader.getAppApi().getNightModeSettings().isNightMode());
		click(setting, R.id.account_setting_personal_layout);
		assertEquals(ActivityPersonalHomePageSetting.class.getName(), started(setting));
		// Leaving through the back control reports RESULT_OK to whatever started the settings
		// screen.
		click(setting, R.id.account_setting_back);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
	}

	@Test
	public void theUpdateCheckStaysOnTheUpdateHostWhenTheAdHostMoves() throws Exception {
		// The current value is kept so the finally block can put it back for later tests.
		String adHost = System.getProperty("online.ad_server");
		// Points the ad-server property at another address only for this test; the check must
		// still reach the update host and report "latest".
		System.setProperty("online.ad_server", "127.0.0.1:1");
		try {
			ActivityAccountSetting setting = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
			click(setting, R.id.account_setting_check_update);
			waitFor(() -> "已经是最新版本了！".equals(toast()));
		} finally {
			System.setProperty("online.ad_server", adHost);
		}
	}

	@Test
	public void theUpdateCheckSaysLatestOrOffersTheNewVersionToInstall() throws Exception {
		// The stub starts with no newer version, so the first check only toasts.
		ActivityAccountSetting setting = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
		click(setting, R.id.account_setting_check_update);
		waitFor(() -> "已经是最新版本了！".equals(toast()));

		// From here the stub advertises 2.0, so the second tap shows a banner instead of a toast.
		AccountEndpoints.latestVersion = "2.0";
		click(setting, R.id.account_setting_check_update);
		FrameLayout host = (FrameLayout) setting.findViewById(R.id.page_position_parent);
		// The banner is added as a second child of page_position_parent once the check returns, so
		// the test waits for that child to appear.
		waitFor(() -> host.getChildCount() == 2);
		View banner = host.getChildAt(1);
		assertEquals("最新版本： 2.0", ((android.widget.TextView) banner.findViewById(R.id.text0)).getText().toString());

		// An apk fetched less than an hour ago is installed instead of downloaded again.
		File apk = new File(Reader.getInstance().getCachePath() + "yueduqi-2.0");
		// Creates an empty file under the name the update code looks for, yueduqi-2.0 in the cache
		// path; having just been created, it falls inside the one-hour window.
		apk.createNewFile();
		banner.findViewById(R.id.update_button).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// The install intent is started from the application context, so it is read from the
		// application's shadow, not the activity's.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("yueduqi-2.0"));
		// Installing does not close the settings screen.
		assertFalse(setting.isFinishing());
	}

	@Test
	public void aNewDownloadShowsItsProgressThenOffersTheApk() throws Exception {
		AccountEndpoints.latestVersion = "3.0";
		// startUpdate returns true when it starts a download and, as the later assert shows, false
		// while one is already running.
		assertTrue(UpdateManager.startUpdate("yueduqi-3.0"));
		assertEquals("正在下载小说频道最新版本", toast());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads back the notification the update posts under id 1024.
		Notification shown = shadowOf(nm).getNotification(1024);
		// contentView is a RemoteViews layout; applying it inflates real views so their text can
		// be read.
		View content = shown.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("正在下载小说频道最新版本", ((android.widget.TextView) content.findViewById(R.id.downloadText)).getText().toString());
		// A second tap while it downloads only says so.
		assertFalse(UpdateManager.startUpdate("yueduqi-3.0"));

		// The download host (the stub server) sends the apk; the notification then installs it.
		waitFor(() -> Intent.ACTION_VIEW.equals(shadowOf(shadowOf(nm).getNotification(1024).contentIntent).getSavedIntent().getAction()));
		// The notification is fetched again because the download posts a newer one under the same
		// id.
		shown = shadowOf(nm).getNotification(1024);
		content = shown.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("小说频道最新版下载成功，点击安装", ((android.widget.TextView) content.findViewById(R.id.downloadText)).getText().toString());
		// A finished download shows the progress bar at 100.
		assertEquals(100, ((android.widget.ProgressBar) content.findViewById(R.id.downloadProgress)).getProgress());
		Intent install = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's path must name a file with content, which shows the apk bytes reached the
		// disk.
		assertTrue(install.getData().getPath().endsWith("yueduqi-3.0") && new File(install.getData().getPath()).length() > 0);
	}
}
