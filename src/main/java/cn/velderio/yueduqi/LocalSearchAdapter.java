/*
 * Reads activity.searchedLocalBooks on each call, so a changed result list shows once the list
 * redraws. Rows are reused when the list hands one back, and none are recorded anywhere, unlike
 * the shelf adapters.
 */
package cn.velderio.yueduqi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.ui.local_read.shelf.BookInfo;

/**
 * The local books whose names match the search (activity.searchedLocalBooks).
 */
class LocalSearchAdapter extends BaseAdapter {
	final ActivityBookList activity;

	LocalSearchAdapter(ActivityBookList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.searchedLocalBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.searchedLocalBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalBookItemView itemView;
		if (convertView == null) {
			itemView = new LocalBookItemView(activity);
		} else {
			itemView = (LocalBookItemView) convertView;
		}
		// The cast expects every entry of searchedLocalBooks to be a BookInfo; an entry of any
		// other type fails here.
		itemView.bind((BookInfo) activity.searchedLocalBooks.get(position));
		return itemView;
	}
}
