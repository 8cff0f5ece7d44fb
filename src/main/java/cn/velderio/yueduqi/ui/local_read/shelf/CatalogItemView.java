/*
 * One catalog row. It inflates its layout into itself, shows a trimmed title, keeps the chapter
 * index for the click handler, and shows or hides a check mark.
 */
package cn.velderio.yueduqi.ui.local_read.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

public class CatalogItemView extends LinearLayout {
	public CatalogItemView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ui_local_read_catalog_item,
				this, true);
		titleView = (TextView) findViewById(R.id.uilc_catalog_title);
		checkMark = findViewById(R.id.uilc_catalog_indicator);
	}

	public void setData(String title, int localCatalogItemId) {
		// title must be non-null because trim is called on it.
		titleView.setText(title.trim());
		this.localCatalogItemId = localCatalogItemId;
	}

	public int getLocalCatalogItemId() {
		return this.localCatalogItemId;
	}

	public void setChecked(boolean checked) {
		// Acts only on an actual change, which avoids redundant invalidates; INVISIBLE hides the
		// mark but keeps its space in the row.
		if (this.checked != checked) {
			this.checked = checked;
			if (checked) {
				checkMark.setVisibility(VISIBLE);
			} else {
				checkMark.setVisibility(INVISIBLE);
			}
			invalidate();
		}
	}

	private View checkMark;
	private TextView titleView;
	private int localCatalogItemId;
	/**
	 * Starts false, so a first setChecked(false) leaves the indicator with its inflated
	 * visibility.
	 */
	private boolean checked = false;

}
