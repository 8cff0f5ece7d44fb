package cn.velderio.yueduqi.ui.read;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.velderio.ui.DimenUtil;
import cn.velderio.yueduqi.model.ReaderView;
import cn.velderio.yueduqi.model.cache.ReaderControl;

/**
 * The page controller of the reading screen. It asks the book for the text of the current, next
 * and previous page, lays it out with the TextPainter and shows it in two PageViews, one for the
 * current page and one for the page turned to. The book keeps the position: setPageSize tells it the
 * length of the page being left and turnPage moves it by one page. A read returning -2 waits
 * under a loading dialog until the book calls back through onPendingReadDone.
 */
public class ViewBookContentMgr extends FrameLayout implements PageChangeListener, ScrollListener {
	/** Page colours of the day backgrounds 0 to 6; 7 is the custom colour. */
	static final int[] BG_COLORS = { 0xffe9dcc0, 0xffcfe8cc, 0xffffffff, 0xff2b3a4a, 0xff4a3a2a,
			0xffc7edcc, 0xfff5dde0 };
	static final int NIGHT_BG_COLOR = 0xff101010;

	ActivityRead activity;
	ReaderControl contentSource;
	PageView currentPageView;
	PageView nextPageView;
	int pageHeight;

	private TextPage currentPage = new TextPage();
	private TextPage nextPage = new TextPage();
	private final TextPainter painter = new TextPainter();
	private ReaderView settings;
	private AutoReader autoReader;
	private final TextView errorView;
	/** What to do again once a read that returned -2 has its text. */
	private ReadAction pendingAction;
	private SlideState slideState = SlideState.kNone;
	private boolean pageShown;
	private int downX;
	private final int touchSlop;
	private ValueAnimator animator;
	private int bgColor = BG_COLORS[0];

