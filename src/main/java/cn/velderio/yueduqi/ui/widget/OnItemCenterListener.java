package cn.velderio.yueduqi.ui.widget;

/**
 * Called each time an item of a HorizontalCycleScroll comes to the centre.
 */
public interface OnItemCenterListener {
	void onItemCenter(int index);
}
