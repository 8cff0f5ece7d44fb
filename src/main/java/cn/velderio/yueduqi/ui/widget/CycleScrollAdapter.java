package cn.velderio.yueduqi.ui.widget;

import android.view.View;

/**
 * Supplies the items of a HorizontalCycleScroll, all of one size.
 */
public interface CycleScrollAdapter {
	int getCount();

	/** convertView is null or a view this adapter made before. */
	View getView(int index, View convertView);

	int getItemWidth();

	int getItemHeight();
}
