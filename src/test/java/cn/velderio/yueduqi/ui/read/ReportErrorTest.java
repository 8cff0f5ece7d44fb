/*
 * Tests the chapter error report screens against the stub server. Each test builds
 * ActivityReportError with Robolectric, either from the intent the reading menu starts or from a
 * hand-made intent. It then clicks a fault choice and submit, and checks the latest toast and the
 * last JSON body the stub received at /report_chapter_error.php. A submit without a choice, or
 * without text on the other-problem screen, shows a toast and sends nothing. The other-problem
 * path runs a second activity started for result, and the test hands that result back to the
 * report screen by hand.
 */
package cn.velderio.yueduqi.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.velderio.yueduqi.ActivityReadErrorOtherProblem;
import cn.velderio.yueduqi.ActivityReportError;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportErrorTest extends StubServerTest {
	/**
	 * Returns the body of the most recent report the stub received; it throws if none has arrived
	 * yet, so callers first wait for the screen to finish or for a toast.
	 */
	static JSONObject lastReport() {
		return server.received("/report_chapter_error.php").get(server.received("/report_chapter_error.php").size() - 1);
	}

	/** The menu opens the report for the chapter being read; a chosen fault is sent. */
	@Test
	public void aChosenFaultIsReportedForTheChapterRead() throws Exception {
		// Reading.open waits until the page shows more than one line, so the menu acts on a loaded
		// chapter rather than an empty page.
		ActivityRead reading = Reading.open(101);
		Reading.menu(reading, R.id.readError);
		// The menu click does not start the report screen in Robolectric; it only records the
		// intent, which this pops so the test can build the screen itself.
		Intent intent = shadowOf(reading).getNextStartedActivity();
		assertEquals(10101, intent.getIntExtra(ActivityReportError.EXTRA_CHAPTER_ID, 0));
		ActivityReportError report = Robolectric.buildActivity(ActivityReportError.class, intent).setup().get();

		// The count taken before the empty submit lets the next asserts prove that no request left
		// the app.
		int sent = server.received("/report_chapter_error.php").size();
		report.findViewById(R.id.submitButton).performClick();
		assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.received("/report_chapter_error.php").size());

		// Two choices in a row: the second replaces the first, so only one selected marker stays
		// visible and the type sent is the one for the second choice, 5.
		report.findViewById(R.id.cuobiezi).performClick();
		report.findViewById(R.id.luanma).performClick();
		assertEquals(View.INVISIBLE, report.findViewById(R.id.errorSelected_cuobiezi).getVisibility());
		assertEquals(View.VISIBLE, report.findViewById(R.id.errorSelected_luanma).getVisibility());
		report.findViewById(R.id.submitButton).performClick();
		// The send is asynchronous; the screen finishes only after the stub accepts it, so waiting
		// on isFinishing also waits for the request.
		waitFor(report::isFinishing);
		assertEquals(5, lastReport().getInt("type"));
		assertEquals(101, lastReport().getInt("id"));
		assertEquals(10101, lastReport().getInt("cid"));
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	/** Another problem is described on its own screen; once sent, both screens close. */
	@Test
	public void anotherProblemIsDescribedInText() throws Exception {
		// No reading screen is involved here; the intent carries the book, chapter and path extras
		// the screen reads.
		Intent intent = new Intent().putExtra(ActivityReportError.EXTRA_BOOK_ID, 102)
				.putExtra(ActivityReportError.EXTRA_CHAPTER_ID, 10202).putExtra(ActivityReportError.EXTRA_PATH, "城市之光");
		ActivityReportError report = Robolectric.buildActivity(ActivityReportError.class, intent).setup().get();
		report.findViewById(R.id.otherproblem).performClick();
		// getNextStartedActivityForResult gives the intent the report screen built for the
		// other-problem screen, with the ids it must forward.
		Intent other = shadowOf(report).getNextStartedActivityForResult().intent;
		ActivityReadErrorOtherProblem problem = Robolectric.buildActivity(ActivityReadErrorOtherProblem.class, other).setup().get();

		problem.findViewById(R.id.submitbutton).performClick();
		assertEquals("请描述您遇到的问题", ShadowToast.getTextOfLatestToast());
		((EditText) problem.findViewById(R.id.editTextText)).setText("第二段重复了两次");
		problem.findViewById(R.id.submitbutton).performClick();
		waitFor(problem::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(problem).getResultCode());
		assertEquals(0, lastReport().getInt("type"));
		assertEquals("第二段重复了两次", lastReport().getString("content"));
		assertEquals(10202, lastReport().getInt("cid"));

		// Robolectric does not deliver results between activities, so receiveResult hands
		// RESULT_OK to the report screen, which then finishes as well.
		shadowOf(report).receiveResult(other, Activity.RESULT_OK, null);
		assertTrue(report.isFinishing());
	}

	/** A report the server refuses keeps the screen open with the server's message. */
	@Test
	public void aRefusedReportStaysOpen() throws Exception {
		// Book 999 is one the stub refuses, and the toast then shows the message from the server's
		// reply.
		Intent intent = new Intent().putExtra(ActivityReportError.EXTRA_BOOK_ID, 999)
				.putExtra(ActivityReportError.EXTRA_CHAPTER_ID, 1);
		ActivityReportError report = Robolectric.buildActivity(ActivityReportError.class, intent).setup().get();
		report.findViewById(R.id.zhangjie).performClick();
		report.findViewById(R.id.submitButton).performClick();
		// The refusal arrives asynchronously, so the test polls for the toast before checking that
		// the screen stayed open.
		waitFor(() -> "章节不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(report.isFinishing());
	}
}
