/*
 * Callback for a right-button tap, receiving the dialog view.
 */
package cn.velderio.yueduqi;

import android.view.View;

public interface AlertRightClickListener {
	void onAlertRightClick(View view);
}
