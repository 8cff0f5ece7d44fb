/*
 * Keeps two colours, page and text, each as a square point and a hue-bar position between 0 and 1,
 * and turns them into colours through HSV. The two buttons call selectTarget, which picks which
 * colour point() and barX() return. The square and the bar draw those values and pass each touch
 * to pick, which stores it, redraws both panels and reports the colour being edited to its
 * listener.
 */
package cn.velderio.yueduqi.ui.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.ui.DimenUtil;
import cn.velderio.yueduqi.ui.read.HitTestLinearLayout;

/**
 * Picks the custom page and text colours. Each colour is a point in the saturation/brightness
 * square (x is saturation, y runs from bright to dark) and a position on the hue bar, all from 0
 * to 1. The two buttons choose which colour the square and the bar edit; every change is reported
 * at once.
 */
public class ViewColorPickerDialog extends HitTestLinearLayout implements View.OnClickListener {
	private OnCustomBgColorListener bgListener;
	private OnCustomTcColorListener tcListener;
	/**
	 * Default page colour point {saturation 0.17, y 0.15}; with bgBarX 0.8 it is hue 288,
	 * saturation 0.17, brightness 0.85.
	 */
	private final float[] bgPoint = { 0.17f, 0.15f };
	/**
	 * Default text colour point; textBarX starts at 0, so hue 0, saturation 0.55, brightness 0.15.
	 */
	private final float[] textPoint = { 0.55f, 0.85f };
	private float bgBarX = 0.8f;
	private float textBarX;
	private boolean editingText;
	private TextView bgButton;
	private TextView textButton;
	private PickerPanel square;
	private PickerPanel bar;

	public ViewColorPickerDialog(Context context) {
		super(context);
		initView(context);
	}

