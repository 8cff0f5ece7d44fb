/*
 * Wires eight buttons to indices 0..7: a click ticks that button, passes its index to the
 * BackgroundListener and, for index 7, asks the activity to open the colour picker. Button colours
 * come from ViewBookContentMgr.BG_COLORS, so that array and BUTTON_IDS must stay in step.
 * setActivity is needed only for the picker; without it the index is still reported.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

/**
 * Background panel: eight buttons, 0 to 6 in the page colours they choose and 7 the custom colour,
 * which also opens the colour picker.
 */
public class ViewReadBackgroundSet extends HitTestLinearLayout implements View.OnClickListener {
	/**
	 * The position in this array is the index reported and ticked.
	 */
	private static final int[] BUTTON_IDS = { R.id.bnReadBg0, R.id.bnReadBg1, R.id.bnReadBg2,
			R.id.bnReadBg3, R.id.bnReadBg4, R.id.bnReadBg5, R.id.bnReadBg6, R.id.bnReadBg7 };

	private BackgroundListener listener;
	private ActivityRead activity;

	public ViewReadBackgroundSet(Context context) {
		super(context);
		initView(context);
	}

	public ViewReadBackgroundSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_read_bg_set, this, true);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			View button = findViewById(BUTTON_IDS[i]);
			button.setOnClickListener(this);
			// The guard stops at the end of BG_COLORS, which has seven entries, so the eighth
			// (custom) button keeps its layout background.
			if (i < ViewBookContentMgr.BG_COLORS.length)
				button.setBackgroundColor(ViewBookContentMgr.BG_COLORS[i]);
		}
	}

	public void setActivity(ActivityRead activity) {
		this.activity = activity;
	}

	/**
	 * Ticks the chosen button.
	 */
	public void setBackgroundIndex(int index) {
		// Every button's text is rewritten, which clears the old tick; an index outside 0..7 ticks
		// none. The custom button keeps its label, with the tick appended when index is 7.
		for (int i = 0; i < BUTTON_IDS.length; i++)
			((TextView) findViewById(BUTTON_IDS[i])).setText((7 == i ? "自定义" : "") + (i == index ? "✓" : ""));
	}

	public void setOnBackgroundIndexChangedListener(BackgroundListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if (BUTTON_IDS[i] != v.getId())
				continue;
			setBackgroundIndex(i);
			if (listener != null)
				listener.applyBackground(i);
			// The index is reported before the picker opens.
			if (7 == i && activity != null)
				activity.showColorPicker();
		}
	}
}
