package cn.velderio.yueduqi.ui.ad;

import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.ad.AdReporter;
import cn.velderio.yueduqi.model.ad.DownloadManager;
import cn.velderio.yueduqi.model.ad.NotificationAds;
import cn.velderio.yueduqi.ui.stat.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the ad area's tests: each test sees only the requests made during it, and starts with
 * the ad singletons fresh (an app process would not outlive its request pools, a test's does).
 */
public abstract class AdServerTest extends StubServerTest {

	@Before
	public void forgetRequests() throws InterruptedException {
		settle();
		synchronized (server) {
			server.received.clear();
		}
		ReflectionHelpers.setStaticField(AdReporter.class, "instance", null);
		ReflectionHelpers.setStaticField(EventReporter.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "executor", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "tasks", null);
		Object notificationAds = ReflectionHelpers.getStaticField(NotificationAds.class, "instance");
		ReflectionHelpers.setField(notificationAds, "pendingRequest", null);
	}

	/** A copy of the requests the stub server has received on a path. */
	public static List<JSONObject> received(String path) {
		synchronized (server) {
			return new ArrayList<JSONObject>(server.received(path));
		}
	}

	/** Lets the background requests in flight finish. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** The "id:et" events the ad stats endpoint has received. */
	public static List<String> adEvents() {
		List<String> events = new ArrayList<String>();
		for (JSONObject req : received("/report_ad_stat.php")) {
			JSONArray items = req.optJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				events.add(items.optJSONObject(i).optLong("id") + ":" + items.optJSONObject(i).optInt("et"));
			}
		}
		return events;
	}
}
