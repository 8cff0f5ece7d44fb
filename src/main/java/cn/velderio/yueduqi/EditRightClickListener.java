/*
 * Callback for the edit dialog's right tap, receiving the view.
 */
package cn.velderio.yueduqi;

import android.view.View;

public interface EditRightClickListener {
	void onEditRightClick(View v);
}
