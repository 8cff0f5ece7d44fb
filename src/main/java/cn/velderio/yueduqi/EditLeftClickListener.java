/*
 * Callback for the edit dialog's left tap, receiving the view.
 */
package cn.velderio.yueduqi;

import android.view.View;

public interface EditLeftClickListener {
	void onEditLeftClick(View v);
}
