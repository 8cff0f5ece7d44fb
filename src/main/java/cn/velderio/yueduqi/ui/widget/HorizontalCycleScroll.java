package cn.velderio.yueduqi.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * A horizontal row of equally sized items that wraps around: the current item sits in the centre
 * and the others follow it on both sides in adapter order. showNext or a swipe moves one item; a
 * tap reports the item under the finger.
 */
public class HorizontalCycleScroll extends FrameLayout {
	/** The item views, one per adapter item, in adapter order. */
	protected LinkedList<View> itemViews = new LinkedList<View>();
	private CycleScrollAdapter adapter;
	private OnItemClickedListener clickedListener;
	private OnItemCenterListener centerListener;
	private int current;
	private int dragOffset;
	private float downX;
	private boolean dragging;
	private final int touchSlop;

	public HorizontalCycleScroll(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		clickedListener = listener;
	}

	public void setOnItemCenterListener(OnItemCenterListener listener) {
		centerListener = listener;
	}

	/**
	 * Builds the item views (reusing the ones made before) and centres the first item.
	 */
	public void setAdapter(CycleScrollAdapter adapter) {
		this.adapter = adapter;
		LinkedList<View> old = itemViews;
		itemViews = new LinkedList<View>();
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, old.isEmpty() ? null : old.removeFirst());
			itemViews.add(view);
			addView(view, new LayoutParams(adapter.getItemWidth(), adapter.getItemHeight()));
		}
		current = 0;
		dragOffset = 0;
		requestLayout();
		notifyCenter();
	}

	public void showNext() {
		moveBy(1);
	}

	public void showPrevious() {
		moveBy(-1);
	}

	private void moveBy(int step) {
		int count = itemViews.size();
		if (count == 0) {
			return;
		}
		current = ((current + step) % count + count) % count;
		dragOffset = 0;
		requestLayout();
		invalidate();
		notifyCenter();
	}

	private void notifyCenter() {
		if (centerListener != null && !itemViews.isEmpty()) {
			centerListener.onItemCenter(current);
		}
	}

	/** Signed distance in items from the centred item, the shorter way round. */
	private int slotOf(int index) {
		int count = itemViews.size();
		int d = ((index - current) % count + count) % count;
		return d > count / 2 ? d - count : d;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = adapter == null ? 0 : adapter.getItemHeight();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
		for (View child : itemViews) {
			child.measure(MeasureSpec.makeMeasureSpec(adapter.getItemWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(adapter.getItemHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) {
			return;
		}
		int width = adapter.getItemWidth();
		int left0 = (r - l - width) / 2 + dragOffset;
		for (int i = 0; i < itemViews.size(); i++) {
			int left = left0 + slotOf(i) * width;
			itemViews.get(i).layout(left, 0, left + width, adapter.getItemHeight());
		}
	}

	/** A drag moves the row; on release a drag of a quarter item or more turns one item. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || itemViews.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				dragOffset = (int) (event.getX() - downX);
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				int quarter = adapter.getItemWidth() / 4;
				if (dragOffset <= -quarter) {
					showNext();
				} else if (dragOffset >= quarter) {
					showPrevious();
				} else {
					dragOffset = 0;
					requestLayout();
				}
			} else {
				for (int i = 0; i < itemViews.size(); i++) {
					View item = itemViews.get(i);
					if (downX >= item.getLeft() && downX < item.getRight()) {
						if (clickedListener != null) {
							clickedListener.onItemClicked(item, i);
						}
						break;
					}
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			dragOffset = 0;
			requestLayout();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
