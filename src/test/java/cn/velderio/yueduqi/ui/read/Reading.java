package cn.velderio.yueduqi.ui.read;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps the reading tests share: open a seeded book, read the page shown, tap, and the text a
 * chapter file holds.
 */
class Reading extends StubServerTest {
	static final String PREFIX = "（该网页已经技术转码）\n";

	static Intent intentFor(int bookId) {
		Intent intent = new Intent(Reader.getInstance(), ActivityRead.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("book_type", ReadMode.kOnlineBook.ordinal());
		return intent;
	}

	static ActivityController<ActivityRead> open(Intent intent) throws Exception {
		ActivityController<ActivityRead> controller = Robolectric.buildActivity(ActivityRead.class, intent).setup();
		ActivityRead activity = controller.get();
		StubServerTest.waitFor(() -> activity.contentMgr.currentPageView.getContent().lines.size() > 1
				&& activity.contentMgr.currentPageView.getVisibility() == View.VISIBLE);
		return controller;
	}

	static ActivityRead open(int bookId) throws Exception {
		return open(intentFor(bookId)).get();
	}

	static String pageText(ActivityRead activity) {
		TextPage page = activity.contentMgr.currentPageView.getContent();
		return new String(page.text, page.lines.firstElement().start, page.getTextLength());
	}

	/** Taps the page at a fraction of its width, through the activity's touch dispatch. */
	static void tap(ActivityRead activity, float fx) {
		View page = activity.contentMgr;
		int[] at = new int[2];
		page.getLocationInWindow(at);
		float x = at[0] + page.getWidth() * fx;
		float y = at[1] + page.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Opens the main menu and clicks one of its items (or a panel's view). */
	static void menu(ActivityRead activity, int id) {
		activity.showMenu();
		activity.findViewById(id).performClick();
	}

	static String text(ActivityRead activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static JSONObject seededBook(int bookId) throws Exception {
		JSONArray books = server.seed.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getInt("id") == bookId) {
				return books.getJSONObject(i);
			}
		}
		return null;
	}

	/** The text the reader shows for a chapter: the prefix, the title line and the text. */
	static String chapterText(int bookId, int index) throws Exception {
		JSONObject chapter = seededBook(bookId).getJSONArray("chapters").getJSONObject(index);
		return PREFIX + chapter.getString("title") + "\n" + chapter.getString("text");
	}
}