	public ViewBookContentMgr(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		nextPageView = new PageView(context);
		nextPageView.setVisibility(INVISIBLE);
		addView(nextPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		currentPageView = new PageView(context);
		addView(currentPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		errorView = new TextView(context);
		errorView.setGravity(Gravity.CENTER);
		errorView.setTextSize(18);
		errorView.setVisibility(GONE);
		errorView.setOnClickListener(new ContentClickListener(this));
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBook(ReaderControl book, ActivityRead activity) {
		this.contentSource = book;
		this.activity = activity;
		settings = activity.getSettings();
		painter.setTextSize(activity, settings.getFontSize(activity.getWindowManager()));
		currentPageView.setPainterAndPage(painter, currentPage);
		nextPageView.setPainterAndPage(painter, nextPage);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int side = DimenUtil.dipToPx(getContext(), 16);
		int top = DimenUtil.dipToPx(getContext(), 8);
		painter.setBounds(w, h, side, top, side, top);
		pageHeight = h;
		// Posted: a read may show the loading dialog, which is not opened in the middle of a layout.
		post(new Runnable() {
			@Override
			public void run() {
				if (contentSource != null && !contentSource.loadsAsync())
					updateContent();
			}
		});
	}

	/**
	 * Day mode takes the page colour of the chosen background, night mode a dark page.
	 */
	public void refreshTheme(boolean dayMode) {
		if (dayMode)
			setBackgroundIndex(settings.getBackgroundIndex());
		else {
			bgColor = NIGHT_BG_COLOR;
			applyColors(settings.getTextColor());
		}
	}

	public void setBackgroundIndex(int index) {
		bgColor = index >= 0 && index < BG_COLORS.length ? BG_COLORS[index] : settings.getCustomBgColor();
		applyColors(settings.getTextColor());
	}

	/**
	 * Takes the custom text colour.
	 */
	public void setTextColor(int color) {
		applyColors(color);
	}

	private void applyColors(int textColor) {
		// The bar above the page shows the same colour.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
		setBackgroundColor(bgColor);
		// While auto-reading the two pages overlap, so only this view has a background.
		if (autoReader == null) {
			currentPageView.setBackgroundColor(bgColor);
			nextPageView.setBackgroundColor(bgColor);
		}
		painter.setTextColor(textColor);
		errorView.setTextColor(textColor);
		currentPageView.invalidate();
		nextPageView.invalidate();
	}

	/**
	 * Reads and shows the page at the book's position.
	 */
	public void updateContent() {
		if (contentSource == null || painter.getWidth() == 0)
			return;
		endAnimation();
		int n = contentSource.loadPageText(currentPage.text, 0);
		if (n < 0) {
			onLoadFailed(n, ReadAction.updateCurrent);
			return;
		}
		painter.layout(currentPage.text, n, currentPage, true);
		errorView.setVisibility(GONE);
		pageShown = true;
		currentPageView.setPage(currentPage);
		currentPageView.setTranslationX(0);
		currentPageView.setVisibility(VISIBLE);
		showTime();
	}

	/**
	 * The info text above the page shows the time of the last page change.
	 */
	private void showTime() {
		activity.infoView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	public void reload() {
		pendingAction = null;
		activity.lastPageAd.setVisibility(GONE);
		updateContent();
	}

	/**
	 * The book has already moved (a seek), so the page at its position is shown.
	 */
	public void turnPage(boolean forward) {
		updateContent();
	}

	/**
	 * Turns one page forward; the book moves only once the next page's text is there.
	 */
	public void pageDown() {
		if (!pageShown || autoReader != null || !contentSource.tryTurn(true))
			return;
		endAnimation();
		contentSource.setPageSize(currentPage.getTextLength());
		int n = contentSource.loadPageText(nextPage.text, 1);
		if (n <= 0) {
			onLoadFailed(n == 0 ? -4 : n, ReadAction.turnForward);
			return;
		}
		painter.layout(nextPage.text, n, nextPage, true);
		contentSource.turnPage(true);
		swapPages(true);
	}

	/**
	 * Turns one page back. The previous page is laid out so that it ends where the current page
	 * starts, and its length is the step back.
	 */
	public void pageUp() {
		if (!pageShown || autoReader != null)
			return;
		if (activity.lastPageAd.getVisibility() == VISIBLE) {
			activity.lastPageAd.setVisibility(GONE);
			return;
		}
		if (!contentSource.tryTurn(false))
			return;
		endAnimation();
		int n = contentSource.loadPageText(nextPage.text, -1);
		if (n <= 0) {
			onLoadFailed(n == 0 ? -3 : n, ReadAction.turnBackward);
			return;
		}
		painter.layout(nextPage.text, n, nextPage, false);
		contentSource.setPageSize(nextPage.getTextLength());
		contentSource.turnPage(false);
		swapPages(false);
	}

	/**
	 * The page turned to becomes the current one. Turning forward the old page leaves to the left;
	 * turning back the new page comes in from the left. In slide mode (2) the other page moves
	 * with it, in cover mode it stays.
	 */
	private void swapPages(final boolean forward) {
		final PageView oldView = currentPageView;
		TextPage page = currentPage;
		currentPage = nextPage;
		nextPage = page;
		currentPageView = nextPageView;
		nextPageView = oldView;
		currentPageView.setPage(currentPage);
		currentPageView.setVisibility(VISIBLE);
		(forward ? oldView : currentPageView).bringToFront();
		showTime();

		final PageView newView = currentPageView;
		final int width = getWidth();
		final boolean slide = 2 == settings.getTurnPageMode();
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				if (forward) {
					oldView.setTranslationX(-width * f);
					newView.setTranslationX(slide ? width * (1 - f) : 0);
				} else {
					newView.setTranslationX(-width * (1 - f));
					oldView.setTranslationX(slide ? width * f : 0);
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				oldView.setVisibility(INVISIBLE);
				oldView.setTranslationX(0);
				newView.setTranslationX(0);
				newView.bringToFront();
				animator = null;
			}
		});
		animator.start();
	}

	private void endAnimation() {
		if (animator != null)
			animator.end();
	}

	/**
	 * -2 waits under the loading dialog; cancelling it leaves the screen when no page is shown yet,
	 * otherwise it shows the current page again.
	 */
	private void onLoadFailed(int code, ReadAction action) {
		if (-2 == code) {
			pendingAction = action;
			activity.loadingDialog.show("正在加载…",
					pageShown ? new RefreshActionListener(this) : new FinishActionListener(this));
		} else if (-3 == code) {
			Toast.makeText(getContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
		} else if (-4 == code) {
			activity.lastPageAd.setVisibility(VISIBLE);
		} else if (ReadAction.updateCurrent == action) {
			showError(-5 == code ? "本章为收费章节，购买后才能阅读" : "加载失败，点击屏幕重试");
		} else {
			Toast.makeText(getContext(), -5 == code ? "下一章为收费章节" : "加载失败，请重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showError(String text) {
		pageShown = false;
		currentPageView.setVisibility(INVISIBLE);
		nextPageView.setVisibility(INVISIBLE);
		errorView.setText(text);
		errorView.setVisibility(VISIBLE);
		errorView.bringToFront();
	}

	/**
	 * The book's answer to a read that returned -2.
	 */
	public void onPendingReadDone(boolean ok) {
		ReadAction action = pendingAction;
		if (action == null)
			return;
		pendingAction = null;
		activity.loadingDialog.dismiss();
		if (!ok) {
			if (ReadAction.autoRead == action)
				stopAutoRead();
			onLoadFailed(-1, action);
		} else if (ReadAction.updateCurrent == action) {
			updateContent();
		} else if (ReadAction.turnForward == action) {
			pageDown();
		} else if (ReadAction.turnBackward == action) {
			pageUp();
		} else if (autoReader != null && loadNextPage()) {
			autoReader.start();
		}
	}

	/**
	 * Lays the page after the current one into the next page view, for auto-reading.
	 */
	boolean loadNextPage() {
		contentSource.setPageSize(currentPage.getTextLength());
		int n = contentSource.loadPageText(nextPage.text, 1);
		if (n <= 0) {
			if (-2 != n)
				stopAutoRead();
			onLoadFailed(n == 0 ? -4 : n, ReadAction.autoRead);
			return false;
		}
		painter.layout(nextPage.text, n, nextPage, true);
		nextPageView.setPage(nextPage);
		return true;
	}

	/**
	 * Starts auto-reading, or resumes it after pauseAutoRead.
	 */
	public void startAutoRead() {
		if (autoReader != null) {
			autoReader.start();
			return;
		}
		if (!pageShown)
			return;
		endAnimation();
		autoReader = new AutoReader(this);
		// The pages' software layers were cached opaque while they had a background.
		currentPageView.setBackgroundDrawable(null);
		currentPageView.destroyDrawingCache();
		nextPageView.setBackgroundDrawable(null);
		nextPageView.destroyDrawingCache();
		nextPageView.setVisibility(VISIBLE);
		autoReader.refreshPages();
		if (loadNextPage())
			autoReader.start();
	}

	public void pauseAutoRead() {
		if (autoReader != null)
			autoReader.cancel();
	}

	public void stopAutoRead() {
		if (autoReader == null)
			return;
		autoReader.stop();
		autoReader = null;
		currentPageView.setDrawMode(DrawMode.kDrawFull);
		nextPageView.setDrawMode(DrawMode.kDrawFull);
		nextPageView.setVisibility(INVISIBLE);
		currentPageView.bringToFront();
		applyColors(settings.getTextColor());
	}

	public boolean isAutoReading() {
		return autoReader != null;
	}

	public void release() {
		stopAutoRead();
		endAnimation();
		pendingAction = null;
	}

	/**
	 * A swipe turns the page; a tap on the left or right third turns back or forward, a tap in
	 * the middle opens the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (autoReader != null)
			return autoReader.onTouchEvent(event);
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			slideState = SlideState.kWaiting;
			break;
		case MotionEvent.ACTION_MOVE:
			if (SlideState.kWaiting == slideState && Math.abs(x - downX) > touchSlop)
				slideState = x < downX ? SlideState.kMoveToLeft : SlideState.kMoveToRight;
			break;
		case MotionEvent.ACTION_UP:
			if (SlideState.kMoveToLeft == slideState)
				pageDown();
			else if (SlideState.kMoveToRight == slideState)
				pageUp();
			else if (SlideState.kWaiting == slideState) {
				if (x < getWidth() / 3)
					pageUp();
				else if (x > getWidth() * 2 / 3)
					pageDown();
				else
					activity.onContentClick();
			}
			slideState = SlideState.kNone;
			break;
		case MotionEvent.ACTION_CANCEL:
			slideState = SlideState.kNone;
			break;
		}
		return true;
	}

	/**
	 * A new font size in pixels from the font panel.
	 */
	@Override
	public void onFontSizeChanged(int fontSize) {
		settings.setFontSize(fontSize);
		painter.setTextSize(getContext(), fontSize);
		updateContent();
	}

	/**
	 * A new position in the chapter, 0 to 10000, from the progress panel.
	 */
	@Override
	public void onProgressChanged(int progress) {
		contentSource.seekTo(progress);
		updateContent();
	}
}
