/*
 * Keeps the size the panel shows and turns each minus or plus click into a neighbouring size,
 * which is dropped if out of range or else shown and passed to the PageChangeListener. setFontSize
 * must seed the size first: the field starts at 0, so 0 + 2 = 2 is below the minimum and clicks do
 * nothing.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

/**
 * Font panel: minus and plus step the font size by 2 px within 16..60 and report it.
 */
public class ViewFontSet extends HitTestLinearLayout implements View.OnClickListener {
	static final int MIN_SIZE = 16;
	static final int MAX_SIZE = 60;

	private PageChangeListener listener;
	private TextView fontText;
	private int fontSize;

	public ViewFontSet(Context context) {
		super(context);
		initView(context);
	}

	public ViewFontSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_font_set, this, true);
		fontText = (TextView) findViewById(R.id.textFont);
		findViewById(R.id.bnFontSub).setOnClickListener(this);
		findViewById(R.id.bnFontAdd).setOnClickListener(this);
	}

	/**
	 * Shows the current font size in pixels.
	 */
	public void setFontSize(int size) {
		fontSize = size;
		fontText.setText(String.valueOf(size));
	}

	public void setOnFontChangedListener(PageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the add button counts as minus. From 58, plus gives 60 and is kept;
		// from 60, plus gives 62 and the click is ignored.
		int size = fontSize + (R.id.bnFontAdd == v.getId() ? 2 : -2);
		if (size < MIN_SIZE || size > MAX_SIZE)
			return;
		setFontSize(size);
		// The label is updated before the listener is told; with no listener only the label
		// changes.
		if (listener != null)
			listener.onFontSizeChanged(size);
	}
}
