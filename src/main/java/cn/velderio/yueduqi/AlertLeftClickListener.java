/*
 * Callback for a left-button tap, receiving the dialog view.
 */
package cn.velderio.yueduqi;

import android.view.View;

public interface  AlertLeftClickListener {
	void onAlertLeftClick(View view);
}
