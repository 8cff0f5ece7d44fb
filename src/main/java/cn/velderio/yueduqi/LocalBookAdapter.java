/*
 * The count and the books come straight from activity.localBooks on each call, and getView binds a
 * row to the book at its position. Each newly built row is appended to activity.cachedLocalBooks
 * and stays there after the list recycles it.
 */
package cn.velderio.yueduqi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The local shelf as rows; the rows it builds are kept in the activity's cachedLocalBooks.
 */
class LocalBookAdapter extends BaseAdapter {
	final ActivityBookList activity;

	LocalBookAdapter(ActivityBookList activity) {
		super();
		this.activity = activity;
		// Building an adapter replaces the activity's row list, which drops the rows an earlier
		// adapter recorded.
		activity.cachedLocalBooks = new ArrayList<LocalBookItemView>();
	}

	@Override
	public int getCount() {
		return activity.localBooks.getCount();
	}

	@Override
	public Object getItem(int position) {
		return activity.localBooks.getBook(position);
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
			activity.cachedLocalBooks.add(itemView);
		} else {
			itemView = (LocalBookItemView) convertView;
		}
		itemView.bind(activity.localBooks.getBook(position));
		return itemView;
	}
}
