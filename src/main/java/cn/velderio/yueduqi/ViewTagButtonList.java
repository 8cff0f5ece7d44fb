/*
 * load builds one TextView per tag plus the optional extra one and tags each with its position;
 * onClick passes that position to the listener. onMeasure and onLayout use the same wrap rule over
 * the children, so changing one of them means changing the other too.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tag buttons laid out in wrapping rows: one button per tag, then an optional extra button
 * ("编辑", "添加"). Deletable tags carry a "×" mark.
 */
public class ViewTagButtonList extends ViewGroup implements View.OnClickListener {
	private TagButtonClickListener listener;
	private int spacing;

	public ViewTagButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// For example, 16 px at density 2.0. The value sets the gaps, the outer inset and the
		// button padding, which is doubled horizontally.
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setButtonClickListener(TagButtonClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the buttons from tags; extraButton null leaves the extra button out.
	 */
	public void load(ArrayList tags, boolean deletable, String extraButton) {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			// With deletable set, the tag is concatenated, so it need not be a String; without it,
			// the cast expects a String.
			addButton(i, deletable ? tags.get(i) + " ×" : (String) tags.get(i), R.drawable.tag_button_selector);
		}
		if (extraButton != null) {
			// The extra button's position is tags.size(), one past the last tag, and that is how a
			// listener tells it apart.
			addButton(tags.size(), extraButton, R.drawable.tag_extra_button_selector);
		}
	}

	private void addButton(int position, String text, int background) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(15);
		button.setTextColor(0xff333333);
		button.setBackgroundResource(background);
		button.setPadding(spacing * 2, spacing, spacing * 2, spacing);
		button.setTag(position);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onTagClick((Integer) v.getTag());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit every child fits on one row, and the width reported is then the
			// x reached after the last child.
			width = Integer.MAX_VALUE;
		}
		int x = spacing, y = spacing, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// The x > spacing test keeps at least one child on each row, so an over-wide child
			// starts its own row instead of leaving an empty one. Example: width 300, spacing 16,
			// x 200, child 100: 200+100+16 > 300, so the child wraps.
			if (x + child.getMeasuredWidth() + spacing > width && x > spacing) {
				x = spacing;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + spacing;
		setMeasuredDimension(width == Integer.MAX_VALUE ? x : width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = spacing, y = spacing, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x + w + spacing > width && x > spacing) {
				x = spacing;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
