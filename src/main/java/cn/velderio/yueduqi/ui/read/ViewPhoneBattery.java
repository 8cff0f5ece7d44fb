/*
 * Draws a battery outline, a filled tip on its right and an inner bar whose width follows
 * batteryPercent, which starts at 100. Battery-change broadcasts go to a BatteryReceiver given
 * this view, registered by startListening and unregistered by stopListening, so the two calls must
 * be paired.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge of the reading screen: an outline with a tip, filled by the charge.
 */
public class ViewPhoneBattery extends View {
	int batteryPercent = 100;
	private final Paint paint = new Paint();
	private BatteryReceiver receiver;

	public ViewPhoneBattery(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void startListening() {
		// The null check stops a second call from registering a second receiver; stopListening
		// clears it so listening can start again.
		if (receiver == null) {
			receiver = new BatteryReceiver(this);
			getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	public void stopListening() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The tip takes a tenth of the width: for w = 100 the body spans x 1..89 and the tip x
		// 90..100, covering the middle half of the height.
		int tip = w / 10;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(1, 1, w - tip - 1, h - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - tip, h / 4, w, h * 3 / 4, paint);
		// The fill sits 2 px inside the outline; at 50% with w = 100 it is (100 - 10 - 6) * 50 /
		// 100 = 42 px wide, using integer division.
		canvas.drawRect(3, 3, 3 + (w - tip - 6) * batteryPercent / 100, h - 3, paint);
	}
}
