/*
 * Robolectric tests of the reader's menu panels on seeded book 101: font size, brightness and
 * day/night, page and custom colours, chapter and seek progress, auto-read, rotation with the
 * settings screen, and the transcoding notice. Each test drives a panel's buttons or touches. It
 * then checks both the reader's views and the value stored in the read.conf preferences, so the
 * settings are seen to be applied and kept.
 */
package cn.velderio.yueduqi.ui.read;

import static cn.velderio.yueduqi.ui.read.Reading.chapterText;
import static cn.velderio.yueduqi.ui.read.Reading.menu;
import static cn.velderio.yueduqi.ui.read.Reading.open;
import static cn.velderio.yueduqi.ui.read.Reading.pageText;
import static cn.velderio.yueduqi.ui.read.Reading.tap;
import static cn.velderio.yueduqi.ui.read.Reading.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.velderio.yueduqi.ActivityBookInfo;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadPanelsTest extends StubServerTest {
	/**
	 * Mode 0 is MODE_PRIVATE. The keys the tests read (fs, db, idlm, bg, cbgcolor, ars, tpm, ...)
	 * are the stored reader settings.
	 */
	static SharedPreferences conf() {
		return Reader.getInstance().getSharedPreferences("read.conf", 0);
	}

	static int background(View view) {
		// Assumes the background is a ColorDrawable; any other drawable would throw
		// ClassCastException here.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void theFontPanelResizesTheTextAndKeepsTheSize() throws Exception {
		ActivityRead activity = open(101);
		int size = Integer.parseInt(text(activity, R.id.textFont));
		int chars = pageText(activity).length();
		menu(activity, R.id.menu_font);
		assertEquals(View.VISIBLE, activity.findViewById(R.id._font_set).getVisibility());
		// Two clicks raise the size by 4, for example 20 to 24, which is both shown and stored as
		// fs.
		activity.findViewById(R.id.bnFontAdd).performClick();
		activity.findViewById(R.id.bnFontAdd).performClick();
		assertEquals(String.valueOf(size + 4), text(activity, R.id.textFont));
		assertEquals(size + 4, conf().getInt("fs", 0));
		// Larger text fits fewer chars on the page, yet the page still starts at the chapter's
		// start.
		assertTrue(pageText(activity).length() < chars);
		assertTrue(chapterText(101, 0).startsWith(pageText(activity)));
	}

	@Test
	public void brightnessAndDayNightFollowThePanel() throws Exception {
		ActivityRead activity = open(101);
		menu(activity, R.id.day_night_switch_or_luminance_set);
		activity.findViewById(R.id.bnAddLuminance).performClick();
		// Brightness comes from the db level as (level × 0.9 + 10) / 100. After one click the
		// level is 11, giving (9.9 + 10) / 100 = 0.199.
		assertEquals((11 * .9f + 10) / 100, activity.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(11, conf().getInt("db", 0));
		activity.findViewById(R.id.bn_system_luminance).performClick();
		// -1 lets the window follow the system brightness, and the stored level drops to 0.
		assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(0, conf().getInt("db", -1));

		// While idlm is true the page is in day mode. This click turns it to night, with the night
		// background, a grey nav text and the button now offering day mode.
		activity.findViewById(R.id.textMenuDayNight).performClick();
		assertFalse(conf().getBoolean("idlm", true));
		assertEquals(ViewBookContentMgr.NIGHT_BG_COLOR, background(activity.contentMgr));
		assertEquals(0xff444444, ((android.widget.TextView) activity.findViewById(R.id._nav_text)).getCurrentTextColor());
		assertEquals("日间模式", text(activity, R.id.textMenuDayNight));
		activity.findViewById(R.id.textMenuDayNight).performClick();
		assertTrue(conf().getBoolean("idlm", false));
		// Back in day mode the page takes the custom background colour from the reader settings.
		assertEquals(Reader.getAppApi().getReaderSettings().getCustomBgColor(), background(activity.contentMgr));
	}

	/**
	 * Only an ACTION_DOWN is sent, at fractions of the view's size. Pending main-thread work runs
	 * first, so the view is laid out as it would be on screen.
	 */
	static void touch(View view, float fx, float fy) {
		long now = SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				view.getWidth() * fx, view.getHeight() * fy, 0));
	}

	/** A preset page colour, then the custom one from the colour picker, which back saves. */
	@Test
	public void backgroundsAndCustomColoursApplyAndAreKept() throws Exception {
		ActivityRead activity = open(101);
		menu(activity, R.id.menu_read_bg);
		// Preset 3 is stored as bg = 3 and painted as BG_COLORS[3], with a light nav text colour.
		activity.findViewById(R.id.bnReadBg3).performClick();
		assertEquals(3, conf().getInt("bg", 0));
		assertEquals(ViewBookContentMgr.BG_COLORS[3], background(activity.contentMgr));
		assertEquals(0xffeff3f7, ((android.widget.TextView) activity.findViewById(R.id._nav_text)).getCurrentTextColor());

		// Button 7 opens the colour picker instead of choosing a preset.
		activity.findViewById(R.id.bnReadBg7).performClick();
		ViewGroup picker = activity.colorPicker;
		assertEquals(View.VISIBLE, picker.getVisibility());
		touch(picker.getChildAt(1), 0.5f, 0.2f);
		// The expected colour has hue 288°, saturation 0.5 and value 0.8. Both expected colours
		// here fit x giving saturation and 1 − y giving value: (0.5, 0.2) gives 0.5 and 0.8, and
		// (1, 1) gives 1 and 0.
		int page = Color.HSVToColor(new float[] { 0.8f * 360, 0.5f, 0.8f });
		assertEquals(page, conf().getInt("cbgcolor", 0));
		assertEquals(page, background(activity.contentMgr));
		((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
		// A touch halfway along child 2 gives the hue 180° seen in the expected text colour.
		touch(picker.getChildAt(2), 0.5f, 0.5f);
		touch(picker.getChildAt(1), 1f, 1f);
		assertEquals(Color.HSVToColor(new float[] { 180, 1, 0 }), conf().getInt("ctextcolor", 0));

		// Back closes the picker and stores both bars' positions, 0.5 for each, as touched above.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, picker.getVisibility());
		assertEquals(0.5f, conf().getFloat("cus bg bt x", 0), 0.001);
		assertEquals(0.5f, conf().getFloat("cus tc bar bt x", 0), 0.001);
	}

	@Test
	public void theProgressPanelJumpsInAndBetweenChapters() throws Exception {
		ActivityRead activity = open(101);
		menu(activity, R.id.menu_progress);
		// The next-chapter button jumps to the start of chapter two and names it in the panel.
		activity.findViewById(R.id.nextChapterBn).performClick();
		assertTrue(chapterText(101, 1).startsWith(pageText(activity)));
		assertEquals("第二章 渡口", text(activity, R.id.currentChapter));

		SeekBar seek = (SeekBar) activity.findViewById(R.id.seekBarProgress);
		// The panel view itself is the seek listener. The jump is made on stop-tracking, which is
		// called by hand since no drag takes place.
		seek.setProgress(5000);
		((SeekBar.OnSeekBarChangeListener) activity.findViewById(R.id._progress_set)).onStopTrackingTouch(seek);
		String chapter = chapterText(101, 1);
		// Progress 5000 puts the page at the chapter's middle char: for a 900-char chapter, the
		// page starts at char 450.
		assertTrue(chapter.substring(chapter.length() / 2).startsWith(pageText(activity)));
	}

	/** At top speed a page scrolls by in under five seconds; a tap pauses, the panel stops it. */
	@Test
	public void autoReadScrollsToTheNextPage() throws Exception {
		ActivityRead activity = open(101);
		String first = pageText(activity);
		menu(activity, R.id.auto_read);
		assertTrue(activity.contentMgr.isAutoReading());
		activity.showPageMenu();
		// Twelve plus clicks end at speed 20, which is both shown and stored as ars.
		for (int i = 0; i < 12; i++) {
			activity.findViewById(R.id._page_plus_bn).performClick();
		}
		assertEquals(20, conf().getInt("ars", 0));
		assertEquals("20", text(activity, R.id._page_number_text));
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Six seconds of main-looper time run the scroll's delayed posts. By then the page shown
		// must be the one right after the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(chapterText(101, 0).startsWith(first + pageText(activity)));

		// A centre tap during auto-read shows the auto-read panel, whose stop button ends it.
		tap(activity, 0.5f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id._auto_set).getVisibility());
		activity.findViewById(R.id.btnAutoReadStop).performClick();
		assertFalse(activity.contentMgr.isAutoReading());
	}

	@Test
	public void rotateAndTheSettingsScreen() throws Exception {
		ActivityRead activity = open(101);
		// Rotation asks for landscape, stores ivs false, and the menu item now offers portrait.
		menu(activity, R.id.menu_rotate_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertFalse(conf().getBoolean("ivs", true));
		assertEquals("竖屏", text(activity, R.id.menu_rotate_screen));

		menu(activity, R.id.menu_read_setting);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The settings screen is built from the intent the reader asked for. The reader stays
		// alive, so changes there must reach it.
		ActivityReadSetting setting = Robolectric.buildActivity(ActivityReadSetting.class, started).setup().get();
		setting.findViewById(R.id._toggle_mode).performClick();
		// The mode toggle stores tpm 1, the cover mode tried at the end of this test.
		assertEquals(1, conf().getInt("tpm", 0));
		setting.findViewById(R.id._toggle_switch).performClick();
		assertFalse(conf().getBoolean("fsn", true));
		// Turning fullscreen off clears FLAG_FULLSCREEN on the reader's window, not just the
		// stored fsn value.
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setting.findViewById(R.id.bnNavbarLeft).performClick();
		assertTrue(setting.isFinishing());

		// cover mode turns pages as well
		String first = pageText(activity);
		tap(activity, 0.9f);
		assertTrue(chapterText(101, 0).startsWith(first + pageText(activity)));
	}

	/** The transcoding notice opens the chapter's source page or the book's detail page. */
	@Test
	public void theTranscodingNoticeLeadsToTheSourceOrTheCover() throws Exception {
		ActivityRead activity = open(101);
		menu(activity, R.id.bnInfoTranscoding);
		assertEquals(View.VISIBLE, activity.findViewById(R.id._epub_dialog).getVisibility());
		activity.findViewById(R.id.btnPositive).performClick();
		// The source link is looked up over HTTP; httpTask turns null when the lookup ends and the
		// browser intent has been started.
		waitFor(() -> activity.httpTask == null);
		Intent source = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, source.getAction());
		// The link names book 101 and its chapter 10101, the chapter being read.
		assertEquals("http://www.bookapp.example/book/101/10101.html", source.getDataString());

		menu(activity, R.id.bnInfoTranscoding);
		activity.findViewById(R.id.btnNegative).performClick();
		// The negative button opens the book's detail page for book 101 and closes the notice.
		Intent cover = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityBookInfo.class.getName(), cover.getComponent().getClassName());
		assertEquals(101, cover.getIntExtra("book_id", 0));
		assertNotEquals(View.VISIBLE, activity.findViewById(R.id._epub_dialog).getVisibility());
	}
}
