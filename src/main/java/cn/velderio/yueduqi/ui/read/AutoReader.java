/*
 * Runs auto reading as a split line at downY, with the current page drawn below it and the next
 * page drawn above it. The next page therefore grows down from the top of the view. Ticks from
 * AutoReadHandler and finger drags both move the line through scrollBy. Passing the page height
 * turns the page and resets the line to 0. Touch handling also sets downTime, which pauses the
 * ticks while a finger is held down.
 */
package cn.velderio.yueduqi.ui.read;

import android.os.Handler;
import android.view.MotionEvent;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ReaderView;

class AutoReader {
	final ViewBookContentMgr owner;
	ReaderView settings;
	Handler handler;
	/**
	 * Nonzero while a finger is down, and AutoReadHandler holds scrolling while it is set.
	 */
	long downTime;
	/**
	 * Fractional pixels carried over from one tick to the next.
	 */
	double pendingScroll;

	private int downY;
	private int lastY;
	private int startX;
	private int startY;

	AutoReader(ViewBookContentMgr owner) {
		this.owner = owner;
		settings = Reader.getInstance().getReaderSettings();

		handler = new AutoReadHandler(this);
	}

	final void refreshPages() {
		owner.currentPageView.setDrawModeAndTop(DrawMode.kDrawBottom, downY);
		owner.nextPageView.setDrawModeAndTop(DrawMode.kDrawTop, downY);
	}

	boolean scrollBy(int delta) {
		downY += delta;
		if (downY < 0)
			downY = 0;
		// Reaching the page height turns the page, and a false result from turnPage is passed up
		// to stop the ticks.
		if (downY >= owner.pageHeight) {
			downY = 0;
			if (!turnPage())
				return false;
		}
		refreshPages();
		return true;
	}

	private boolean turnPage() {
		// The text length of the page just shown becomes the page size before the turn.
		owner.contentSource.setPageSize(owner.currentPageView.getContent().getTextLength());
		owner.contentSource.turnPage(true);
		owner.updateContent();
		return owner.loadNextPage();
	}

	final void scheduleNext() {
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 50);
	}

	public void start() {
		scheduleNext();
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handled = true;
			lastY = y;
			downTime = System.currentTimeMillis();
			startX = x;
			startY = y;
			break;

		case MotionEvent.ACTION_UP:
			handled = true;
			boolean click = false;
			long interval = System.currentTimeMillis() - downTime;
			int moveX = startX - x;
			int moveY = startY - y;
			int moveLength = (int) Math.sqrt(Math.pow(moveX, 2)
					+ Math.pow(moveY, 2));
			
			// Quick short taps (under 100 ms and under 30 px) and any release less than 10 px from
			// the start count as clicks.
			if ((interval < 100 && moveLength < 30)
					|| moveLength < 10) {
				click = true;
			}
			if (click) 
				onClick();
			
			downTime = 0;
			break;

		case MotionEvent.ACTION_CANCEL:
			handled = true;
			downTime = 0;
			break;
			
		case MotionEvent.ACTION_MOVE:
			handled = true;
			if (y != lastY) {
				scrollBy(y - lastY);
				lastY = y;
			}
			break;
		}
		return handled;
	}
	
	public void stop() {
		handler.removeMessages(1);
		handler = null;
	}
	
	public void cancel() {
		handler.removeMessages(1);
	}
	
	public void onClick() {
		owner.activity.onContentClick();
	}
}
