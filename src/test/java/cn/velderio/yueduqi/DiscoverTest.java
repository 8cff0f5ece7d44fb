/*
 * These tests drive the discover screens through Robolectric against the stub server that
 * StubServerTest starts: the hot list with its banner, the categories, the ranks, the recommended
 * list, search, the author page, and the feed, catalog and cover caches behind them. Each test
 * builds an activity or model object and uses waitFor to pump the main looper until the background
 * replies arrive. It then checks the adapter rows, the requests recorded by server.received and
 * the intent a click started. Tests that alter static caches or the server seed reset them before
 * they end, so later tests see the seeded state.
 */
package cn.velderio.yueduqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.velderio.util.io.JsonFile;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.book.ImageSource;
import cn.velderio.yueduqi.model.discover.CategoryCatalog;
import cn.velderio.yueduqi.model.discover.CategoryFeed;
import cn.velderio.yueduqi.model.discover.CategoryInfo;
import cn.velderio.yueduqi.model.search.SearchSuggestions;
import cn.velderio.yueduqi.ui.ad.ActivityAppInfo;
import cn.velderio.yueduqi.ui.widget.HorizontalCycleScroll;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The discover tab and the lists it opens, against the stub server's seeded books (three books,
 * two a page).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends StubServerTest {

	/**
	 * Only Book items are collected, so header rows such as the banner and footer rows are left
	 * out of the count. A hot list with a banner and two books gives a two-element list.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Book) {
				names.add(((Book) item).getName());
			}
		}
		return names;
	}

	/**
	 * Both INVISIBLE and GONE count as not shown.
	 */
	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Clicks the row at a list position (header rows count). */
	static void clickRow(ListView list, int position) {
		// A ListView creates its child rows only after measure and layout; without these two calls
		// getChildAt returns null. The exact 480 by 2000 size leaves room for every row these
		// tests click.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Children exist only for visible rows, so the child index is the adapter position minus
		// the first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The position passed on still includes header rows, as the item click listener receives
		// it.
		list.performItemClick(row, position, 0);
	}

	/**
	 * Each call consumes one recorded start, so successive calls return successive intents, and
	 * null once none are left.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void hotListShowsTheHottestBooksAndLoadsTheNextPage() throws Exception {
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		ListView hot = (ListView) rank.findViewById(R.id.listView_rank_first);
		// The seed holds three books and the server returns two a page, so the first page is
		// complete at two.
		waitFor(() -> names(hot).size() == 2);
		assertEquals(List.of("山河远行", "城市之光"), names(hot));
		// The footer row is the parent of the load_more view.
		View footer = (View) hot.findViewById(R.id.load_more).getParent();
		// The footer stays visible while more pages may follow.
		assertTrue(shown(footer));

		hot.findViewById(R.id.load_more).performClick();
		waitFor(() -> names(hot).size() == 3);
		assertEquals("长安旧事", names(hot).get(2));
		// Once the third and last book arrives the footer is hidden.
		assertFalse(shown(footer));
		List<JSONObject> asked = server.received("/query_books.php");
		// The follow-up query's offset equals the number of books already shown, and the hot list
		// sends no cateid.
		assertEquals(2, asked.get(asked.size() - 1).getInt("offset"));
		assertFalse(asked.get(asked.size() - 1).has("cateid"));

		// A book row opens its detail page.
		clickRow(hot, 1);
		Intent info = next(rank);
		assertEquals(ActivityBookInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(101, info.getIntExtra("book_id", 0));
		assertEquals("山河远行", info.getStringExtra("book_name"));
	}

	static void lay(View view) {
		// The height spec 0 is UNSPECIFIED, so the view picks its own height for the fixed 480
		// width.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		view.layout(0, 0, 480, view.getMeasuredHeight());
	}

	static void touch(View view, int action, float x) {
		// The event goes straight to onTouchEvent without dispatch, always at y 10 and with zero
		// times.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/** The seeded banners sit above the hot list: a tap opens the centred one, turns and swipes move them. */
	@Test
	public void theBannerHeaderOpensTheCentredItemAndTurns() throws Exception {
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		ListView hot = (ListView) rank.findViewById(R.id.listView_rank_first);
		// The banner is the adapter's row 0, built here with no recycled view.
		HorizontalCycleScroll banner = (HorizontalCycleScroll) hot.getAdapter().getView(0, null, hot);
		waitFor(() -> shown(banner));
		lay(banner);
		// x 240 is the middle of the 480-wide layout, so the tap lands on the centred item, which
		// opens book 101.
		touch(banner, MotionEvent.ACTION_DOWN, 240);
		touch(banner, MotionEvent.ACTION_UP, 240);
		assertEquals(101, next(rank).getIntExtra("book_id", 0));

		banner.showNext();
		// The banner is laid out again after turning, so the centre now holds the second item,
		// which opens ActivityAppInfo.
		lay(banner);
		touch(banner, MotionEvent.ACTION_DOWN, 240);
		touch(banner, MotionEvent.ACTION_UP, 240);
		assertEquals(ActivityAppInfo.class.getName(), next(rank).getComponent().getClassName());

		// A swipe to the right brings the first banner back to the centre.
		touch(banner, MotionEvent.ACTION_DOWN, 200);
		touch(banner, MotionEvent.ACTION_MOVE, 300);
		touch(banner, MotionEvent.ACTION_UP, 300);
		lay(banner);
		touch(banner, MotionEvent.ACTION_DOWN, 240);
		touch(banner, MotionEvent.ACTION_UP, 240);
		assertEquals(ActivityBookInfo.class.getName(), next(rank).getComponent().getClassName());
	}

	/** The first page is kept on disk with its time and counts as fresh for three hours. */
	@Test
	public void theFirstPageIsCachedForThreeHours() throws Exception {
		String path = Reader.getInstance().getAppCacheDir() + "hot_test";
		// A feed with no file at path yet reports itself expired.
		CategoryFeed feed = new CategoryFeed(-1, 0, path);
		assertTrue(feed.isExpired());
		feed.refresh();
		waitFor(() -> feed.getCount() == 2);
		// Loading the third book does not change the saved copy; the reread below still holds only
		// the two books of the first page.
		feed.loadMore();
		waitFor(() -> feed.getCount() == 3);

		CategoryFeed reread = new CategoryFeed(-1, 0, path);
		assertEquals(2, reread.getCount());
		assertEquals("山河远行", reread.getBook(0).getName());
		assertFalse(reread.isExpired());

		// The file is read and written as GBK, the charset the feed uses for it.
		JSONObject saved = JsonFile.read(new File(path), "GBK");
		// Three hours is 3 × 3600 × 1000 = 10,800,000 ms; one extra second puts cache_t just past
		// the limit.
		saved.put("cache_t", System.currentTimeMillis() - 3 * 3600 * 1000 - 1000);
		JsonFile.write(saved, new File(path), "GBK");
		assertTrue(new CategoryFeed(-1, 0, path).isExpired());
	}

	@Test
	public void categoriesOpenTheirHotNewAndFinishedBooks() throws Exception {
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		((RadioButton) rank.findViewById(R.id.radio_classify)).setChecked(true);
		ListView categories = (ListView) rank.findViewById(R.id.listView_rank_second);
		assertTrue(shown(categories));
		assertEquals(3, categories.getAdapter().getCount());
		// The category list has no header rows, so position 2 becomes category_index 2.
		clickRow(categories, 2);
		Intent intent = next(rank);
		assertEquals(ActivityClassifyBooks.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("category_index", -1));

		// 历史 holds one book, finished.
		Activity classify = Robolectric.buildActivity(ActivityClassifyBooks.class, intent).setup().get();
		ListView books = (ListView) classify.findViewById(R.id.listBooks);
		waitFor(() -> names(books).size() == 1);
		assertEquals(List.of("长安旧事"), names(books));
		((RadioButton) classify.findViewById(R.id.bnFinishedBooks)).setChecked(true);
		// The list already holds one book, so this wait passes even before the finished query
		// returns; the request checks that follow confirm it was sent.
		waitFor(() -> names(books).size() == 1);
		JSONObject asked = server.received("/query_books.php").get(server.received("/query_books.php").size() - 1);
		assertEquals(3, asked.getInt("cateid"));
		assertEquals(2, asked.getInt("type"));

		// 都市's one book is finished too; 玄幻's is not.
		intent.putExtra("category_index", 0);
		Activity xuanhuan = Robolectric.buildActivity(ActivityClassifyBooks.class, intent).setup().get();
		ListView xuanhuanBooks = (ListView) xuanhuan.findViewById(R.id.listBooks);
		waitFor(() -> names(xuanhuanBooks).size() == 1);
		((RadioButton) xuanhuan.findViewById(R.id.bnFinishedBooks)).setChecked(true);
		// The wait for the type 2 request comes first, because the list is not empty before that
		// query returns.
		waitFor(() -> server.received("/query_books.php").get(server.received("/query_books.php").size() - 1).optInt("type") == 2);
		waitFor(() -> names(xuanhuanBooks).isEmpty());
	}

	@Test
	public void aCategoryAddedOnTheServerShowsInTheNextCatalog() throws Exception {
		// As at a fresh start: the catalogs are static and outlive one test's application.
		CategoryCatalog.clearCache();
		ReflectionHelpers.setStaticField(CategoryCatalog.class, "pendingRequest", null);
		// A fourth category and version 2 on the server let the app find a newer catalog than the
		// one it has.
		server.seed.getJSONArray("categories").put(new JSONObject().put("id", 4).put("name", "科幻").put("desc", "星际 未来"));
		server.seed.put("categories_version", 2);
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		// The first start still shows three categories while the update request runs in the
		// background.
		assertEquals(3, ((ListView) rank.findViewById(R.id.listView_rank_second)).getAdapter().getCount());
		waitFor(() -> new File(Reader.getInstance().getAppCacheDir() + "categorys.dat").exists());
		List<JSONObject> asked = server.received("/update_categorys.php");
		// The update request carries ver 1, the version the app held.
		assertEquals(1, asked.get(asked.size() - 1).getInt("ver"));

		// The next start reads the saved catalog.
		CategoryCatalog.clearCache();
		// Clearing Reader's discoverSource as well makes the next activity read the catalog from
		// the saved file.
		ReflectionHelpers.setField(Reader.getInstance(), "discoverSource", null);
		rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		ListView categories = (ListView) rank.findViewById(R.id.listView_rank_second);
		assertEquals(4, categories.getAdapter().getCount());
		assertEquals("科幻", ((CategoryInfo) categories.getAdapter().getItem(3)).getName());
		// The seed and static cache are reset so later tests see three categories again.
		server.seed.getJSONArray("categories").remove(3);
		server.seed.put("categories_version", 1);
		CategoryCatalog.clearCache();
	}

	@Test
	public void anUnreadableSavedCatalogGivesWayToTheBundledOne() throws Exception {
		CategoryCatalog.clearCache();
		ReflectionHelpers.setStaticField(CategoryCatalog.class, "pendingRequest", null);
		// A saved copy cut short, as when the app is stopped while writing it.
		File saved = new File(Reader.getInstance().getAppCacheDir() + "categorys.dat");
		saved.getParentFile().mkdirs();
		// The bytes stop inside the first category, so the file cannot be parsed as JSON.
		Files.write(saved.toPath(), "{\"ver\":2,\"categorys\":[{\"id\":1,".getBytes("GBK"));
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		// The three bundled categories are shown, and the unreadable file is deleted.
		assertEquals(3, ((ListView) rank.findViewById(R.id.listView_rank_second)).getAdapter().getCount());
		assertFalse(saved.exists());
		CategoryCatalog.clearCache();
	}

	@Test
	public void ranksOpenTheBooksOfTheRankNamedInTheCatalog() throws Exception {
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		((RadioButton) rank.findViewById(R.id.radio_rank_list)).setChecked(true);
		ListView ranks = (ListView) rank.findViewById(R.id.listView_rank_third);
		assertEquals(3, ranks.getAdapter().getCount());
		// Position 1 is passed as rank_list_index 1.
		clickRow(ranks, 1);
		Intent intent = next(rank);
		assertEquals(ActivityRankBooks.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("rank_list_index", -1));

		Activity books = Robolectric.buildActivity(ActivityRankBooks.class, intent).setup().get();
		ListView list = (ListView) books.findViewById(R.id.listBooks);
		waitFor(() -> names(list).size() == 2);
		// 新书榜: the latest updated first.
		assertEquals(List.of("山河远行", "城市之光"), names(list));
		// The rank's books come from one request, and the reply is stored in the app cache as
		// rank_new.
		assertEquals(1, server.received("/rank_new.php").size());
		assertTrue(new File(Reader.getInstance().getAppCacheDir() + "rank_new").exists());
	}

	@Test
	public void recommendedListReportsTheClickAndOpensTheBook() throws Exception {
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		((RadioButton) rank.findViewById(R.id.radio_recommand_list)).setChecked(true);
		ListView list = (ListView) rank.findViewById(R.id.listView_rank_fourth);
		assertTrue(shown(list));
		waitFor(() -> names(list).size() == 3);
		// The recommended list has no header row, so position 0 is its first book.
		clickRow(list, 0);
		Intent info = next(rank);
		assertEquals(ActivityBookInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(((Book) list.getAdapter().getItem(0)).getId(), info.getIntExtra("book_id", 0));

		rank.findViewById(R.id.bn_search).performClick();
		assertEquals(ActivityBookSearcher.class.getName(), next(rank).getComponent().getClassName());
	}

	@Test
	public void recommendedListOffersARetryWhenItsFirstLoadFails() throws Exception {
		ActivityBookRank rank = Robolectric.buildActivity(ActivityBookRank.class).setup().get();
		// The hot list is allowed to finish loading first, so cutting the network below affects
		// only the recommended list.
		waitFor(() -> names((ListView) rank.findViewById(R.id.listView_rank_first)).size() == 2);
		ConnectivityManager cm = (ConnectivityManager) rank.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).clearAllNetworks();
		// With no active network the recommended list's first load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		((RadioButton) rank.findViewById(R.id.radio_recommand_list)).setChecked(true);
		ListView list = (ListView) rank.findViewById(R.id.listView_rank_fourth);
		// The footer can be found by findViewById only after the list is laid out.
		lay(list);
		View retry = list.findViewById(R.id.load_more);
		assertTrue(shown((View) retry.getParent()));
		assertEquals("重试", ((TextView) retry.findViewById(R.id.pull_refresh_header_textView)).getText().toString());

		// The retry succeeds only because the network is back.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.performClick();
		waitFor(() -> names(list).size() == 3);
	}

	@Test
	public void searchListsHotKeysThenPromptsThenResultsAndSaysWhenNothingIsFound() throws Exception {
		Activity searcher = Robolectric.buildActivity(ActivityBookSearcher.class).setup().get();
		ListView keys = (ListView) searcher.findViewById(R.id.listSearchKeys);
		ListView results = (ListView) searcher.findViewById(R.id.listSearchResult);
		TextView edit = (TextView) searcher.findViewById(R.id.editSearchKey);
		// Before anything is typed, the key list shows the three hot keys.
		waitFor(() -> keys.getAdapter().getCount() == 3);
		assertEquals("山河远行", keys.getAdapter().getItem(0));

		edit.setText("林");
		// Typing 林 replaces the hot keys with the server's prompts, which hold only 林秋.
		waitFor(() -> "林秋".equals(keys.getAdapter().getItem(0)));
		assertEquals(1, keys.getAdapter().getCount());

		// Tapping the prompt searches for it: two books, both on the first page.
		clickRow(keys, 0);
		waitFor(() -> shown(results));
		assertEquals(List.of("山河远行", "长安旧事"), names(results));
		assertFalse(shown(keys));
		assertEquals("共找到2本相关小说", ((TextView) searcher.findViewById(R.id.textSearchResultCount)).getText().toString());
		// Both results fit on the first page, so the load-more footer stays hidden.
		assertFalse(shown((View) results.findViewById(R.id.load_more).getParent()));

		// "无" matches nothing.
		edit.setText("无");
		searcher.findViewById(R.id.bnSearch).performClick();
		// A search with no matches shows notFoundBook and hides the result list.
		waitFor(() -> shown(searcher.findViewById(R.id.notFoundBook)));
		assertFalse(shown(results));

		// The search counts as a hot key from now on; an empty field lists the hot keys again.
		searcher.findViewById(R.id.bnClearEdit).performClick();
		assertTrue(shown(keys));
		// A new SearchSuggestions loads its keywords asynchronously, so the list is empty until
		// the wait ends.
		List hotKeys = new SearchSuggestions().getKeywords();
		waitFor(() -> !hotKeys.isEmpty());
		// The keys searched in this test, 林秋 and then 无, come before the three seeded hot keys.
		assertEquals(List.of("林秋", "无", "山河远行", "城市之光", "长安旧事"), hotKeys);
	}

	@Test
	public void aSearchTheServerRefusesKeepsTheResultsShown() throws Exception {
		Activity searcher = Robolectric.buildActivity(ActivityBookSearcher.class).setup().get();
		ListView results = (ListView) searcher.findViewById(R.id.listSearchResult);
		((TextView) searcher.findViewById(R.id.editSearchKey)).setText("林");
		searcher.findViewById(R.id.bnSearch).performClick();
		waitFor(() -> shown(results));

		// refuse returns the real endpoint so that finally can put it back even if the wait times
		// out.
		var search = refuse("/search_books.php");
		try {
			searcher.findViewById(R.id.bnSearch).performClick();
			// A refused search shows this toast.
			waitFor(() -> "搜索失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			restore("/search_books.php", search);
		}
		// The earlier results stay listed, and the not-found view stays hidden.
		assertEquals(List.of("山河远行", "长安旧事"), names(results));
		assertFalse(shown(searcher.findViewById(R.id.notFoundBook)));
	}

	@Test
	public void authorPageListsTheAuthorsBooksAndKeepsThemForTheSameAuthor() throws Exception {
		ActivityAuthorInfo.start(Reader.getInstance(), "林秋");
		// start was given the application, so its intent is recorded on the application's shadow.
		Intent intent = shadowOf(Reader.getInstance()).getNextStartedActivity();
		Activity author = Robolectric.buildActivity(ActivityAuthorInfo.class, intent).setup().get();
		ListView books = (ListView) author.findViewById(R.id.listBooks);
		waitFor(() -> names(books).size() == 2);
		assertEquals("林秋的作品", ((TextView) author.findViewById(R.id.textAuthorInfoHeader)).getText().toString());
		assertEquals("林秋", server.received("/query_author_books.php").get(0).getString("author"));

		// A second page for the same author is built from the same intent.
		Robolectric.buildActivity(ActivityAuthorInfo.class, intent).setup();
		// The request count stays at one, so the second page reused the books it already had.
		assertEquals(1, server.received("/query_author_books.php").size());
	}

	@Test
	public void coversAreDownloadedIntoTheCacheAndPlaceholdersNeedNone() throws Exception {
		// A cover that is not cached comes back at first with no bitmap and starts a download.
		ImageSource cover = Reader.getInstance().getImageCache().getImageOrPlaceholder(102, 1);
		assertNull(cover.getBitmap());
		waitFor(() -> cover.getBitmap() != null);
		// The downloaded cover is saved as 102.jpg in the app cache dir.
		assertTrue(new File(Reader.getInstance().getAppCacheDir() + "102.jpg").exists());

		int asked = server.received("/cover.php").size();
		// The call for 103 with 0 returns a bitmap at once and sends no cover request, as the
		// unchanged count shows.
		assertNotNull(Reader.getInstance().getImageCache().getImageOrPlaceholder(103, 0).getBitmap());
		assertEquals(asked, server.received("/cover.php").size());
	}
}
