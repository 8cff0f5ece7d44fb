/*
 * Draws a checkable image in layers and keeps its checked flag across clicks, calls from code and
 * saved instance state. The constructor reads the styled attributes, falling back to the
 * DrawableIds defaults, and installs a CheckClickListener; setChecked is the one path that changes
 * the flag, redraws and notifies, and toggle and state restore both go through it.
 */
package cn.velderio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.velderio.res.AttrIds;
import cn.velderio.res.DrawableIds;

/**
 * Checkable image: the bottom drawable under the image, the mask and frame over it, and the
 * pressed or unpressed button in the bottom-right corner for the checked state. A click toggles
 * it (see CheckClickListener); with ratio set, the height is width * ratio.
 */
public class ImageViewWithCheck extends ImageView {

	// Sorted by id, as obtainStyledAttributes requires.
	private static final int[] ATTRS = { AttrIds.is_checked, AttrIds.bottomRes,
			AttrIds.btnPressedRes, AttrIds.btnUnpressedRes, AttrIds.btnFrameRes,
			AttrIds.maskRes, AttrIds.ratio };

	boolean radioMode;
	boolean checked;

	private Drawable bottom;
	private Drawable btnPressed;
	private Drawable btnUnpressed;
	private Drawable frame;
	private Drawable mask;
	private float ratio;
	private CheckedChangeListener listener;

	public ImageViewWithCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The indices 0 to 6 given to the getters below are positions in ATTRS, not attribute ids,
		// so reordering ATTRS means renumbering every getter.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		checked = a.getBoolean(0, false);
		bottom = getResources().getDrawable(a.getResourceId(1, DrawableIds.bottom));
		btnPressed = getResources().getDrawable(a.getResourceId(2, DrawableIds.btn_pressed));
		btnUnpressed = getResources().getDrawable(a.getResourceId(3, DrawableIds.btn_unpressed));
		frame = getResources().getDrawable(a.getResourceId(4, DrawableIds.frame));
		mask = getResources().getDrawable(a.getResourceId(5, DrawableIds.mask));
		ratio = a.getFloat(6, 0f);
		a.recycle();
		setOnClickListener(new CheckClickListener(this));
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Calls the listener only when the state actually changes.
	 */
	public void setChecked(boolean isChecked) {
		// The early return keeps a repeated value from invalidating the view or firing the
		// listener.
		if (checked == isChecked) {
			return;
		}
		checked = isChecked;
		invalidate();
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	public void toggle() {
		setChecked(!checked);
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width stays as the parent allowed and the height is truncated: width 300 with ratio 1.5
		// gives 450, with ratio 0.33 gives 99.
		if (ratio > 0f) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * ratio));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bottom drawable first, then the image through super.onDraw, then mask and frame
		// stretched over the whole view, so the mask covers the image.
		int w = getWidth();
		int h = getHeight();
		bottom.setBounds(0, 0, w, h);
		bottom.draw(canvas);
		super.onDraw(canvas);
		mask.setBounds(0, 0, w, h);
		mask.draw(canvas);
		frame.setBounds(0, 0, w, h);
		frame.draw(canvas);
		Drawable btn = checked ? btnPressed : btnUnpressed;
		// The button keeps its intrinsic size, pinned to the bottom-right corner: a 40x40 drawable
		// in a 200x150 view gets bounds (160, 110, 200, 150).
		btn.setBounds(w - btn.getIntrinsicWidth(), h - btn.getIntrinsicHeight(), w, h);
		btn.draw(canvas);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SaveState state = new SaveState(super.onSaveInstanceState());
		state.checked = checked;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state built by onSaveInstanceState; because it goes through
		// setChecked, a restore that changes the flag also calls the listener.
		SaveState saved = (SaveState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		setChecked(saved.checked);
	}

	static class SaveState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SaveStateCreator();

		boolean checked;

		SaveState(Parcelable superState) {
			super(superState);
		}

		SaveState(Parcel in) {
			super(in);
			checked = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(checked ? 1 : 0);
		}
	}
}
