/*
 * Drives the tab host activity end to end against the stub server: its startup, the splash screen,
 * the online config fetch, the daily active report, a notification intent and exiting on back. The
 * class-level Config swaps in the HostedTabs shadows for the tab host classes. Server replies
 * arrive off the main thread, so results are awaited with waitFor, while posted UI work is run by
 * idling the main looper.
 */
package cn.velderio.yueduqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.read.ActivityRead;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.HostedTabs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostedTabs.Host.class, HostedTabs.Spec.class, HostedTabs.Group.class, HostedTabs.Activity.class, HostedTabs.Manager.class })
public class ActivityMainTest extends StubServerTest {
	@Test
	public void startsFromTheLauncherFetchesTheConfigAndLetsTheSplashGo() throws Exception {
		// A launcher intent, as the home screen sends, makes the activity start the splash screen,
		// which is read back from the started intents below.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();

		// Five tabs are registered; tab 0 hosts the book list and tab 1 the ranking, so switching
		// to 1 and then calling showHome must bring the current tab back to 0.
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof ActivityBookList);
		main.getTabHost().setCurrentTab(1);
		assertTrue(main.getCurrentActivity() instanceof ActivityBookRank);
		ActivityMain.showHome();
		assertEquals(0, main.getTabHost().getCurrentTab());

		Intent started = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(ActivitySplashScreen.class.getName(), started.getComponent().getClassName());
		// The splash is built from the exact intent the main activity sent, so any extras in it
		// reach the splash as they would on a device.
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class, started).setup().get();
		assertFalse(splash.isFinishing());
		// The splash stays up until three seconds of main-looper time have passed; idling for that
		// long runs its delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());

		// The config fetch writes its reply under "data" in the online.conf preferences; the test
		// waits for that key, then checks a field of the stored JSON (cv is 2) and the parsed
		// limit (nn limit is 10).
		waitFor(() -> Reader.getInstance().getSharedPreferences("online.conf", 0).contains("data"));
		JSONObject stored = new JSONObject(Reader.getInstance().getSharedPreferences("online.conf", 0).getString("data", ""));
		assertEquals(2, stored.getInt("cv"));
		assertEquals(10, Reader.getInstance().getOnlineConfig().getNnLimit());
		// the app runs in its main process, where the forum SDK is set up
		assertTrue(Reader.getInstance().isMainProcess());
	}

	/**
	 * The report is sent once per local day and not in its first hour: the test pins the local
	 * time zone at noon so the run's own hour doesn't matter.
	 */
	@Test
	public void dailyActiveReportStoresTheUidOncePerDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Milliseconds since UTC midnight, 0 to 86399999. The offset below is noon minus that, so
		// local time becomes exactly 12:00: at 09:00 UTC the value is 32400000, the offset is
		// 43200000 minus 32400000, which is 10800000 (plus three hours), and 09:00 plus three
		// hours gives 12:00.
		long utcMillisOfDay = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - utcMillisOfDay), "noon"));
		try {
			Reader reader = Reader.getInstance();
			reader.reportActiveDaily();
			// The first report ends by storing lastReportActiveTime, which is awaited; by then the
			// server has given the device a uid of at least 1000.
			waitFor(() -> reader.getPreferences().contains("lastReportActiveTime"));
			assertTrue(reader.getUid() >= 1000);
			assertEquals(1, reportsFrom(reader.getDeviceTag()));

			reader.reportActiveDaily();
			// The second call on the same local day must not send again: after a second of
			// main-looper time the server still holds one report from this device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(1, reportsFrom(reader.getDeviceTag()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// Counts report_active requests whose header_did field matches this device tag, so reports
	// from other tests on the shared server are not counted.
	private static long reportsFrom(String device) {
		return server.received("/report_active.php").stream().filter(r -> device.equals(r.optString("header_did"))).count();
	}

	@Test
	public void aShelfNotificationOpensItsBook() {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ShadowActivity shadow = shadowOf((Activity) controller.get());
		// Drains the splash-screen intent started during setup so that the next started intent
		// read below is the one caused by the new intent.
		shadow.getNextStartedActivity();
		// A new intent carrying book_tag 101, as the shelf notification sends, must open the
		// reader.
		controller.newIntent(new Intent().putExtra("book_tag", 101));
		Intent read = shadow.getNextStartedActivity();
		assertEquals(ActivityRead.class.getName(), read.getComponent().getClassName());
	}

	@Test
	public void backAsksFirstAndExitFinishesTheTabHost() {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = controller.get();
		// Back in the current tab first shows the exit prompt; the negative button cancels it, and
		// after idling the tab host is still running.
		main.getCurrentActivity().onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		// Back on the tab host itself shows the prompt again, and its positive button finishes the
		// tab host.
		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
