package cn.velderio.yueduqi.ui.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.velderio.yueduqi.ui.ad.AdServerTest;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.bookshelf.BookshelfManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest extends AdServerTest {

	@Test
	public void bookClicksAreSentAsOneCountPerBookAndKeptUntilSent() throws Exception {
		EventReporter reporter = EventReporter.getInstance();
		reporter.addEvent(101);
		reporter.addEvent(102);
		reporter.addEvent(101);

		// The api host is unreachable: the events stay for the next report.
		String host = System.getProperty("online.server");
		System.setProperty("online.server", "127.0.0.1:1");
		reporter.report();
		settle();
		System.setProperty("online.server", host);
		reporter.addEvent(101);
		reporter.report();
		waitFor(() -> received("/report_book_event.php").size() == 1);
		JSONArray events = received("/report_book_event.php").get(0).getJSONArray("evts");
		assertEquals(2, events.length());
		JSONObject first = events.getJSONObject(0);
		assertEquals(101, first.getInt("id"));
		assertEquals(3, first.getInt("c"));
		assertEquals(100, first.getInt("src"));
		assertEquals(1, first.getInt("et"));
		settle();

		// Once sent they are gone: the next report sends nothing.
		reporter.report();
		settle();
		assertEquals(1, received("/report_book_event.php").size());
	}

	@Test
	public void aClickWhileTheReportIsOnItsWayGoesWithTheNextReport() throws Exception {
		EventReporter reporter = EventReporter.getInstance();
		reporter.addEvent(101);
		reporter.report();
		reporter.addEvent(101);
		waitFor(() -> received("/report_book_event.php").size() == 1);
		settle();
		reporter.report();
		waitFor(() -> received("/report_book_event.php").size() == 2);
		JSONArray events = received("/report_book_event.php").get(1).getJSONArray("evts");
		assertEquals(1, events.length());
		assertEquals(101, events.getJSONObject(0).getInt("id"));
		assertEquals(1, events.getJSONObject(0).getInt("c"));
	}

	@Test
	public void theRecommendedFeedSendsTheShelfAndListsOtherBooks() throws Exception {
		Reader.getInstance().getChapterStore().getOrCreateState(101).setName("山河远行");
		assertNotNull(((BookshelfManager) Reader.getInstance().getBookStore()).addBook(101));
		String path = Reader.getInstance().getCacheDir() + "/tuijian_list";
		BidUploader feed = new BidUploader(path);
		boolean[] loaded = { false };
		feed.addListener(new BookListListener() {
			@Override
			public void onLoaded(boolean more, boolean succ) {
				loaded[0] = succ;
			}

			@Override
			public void onReset() {
			}
		});
		feed.refresh();
		waitFor(() -> loaded[0]);
		JSONObject asked = received("/get_tuijian_list.php").get(0);
		assertEquals(101, asked.getJSONArray("bids").getInt(0));
		assertEquals(2, feed.getCount());
		assertEquals(102, feed.getBook(0).getId());
		assertEquals(103, feed.getBook(1).getId());
		// The first page is kept on disk for the next start.
		assertEquals(2, new BidUploader(path).getCount());
	}
}
