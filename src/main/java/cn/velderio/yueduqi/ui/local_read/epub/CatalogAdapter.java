/*
 * Feeds the catalog activity's ListView from EpubCatalog.entries, showing one CatalogItemView per
 * NavPoint and reusing convertView when one is given. getItem returns null and getItemId returns
 * 0, so the click handler reads the chapter index stored in the row view.
 */
package cn.velderio.yueduqi.ui.local_read.epub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.ui.local_read.shelf.CatalogItemView;

class CatalogAdapter extends BaseAdapter {

	CatalogAdapter(ActivityEpubCatalog catalog) {
		super();
		this.catalog = catalog;
	}

	@Override
	public int getCount() {
		return catalog.catalog.entries.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogItemView view;
		if (convertView == null) {
			view = new CatalogItemView(catalog);
		} else {
			view = (CatalogItemView) convertView;
		}
		// Both branches set the mark, so a recycled row never keeps the checked state of the
		// position it showed before.
		if (position == catalog.catalog.readingIndex()) {
			view.setChecked(true);
		} else {
			view.setChecked(false);
		}

		// Each entry is cast to NavPoint, and its index is stored in the view for the click
		// handler.
		view.setData(
				((NavPoint) catalog.catalog.entries.get(position)).title,
				((NavPoint) catalog.catalog.entries.get(position)).index);
		return view;
	}
	
	ActivityEpubCatalog catalog;
}
