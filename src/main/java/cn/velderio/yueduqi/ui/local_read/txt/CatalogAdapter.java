/*
 * Feeds the chapters of the activity's TxtCatalog to the catalog ListView, reading the list
 * through the activity's controller on every call, so counts and rows follow its current contents.
 * Rows are reused CatalogItemViews that carry each chapter's title and index, with the reading
 * chapter checked.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.ui.local_read.shelf.CatalogItemView;

class CatalogAdapter extends BaseAdapter {

	final ActivityTxtCatalog activity;

	CatalogAdapter(ActivityTxtCatalog activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.controller.chapters.size();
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
		CatalogItemView view = null;
		if (convertView == null) {
			view = new CatalogItemView(activity);
		} else {
			view = (CatalogItemView) convertView;
		}
		// Reused rows must reset the checked state, or an old check would stay on a recycled view.
		if (position == activity.controller.readingIndex()) {
            view.setChecked(true);
        } else {
        	view.setChecked(false);
        }
		view.setData(((ChapterItem) activity.controller.chapters.get(position)).title, 
				     ((ChapterItem) activity.controller.chapters.get(position)).index);
		return view;
	}
}
