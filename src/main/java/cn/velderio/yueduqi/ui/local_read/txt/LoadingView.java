/*
 * Full-size overlay with a message and a spinning icon, inflated from widget_loading. The
 * animation is built before inflation. startSpin starts the rotation, setMessage changes the text,
 * and hide removes the overlay from view and cancels the rotation.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

public class LoadingView extends FrameLayout {

	private TextView textView;
	private ImageView icon;
	private RotateAnimation rotation;

	public LoadingView(Context context) {
		super(context);
		initAnimation();
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this FrameLayout makes the layout's views children of this view, which
		// getViews then finds.
		inflater.inflate(R.layout.widget_loading, this, true);
		getViews();
	}

	private void initAnimation() {
		// Spins from 0 to 360 degrees around the icon's centre, one turn per second at constant
		// speed, restarting forever.
		rotation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setDuration(1000);
		rotation.setFillAfter(true);
		rotation.setRepeatCount(RotateAnimation.INFINITE);
		rotation.setRepeatMode(RotateAnimation.RESTART);
	}

	private void getViews() {
		textView = (TextView) findViewById(R.id.tv_loading);
		icon = (ImageView) findViewById(R.id.icon_loading);
	}

	public void startSpin() {
		icon.startAnimation(rotation);
	}

	public void setMessage(String text) {
		textView.setText(text);
	}

	public void hide() {
		setVisibility(View.GONE);
		rotation.cancel();
	}

}
