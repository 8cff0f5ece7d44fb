package cn.velderio.yueduqi.ui.widget;

/**
 * Answer to a ConfirmDialog: true for 确定, false for 取消.
 */
public interface ConfirmCallback {
	void onConfirm(boolean ok);
}
