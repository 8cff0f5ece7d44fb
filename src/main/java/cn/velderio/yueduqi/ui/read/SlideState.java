package cn.velderio.yueduqi.ui.read;

/**
 * State of a horizontal page slide: waiting, or moving in either direction.
 */
enum SlideState {
	/** 未开始滑动 */
	kWaiting, 
	/** 从右向左滑动 */
	kMoveToLeft, 
	/** 从左向右滑动 */
	kMoveToRight, 
	kNone
}
