/*
 * A callback for a publish click, receiving a View.
 */
package cn.velderio.yueduqi;

import android.view.View;

public interface PublishClickListener {
	void onPublishClick(View v);
}
