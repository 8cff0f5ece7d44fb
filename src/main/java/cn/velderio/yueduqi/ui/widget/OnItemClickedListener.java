package cn.velderio.yueduqi.ui.widget;

import android.view.View;

/**
 * Called when an item of a HorizontalCycleScroll is tapped.
 */
public interface OnItemClickedListener {
	void onItemClicked(View item, int index);
}
