/*
 * Tests the app detail screen against the ad stub server. It covers loading the name, size,
 * description and screenshots, and an install button that downloads the apk with a notification
 * and then opens the package installer. It also covers a fail view with a retry for an unknown id,
 * and a failed download whose notification reopens the screen. appPage builds the starting intent,
 * and notificationText inflates a posted notification's remote layout to read the text it shows.
 */
package cn.velderio.yueduqi.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityAppInfoTest extends AdServerTest {

	/**
	 * Carries the ad id with type 2 and place 4, the values the app list itself asks with.
	 */
	static Intent appPage(long id) {
		return new Intent(Reader.getInstance(), ActivityAppInfo.class).putExtra("ad id", id)
				.putExtra("ad type", 2).putExtra("ad place", 4);
	}

	static NotificationManager notifications() {
		return (NotificationManager) Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text the notification's own layout shows. */
	static String notificationText(int id) {
		Notification n = shadowOf(notifications()).getNotification(id);
		// Applies the notification's RemoteViews under a throwaway FrameLayout parent so that its
		// item_name view can be read.
		View shown = n.contentView.apply(Reader.getInstance(), new FrameLayout(Reader.getInstance()));
		return ((TextView) shown.findViewById(R.id.item_name)).getText().toString();
	}

	@Test
	public void showsAnAppAndItsInstallDownloadsTheApkWithANotification() throws Exception {
		ActivityAppInfo page = Robolectric.buildActivity(ActivityAppInfo.class, appPage(11)).setup().get();
		TextView name = (TextView) page.findViewById(R.id.textAppName);
		waitFor(() -> "单词卡片".equals(name.getText().toString()));
		assertEquals("1.2MB", ((TextView) page.findViewById(R.id.textAppSize)).getText().toString());
		assertEquals("每天记十个单词。", ((TextView) page.findViewById(R.id.textDesc)).getText().toString());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.vgAppShots)).getChildCount());
		assertEquals(11, received("/get_ad_app_info.php").get(0).getLong("id"));
		String cache = Reader.getInstance().getCachePath();
		// Images are cached as the app id, an underscore and the image name.
		waitFor(() -> new File(cache + "11_shot11b.png").exists() && new File(cache + "11_logo11.png").exists());

		// The toast and a notification under the ad id 11 appear as soon as the button is clicked.
		page.findViewById(R.id.bnInstallApp).performClick();
		assertEquals("正在下载单词卡片", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(notifications()).getNotification(11));
		// Waits for event 4 for app 11, then expects event 3 to be logged as well.
		waitFor(() -> adEvents().contains("11:4"));
		assertTrue(adEvents().contains("11:3"));
		// The download must open as a zip with a manifest entry; try-with-resources closes the
		// file.
		try (ZipFile apk = new ZipFile(cache + "11.apk")) {
			assertNotNull(apk.getEntry("AndroidManifest.xml"));
		}
		assertEquals("单词卡片下载成功，点击安装", notificationText(11));
		// The installer intent is ACTION_VIEW with the apk MIME type and the cached file's path.
		Intent install = shadowOf(Reader.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(cache + "11.apk", install.getData().getPath());

		// Within the hour the same apk installs at once without a new download.
		page.findViewById(R.id.bnInstallApp).performClick();
		// The second click starts the installer again, while the server still saw only one
		// download.
		assertEquals(Intent.ACTION_VIEW, shadowOf(Reader.getInstance()).getNextStartedActivity().getAction());
		assertEquals(1, received("/download_apk.php").size());
	}

	@Test
	public void anUnknownAppShowsTheFailViewAndRetries() throws Exception {
		ActivityAppInfo page = Robolectric.buildActivity(ActivityAppInfo.class, appPage(99)).setup().get();
		View fail = page.findViewById(R.id.viewLoadFail);
		// Id 99 has no app on the server, so the fail view shows with the not-found toast.
		waitFor(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals("应用不存在", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.bnReTry).performClick();
		// Retry hides the fail view at once, and the second request fails the same way.
		assertEquals(View.GONE, fail.getVisibility());
		waitFor(() -> received("/get_ad_app_info.php").size() == 2 && fail.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aFailedDownloadsNotificationReopensItsAppToRetry() throws Exception {
		String url = "http://" + server.host() + "/download_apk.php?id=98";
		Intent retry = appPage(13).putExtra("need_download", true).putExtra("download_ad_url", url)
				.putExtra("download_ad_name", "记账本");
		// An intent with need_download set starts the download as the screen is created, here for
		// an id whose download ends in failure.
		Robolectric.buildActivity(ActivityAppInfo.class, retry).setup();
		waitFor(() -> received("/download_apk.php").size() == 1);
		waitFor(() -> notificationText(13).equals("记账本下载失败，点击重试"));
		// The notification's pending intent reopens this screen with the same id, url and download
		// flag; its request code 13 equals the ad id, which keeps each app's pending intent
		// distinct.
		Intent again = shadowOf(shadowOf(notifications()).getNotification(13).contentIntent).getSavedIntent();
		assertEquals(ActivityAppInfo.class.getName(), again.getComponent().getClassName());
		assertEquals(13L, again.getLongExtra("ad id", 0));
		assertEquals(url, again.getStringExtra("download_ad_url"));
		assertTrue(again.getBooleanExtra("need_download", false));
		assertEquals(13, shadowOf(shadowOf(notifications()).getNotification(13).contentIntent).getRequestCode());
	}
}
