package cn.velderio.yueduqi.ui.read;

public interface AlertButtonListener {
	/**
	 * Notified when one of the dialog's buttons is pressed; positive is the right one.
	 */
	public abstract void onAlertDismiss(ViewReadAlertDlg dialog, boolean positive);
}
