package cn.velderio.yueduqi.ui.read;

/**
 * Reading action to perform: turn a page, refresh, or auto-read.
 */
enum ReadAction {
	/** 向上翻页 */
	turnForward,
	/** 向下翻页 */
	turnBackward,
	/** 刷新当前页面 */
	updateCurrent, 
	/** 自动阅读 */
	autoRead
}
