/*
 * Every call reads activity.catalog afresh, and each list position goes through activity.chapterAt
 * before the catalog is asked. Row order therefore follows that mapping, not the catalog's own
 * order.
 */
package cn.velderio.yueduqi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of ActivityBookCatalog, one ChapterCheckableView per chapter; the chapter being read is
 * checked.
 */
class ChapterListAdapter extends BaseAdapter {
	final ActivityBookCatalog activity;

	ChapterListAdapter(ActivityBookCatalog activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.catalog.count();
	}

	@Override
	public Object getItem(int position) {
		return activity.catalog.titleAt(activity.chapterAt(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its name and checked state are set again below.
		ChapterCheckableView row = convertView == null ? new ChapterCheckableView(activity)
				: (ChapterCheckableView) convertView;
		int index = activity.chapterAt(position);
		row.setChapterName(activity.catalog.titleAt(index));
		row.setChecked(index == activity.catalog.readingIndex());
		return row;
	}
}
