package cn.velderio.yueduqi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

/**
 * Title bar with a left (back) button, a centred title and an optional right button. The buttons
 * have the ids R.id.bnNavbarLeft and R.id.bnNavbarRight; the host binds their clicks.
 */
public class NavigationBar extends RelativeLayout {
	private TextView leftBn;
	private TextView rightBn;
	private TextView titleView;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this, true);
		leftBn = (TextView) findViewById(R.id.bnNavbarLeft);
		rightBn = (TextView) findViewById(R.id.bnNavbarRight);
		titleView = (TextView) findViewById(R.id.navbar_title);
		if (getBackground() == null) {
			setBackgroundResource(R.color.navbar_bg);
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
		setTitle(a.getString(R.styleable.NavigationBar_title));
		// The left button is a back button unless back_bn="false" and no text or image is given.
		String leftText = a.getString(R.styleable.NavigationBar_leftBnText);
		Drawable leftImage = a.getDrawable(R.styleable.NavigationBar_leftImage);
		if (leftText != null || leftImage != null) {
			setButton(leftBn, leftText, leftImage);
		} else if (!a.getBoolean(R.styleable.NavigationBar_back_bn, true)) {
			leftBn.setVisibility(View.GONE);
		}
		String rightText = a.getString(R.styleable.NavigationBar_rightBnText);
		Drawable rightImage = a.getDrawable(R.styleable.NavigationBar_rightImage);
		if (rightText != null || rightImage != null) {
			setButton(rightBn, rightText, rightImage);
		}
		a.recycle();
	}

	private static void setButton(TextView button, String text, Drawable image) {
		button.setText(text);
		if (image != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		}
		button.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public View getLeftBn() {
		return leftBn;
	}

	public View getRightBn() {
		return rightBn;
	}
}
