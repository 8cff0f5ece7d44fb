package cn.velderio.ui.widget;

import android.view.View;

/**
 * Reads the checkable's fields directly, so it has to stay in this package.
 */
class CheckClickListener implements View.OnClickListener {
	
	final ImageViewWithCheck checkable;
    CheckClickListener(ImageViewWithCheck checkable) {
    	this.checkable = checkable;
	}

	@Override
	public void onClick(View view) {
		// in radio mode a checked view is not unchecked by a click
		if (!checkable.radioMode || !checkable.checked) {
			checkable.toggle();		
		}
	}
}
