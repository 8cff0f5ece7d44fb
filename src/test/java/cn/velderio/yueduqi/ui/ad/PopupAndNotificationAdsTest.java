/*
 * Robolectric tests for the last-page popup ad view and the notification ads. They run against the
 * stub server, which AdServerTest clears before each test. Each test starts the behaviour, then
 * polls with waitFor until the background requests have come back. It then checks what the view
 * shows, which notifications are posted, and which "id:et" events have reached the ad stats
 * endpoint. The popup tests need only a bare host Activity. The notification test goes through the
 * NotificationAds singleton and the shadow of the system NotificationManager.
 */
package cn.velderio.yueduqi.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ad.NotificationAds;
import cn.velderio.yueduqi.model.ad.PageSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupAndNotificationAdsTest extends AdServerTest {

	@Test
	public void thePopupShowsOnceItsPictureIsHereAndInstalls() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LastPageAdView popup = new LastPageAdView(host);
		popup.setAdData(PageSource.kReadLastPage);
		// Waits on both the visibility and the loaded bitmap1, so the text checks below run only
		// once the ad data and its picture are both in.
		waitFor(() -> popup.getVisibility() == View.VISIBLE && popup.bitmap1 != null);
		assertEquals("天气晴", ((TextView) popup.findViewById(R.id.textAppName)).getText().toString());
		assertEquals("800KB", ((TextView) popup.findViewById(R.id.textAppSize)).getText().toString());
		// The event for ad 601 is sent in the background, so adEvents is polled until "601:1"
		// appears instead of being checked once.
		waitFor(() -> adEvents().contains("601:1"));

		((CheckBox) popup.findViewById(R.id.ckNervNotice)).setChecked(true);
		// With ckNervNotice checked, the install tap hides the popup at once. The events that
		// follow arrive later and in no fixed order, so only their presence is checked, through
		// containsAll.
		popup.findViewById(R.id.bnInstallApp).performClick();
		assertEquals(View.GONE, popup.getVisibility());
		waitFor(() -> adEvents().containsAll(java.util.List.of("601:3", "601:5", "601:4")));
	}

	@Test
	public void aPlaceWithoutAPopupShowsNothing() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LastPageAdView popup = new LastPageAdView(host);
		// For kBookInfo the test first waits for the ad request to go out, then settles so the
		// reply is handled; the popup must still be GONE after that.
		popup.setAdData(PageSource.kBookInfo);
		waitFor(() -> !received("/get_ad_info.php").isEmpty());
		settle();
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void notificationAdsPostOneNotificationPerMessage() throws Exception {
		// load sends one get_ad_info request with type 4 and posts one notification per returned
		// message. Here that gives two notifications, ids 701 and 702.
		NotificationAds.load();
		NotificationManager manager = (NotificationManager) Reader.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() == 2);
		assertEquals(4, received("/get_ad_info.php").get(0).getInt("type"));

		Notification book = shadowOf(manager).getNotification(701);
		assertEquals("新书《长安旧事》上架了，快来看看", shadowOf(book).getContentText().toString());
		// The book notification cancels itself when tapped and opens ActivityMain. The event
		// notification below keeps FLAG_AUTO_CANCEL clear and opens its link through ACTION_VIEW.
		assertTrue((book.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent main = shadowOf(book.contentIntent).getSavedIntent();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());

		Notification event = shadowOf(manager).getNotification(702);
		assertEquals(0, event.flags & Notification.FLAG_AUTO_CANCEL);
		Intent link = shadowOf(event.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link is built on the stub server's host, so the expected URL is derived from
		// server.host() rather than written out in full.
		assertEquals("http://" + server.host() + "/event.php?id=503", link.getDataString());
		// Only two notifications are posted, so id 703 must have none.
		assertNull(shadowOf(manager).getNotification(703));
	}
}
