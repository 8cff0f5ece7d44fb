/*
 * Layout with a hit test, where contains checks a point against the view's visible area in global
 * coordinates.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class HitTestLinearLayout extends LinearLayout {
	protected Rect bounds = null;
	
	public HitTestLinearLayout(Context context) {
		super(context);
	}

	public HitTestLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean contains(int x, int y) {
		// The Rect is created on first use and reused after that.
		if (null == bounds)
			bounds = new Rect();
		getGlobalVisibleRect(bounds);
		return bounds.contains(x, y);
	}
}
