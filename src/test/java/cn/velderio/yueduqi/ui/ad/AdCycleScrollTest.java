/*
 * Tests the rotating ad banner and the event web page against the ad stub server. One scenario
 * builds a banner on a bare host activity and waits for its three seeded ads. It then clicks each
 * ad to check the book, app and event targets, and finally centres an item and destroys the banner
 * to check the shown counts it reports. The second test calls the event page's chrome client
 * directly to check its JavaScript alert dialog.
 */
package cn.velderio.yueduqi.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import cn.velderio.yueduqi.ActivityBookInfo;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.ui.event.ActivityEventWebView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdCycleScrollTest extends AdServerTest {

	@Test
	public void showsTheSeededBannersAndOpensWhatTheyPointAt() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The banner starts hidden, and this page source makes it ask for ads of type 1 at place
		// 1.
		AdCycleScroll banner = new AdCycleScroll(PageSource.kPaiHang, host);
		banner.setActivity(host);
		assertEquals(View.GONE, banner.getVisibility());
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		JSONObject asked = received("/get_ad_info.php").get(0);
		assertEquals(1, asked.getInt("type"));
		assertEquals(1, asked.getInt("place"));
		assertEquals(3, banner.adManager.getAdSize());
		String cache = Reader.getInstance().getCachePath();
		// The first banner's image is cached as "501_banner501.png".
		waitFor(() -> new File(cache + "501_banner501.png").exists());

		// A book banner opens the book's page.
		banner.onItemClicked(null, 0);
		Intent book = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivityBookInfo.class.getName(), book.getComponent().getClassName());
		// The book id travels as an int extra.
		assertEquals(101, book.getIntExtra("book_id", 0));
		// The app has not met the book: it goes on the shelf under the banner's name.
		ActivityBookInfo info = Robolectric.buildActivity(ActivityBookInfo.class, book).setup().get();
		// Adding to the shelf must store book 101 and name it in the toast.
		info.findViewById(R.id.button_add_shelf).performClick();
		assertEquals("山河远行已加入书架", ShadowToast.getTextOfLatestToast());
		assertTrue(Reader.getAppApi().getBookStore().containsId(101));

		// An app banner opens the app's page.
		banner.onItemClicked(null, 1);
		Intent app = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivityAppInfo.class.getName(), app.getComponent().getClassName());
		assertEquals(502L, app.getLongExtra("ad id", 0));
		ActivityAppInfo detail = Robolectric.buildActivity(ActivityAppInfo.class, app).setup().get();
		waitFor(() -> ((TextView) detail.findViewById(R.id.textAppName)).getText().toString().equals("单词卡片"));

		// An event banner opens its page in the app.
		banner.onItemClicked(null, 2);
		// The event page is started from the application context, so its intent is read from
		// Reader's shadow and not the host's.
		Intent event = shadowOf(Reader.getInstance()).getNextStartedActivity();
		assertEquals(ActivityEventWebView.class.getName(), event.getComponent().getClassName());
		assertEquals("http://" + server.host() + "/event.php?id=503", event.getStringExtra("url"));
		// Each of the three clicked ads must log event 2.
		waitFor(() -> adEvents().containsAll(java.util.List.of("501:2", "502:2", "503:2")));

		// Each centring counts once; destroy sends the counts.
		banner.onItemCenter(1);
		banner.onItemCenter(1);
		banner.destroy();
		// Destroy sends a report of all three items: item 1 is ad 502 with et 1 and a count of at
		// least the two centrings.
		waitFor(() -> received("/report_ad_stat.php").stream().anyMatch(r -> r.optJSONArray("items").length() == 3));
		JSONObject shown = received("/report_ad_stat.php").stream().filter(r -> r.optJSONArray("items").length() == 3).findFirst().get();
		assertEquals(502, shown.getJSONArray("items").getJSONObject(1).getLong("id"));
		assertEquals(1, shown.getJSONArray("items").getJSONObject(1).getInt("et"));
		assertTrue(shown.getJSONArray("items").getJSONObject(1).getInt("c") >= 2);
	}

	@Test
	public void theEventPageLoadsAndShowsItsAlerts() throws Exception {
		Intent intent = new Intent(Reader.getInstance(), ActivityEventWebView.class)
				.putExtra("url", "http://" + server.host() + "/event.php?id=503");
		ActivityEventWebView page = Robolectric.buildActivity(ActivityEventWebView.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.eventWebView);
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// A one-element array lets the JsResult callback store whether the alert was confirmed,
		// which a lambda could not do with a plain local.
		boolean[] confirmed = { false };
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// The client returns true to handle the alert itself, showing a dialog; pressing its
		// positive button and settling the looper must confirm the result.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, intent.getStringExtra("url"), "签到成功", result));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("报警", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(confirmed[0]);
	}
}
