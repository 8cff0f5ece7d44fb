/*
 * Exercises the ad app list screen against the ad stub server: the app list, the joke and news
 * tabs with paging and a footer that promotes an app, the news web page, and online switches that
 * hide the tabs. Assertions read the requests the server received and the ad events it logged, as
 * strings such as "12:2" holding an ad id and an event number. Loads, image downloads and reports
 * finish asynchronously, so each check waits on its condition. switches rewrites the stored online
 * config, so it has to run before the screen is built.
 */
package cn.velderio.yueduqi.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityAdAppListTest extends AdServerTest {

	/**
	 * The cast shows these lists wrap their adapter in a HeaderViewListAdapter; counting the
	 * wrapped adapter counts data rows only, leaving out the footer.
	 */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void listsTheSeededAppsReportsThemShownAndOpensAnAppsPage() throws Exception {
		ActivityAdAppList screen = Robolectric.buildActivity(ActivityAdAppList.class).setup().get();
		ListView apps = (ListView) screen.findViewById(R.id.adList);
		waitFor(() -> apps.getAdapter().getCount() == 3);
		// The first ad request the screen sends asks for type 2 and place 4.
		JSONObject asked = received("/get_ad_info.php").get(0);
		assertEquals(2, asked.getInt("type"));
		assertEquals(4, asked.getInt("place"));

		// Passing a null convert view builds row 1 afresh, with no need for the list to be laid
		// out.
		View row = apps.getAdapter().getView(1, null, apps);
		assertEquals("天气晴", ((TextView) row.findViewById(R.id.textAppName)).getText().toString());
		assertEquals("800KB", ((TextView) row.findViewById(R.id.textStorage)).getText().toString());
		// Each of the three apps must be reported shown, and app 12's logo cached under the file
		// name "12_logo12.png".
		waitFor(() -> adEvents().containsAll(List.of("11:1", "12:1", "13:1")));
		waitFor(() -> Reader.getInstance().getCachePath() != null
				&& new java.io.File(Reader.getInstance().getCachePath() + "12_logo12.png").exists());

		// Clicking the row view opens the app page with the ad id as a long extra and reports
		// event 2 for it.
		row.performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityAppInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(12L, detail.getLongExtra("ad id", 0));
		waitFor(() -> adEvents().contains("12:2"));
	}

	@Test
	public void theJokeTabPagesJokesAndPromotesItsApp() throws Exception {
		ActivityAdAppList screen = Robolectric.buildActivity(ActivityAdAppList.class).setup().get();
		screen.findViewById(R.id.jokeListButton).performClick();
		ListView jokes = (ListView) screen.findViewById(R.id.jokeList);
		assertEquals(View.VISIBLE, jokes.getVisibility());
		waitFor(() -> rows(jokes) == 2);
		// Picks out the joke request by its type 6; the first page asks category 1 from offset 0.
		JSONObject asked = received("/get_ad_info.php").stream().filter(r -> r.optInt("type") == 6).findFirst().get();
		assertEquals(1, asked.getInt("category"));
		assertEquals(0, asked.getInt("offset"));

		View row = jokes.getAdapter().getView(1, null, jokes);
		assertTrue(((TextView) row.findViewById(R.id.jokeContent)).getText().toString().startsWith("老师问"));
		assertEquals("评论12", ((TextView) row.findViewById(R.id.commentCount)).getText().toString());
		// The last position of the full adapter is the footer, which must be visible and promote
		// the app.
		View foot = jokes.getAdapter().getView(jokes.getAdapter().getCount() - 1, null, jokes).findViewById(R.id.footView);
		assertEquals(View.VISIBLE, foot.getVisibility());
		assertEquals("安装内涵段子客户端看更多搞笑段子", ((TextView) foot.findViewById(R.id.message)).getText().toString());
		waitFor(() -> adEvents().contains("11113:1"));
		// Its install downloads the app from the apps host.
		foot.performClick();
		waitFor(() -> adEvents().contains("11113:4"));
		assertEquals(1, received("/app/reader.apk").size());

		// More: the next page starts after the two held; the seed has no more.
		screen.onLoadMore();
		// Two jokes are held, so the next page must be asked from offset 2.
		waitFor(() -> received("/get_ad_info.php").stream().anyMatch(r -> r.optInt("type") == 6 && r.optInt("offset") == 2));
	}

	@Test
	public void aJokePageArrivingAfterASwitchToNewsFillsTheJokeTab() throws Exception {
		ActivityAdAppList screen = Robolectric.buildActivity(ActivityAdAppList.class).setup().get();
		screen.findViewById(R.id.jokeListButton).performClick();
		// Switching to news right after the joke tab opens still lets the joke reply, arriving
		// later, fill the joke list's footer.
		screen.findViewById(R.id.newListButton).performClick();
		waitFor(() -> adEvents().contains("11113:1") && adEvents().contains("11112:1"));
		ListView jokes = (ListView) screen.findViewById(R.id.jokeList);
		View foot = jokes.getAdapter().getView(jokes.getAdapter().getCount() - 1, null, jokes).findViewById(R.id.footView);
		assertEquals("安装内涵段子客户端看更多搞笑段子", ((TextView) foot.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void theNewsTabOpensANewsPage() throws Exception {
		ActivityAdAppList screen = Robolectric.buildActivity(ActivityAdAppList.class).setup().get();
		screen.findViewById(R.id.newListButton).performClick();
		ListView news = (ListView) screen.findViewById(R.id.newsList);
		waitFor(() -> rows(news) == 2);
		View row = news.getAdapter().getView(1, null, news);
		assertEquals("城市图书馆延长开放时间", ((TextView) row.findViewById(R.id.jokeContent)).getText().toString());

		news.performItemClick(row, 1, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityRecreationWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("热点", page.getStringExtra("title"));
		// The page url is built from the server host and the news item's id.
		assertEquals("http://" + server.host() + "/news.php?id=901", page.getStringExtra("url"));
		waitFor(() -> adEvents().contains("11112:2"));

		// The web screen is built from the same intent, and its progress is driven by calling the
		// chrome client directly: 40 sets the bar, and 100 hides it.
		ActivityRecreationWebView web = Robolectric.buildActivity(ActivityRecreationWebView.class, page).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.eventWebView);
		assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		assertEquals("热点", ((TextView) web.findViewById(R.id.textTitle)).getText().toString());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(40, web.progressBar.getProgress());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
	}

	/** Stores an online config as a fetched one would be and lets the app read it anew. */
	static void switches(String cfg) {
		// The config is stored as {"cv":1,"cfg":...} under "data"; commit writes synchronously, so
		// the next read sees it.
		Reader.getInstance().getSharedPreferences("online.conf", 0).edit()
				.putString("data", "{\"cv\":1,\"cfg\":" + cfg + "}").commit();
		// Clears Reader's private onlineConfig field through reflection so that the next read
		// parses the stored data again and not a cached copy.
		org.robolectric.util.ReflectionHelpers.setField(Reader.getInstance(), "onlineConfig", null);
	}

	@Test
	public void theOnlineSwitchesHideTheTabsAndBackAloneCloses() throws Exception {
		// With news off and jokes on, only the news button is hidden, and back closes the screen
		// at once.
		switches("{\"show_news\":0,\"show_cross_talk\":1}");
		ActivityAdAppList screen = Robolectric.buildActivity(ActivityAdAppList.class).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.newListButton).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.jokeListButton).getVisibility());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// With both switches off, the whole button group is hidden.
		switches("{\"show_news\":0,\"show_cross_talk\":0}");
		screen = Robolectric.buildActivity(ActivityAdAppList.class).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.buttonGrouop).getVisibility());
	}
}