	public ViewColorPickerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		int pad = DimenUtil.dipToPx(context, 12);
		setPadding(pad, pad, pad, pad);
		// Translucent dark backdrop for the picker.
		setBackgroundColor(0xee333333);
		LinearLayout buttons = new LinearLayout(context);
		bgButton = addButton(buttons, "背景颜色");
		textButton = addButton(buttons, "文字颜色");
		addView(buttons);
		square = new PickerPanel(context, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(context, 150));
		lp.topMargin = pad;
		addView(square, lp);
		bar = new PickerPanel(context, this, true);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dipToPx(context, 28));
		lp.topMargin = pad;
		addView(bar, lp);
		// The picker starts on the page colour.
		selectTarget(false);
	}

	private TextView addButton(LinearLayout parent, String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		int pad = DimenUtil.dipToPx(getContext(), 8);
		button.setPadding(pad, pad, pad, pad);
		button.setOnClickListener(this);
		// Width 0 with weight 1 gives the two buttons equal halves of the row.
		parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * The chosen button gets white text on grey; both panels redraw because they show the chosen
	 * colour's marks.
	 */
	private void selectTarget(boolean text) {
		editingText = text;
		bgButton.setTextColor(text ? 0xffaaaaaa : 0xffffffff);
		bgButton.setBackgroundColor(text ? 0 : 0xff555555);
		textButton.setTextColor(text ? 0xffffffff : 0xffaaaaaa);
		textButton.setBackgroundColor(text ? 0xff555555 : 0);
		square.invalidate();
		bar.invalidate();
	}

	@Override
	public void onClick(View v) {
		selectTarget(v == textButton);
	}

	public void setCustomBgColorListener(OnCustomBgColorListener listener) {
		this.bgListener = listener;
	}

	public void setCustomTcColorListener(OnCustomTcColorListener listener) {
		this.tcListener = listener;
	}

	/**
	 * Values are copied element by element, so both arrays need at least 2 entries; the picker
	 * returns to the page colour, and no listener is told.
	 */
	public void setColors(float[] bgPt, float[] textPt, float bgBar, float textBar) {
		bgPoint[0] = bgPt[0];
		bgPoint[1] = bgPt[1];
		textPoint[0] = textPt[0];
		textPoint[1] = textPt[1];
		bgBarX = bgBar;
		textBarX = textBar;
		selectTarget(false);
	}

	/**
	 * Data is the square's x, saturation; state is its y, where 0 is bright.
	 */
	public float getBgColorData() {
		return bgPoint[0];
	}

	public float getBgColorState() {
		return bgPoint[1];
	}

	public float getTextColorData() {
		return textPoint[0];
	}

	public float getTextColorState() {
		return textPoint[1];
	}

	/**
	 * Selection is the hue-bar position, from 0 to 1.
	 */
	public float getBgSelection() {
		return bgBarX;
	}

	public float getTextSelection() {
		return textBarX;
	}

	/**
	 * Hue is barX × 360 and brightness is 1 − y, so barX 0.5 with point {1, 0} gives hue 180, full
	 * saturation and brightness: cyan.
	 */
	static int colorOf(float[] point, float barX) {
		return Color.HSVToColor(new float[] { barX * 360, point[0], 1 - point[1] });
	}

	/**
	 * Returns the stored array itself, so writes through it change the colour being edited.
	 */
	float[] point() {
		return editingText ? textPoint : bgPoint;
	}

	float barX() {
		return editingText ? textBarX : bgBarX;
	}

	/**
	 * A touch on the square (x, y) or the bar (x only), each from 0 to 1.
	 */
	void pick(boolean onBar, float x, float y) {
		// The bar changes only the hue of the colour being edited; the square sets both saturation
		// and y.
		if (onBar) {
			if (editingText)
				textBarX = x;
			else
				bgBarX = x;
		} else {
			point()[0] = x;
			point()[1] = y;
		}
		square.invalidate();
		bar.invalidate();
		// Only the listener for the colour being edited hears of a change; a missing listener is
		// skipped.
		if (editingText) {
			if (tcListener != null)
				tcListener.applyCustomTextColor(colorOf(textPoint, textBarX));
		} else if (bgListener != null) {
			bgListener.applyCustomBgColor(colorOf(bgPoint, bgBarX));
		}
	}

	/**
	 * The square or the hue bar, with a ring at the picked place.
	 */
	static class PickerPanel extends View {
		/**
		 * Seven stops from red round to red again, so both ends of the bar mean the same hue.
		 */
		private static final int[] HUES = { 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff,
				0xff0000ff, 0xffff00ff, 0xffff0000 };
		final ViewColorPickerDialog owner;
		final boolean isBar;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PickerPanel(Context context, ViewColorPickerDialog owner, boolean isBar) {
			super(context);
			this.owner = owner;
			this.isBar = isBar;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			paint.setStyle(Paint.Style.FILL);
			float markX;
			float markY;
			if (isBar) {
				// Bar: the hue stops spread over the width, with the ring at barX across and
				// centred in height.
				paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
				canvas.drawRect(0, 0, w, h, paint);
				markX = owner.barX() * w;
				markY = h / 2f;
			} else {
				// Square: white to the pure current hue across, then transparent to black
				// downward, so x works as saturation and y as darkness, as colorOf expects.
				int hue = Color.HSVToColor(new float[] { owner.barX() * 360, 1, 1 });
				paint.setShader(new LinearGradient(0, 0, w, 0, 0xffffffff, hue, Shader.TileMode.CLAMP));
				canvas.drawRect(0, 0, w, h, paint);
				paint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, 0xff000000, Shader.TileMode.CLAMP));
				canvas.drawRect(0, 0, w, h, paint);
				markX = owner.point()[0] * w;
				markY = owner.point()[1] * h;
			}
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(0xffffffff);
			// On panels under 60 px tall the ring is half the height minus 2 so it fits; otherwise
			// its radius is 12.
			canvas.drawCircle(markX, markY, h < 60 ? h / 2f - 2 : 12, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Clamped to 0–1, so a drag past an edge holds that edge: x −10 gives 0 and x 2000 on
			// a 1000 px panel gives 1.
			float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
			float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
			// Every touch event, including each move, goes to pick, so the colour follows the
			// finger.
			owner.pick(isBar, x, y);
			return true;
		}
	}
}
