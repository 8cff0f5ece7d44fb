/*
 * The size and the entries come from activity.onlineBooks on each call. getView binds each row to
 * its ShelfEntry, which also attaches the row to that book's cover source.
 */
package cn.velderio.yueduqi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The online shelf as rows. Every row it builds goes into the activity's cachedOnlineBooks, so
 * release() can detach them from their covers.
 */
class OnlineShelfAdapter extends BaseAdapter {
	final ActivityBookList activity;

	OnlineShelfAdapter(ActivityBookList activity) {
		super();
		this.activity = activity;
		// Replacing the activity's list here drops the rows an earlier adapter recorded, so
		// release no longer reaches them.
		activity.cachedOnlineBooks = new ArrayList<OnlineBookItemView>();
	}

	@Override
	public int getCount() {
		return activity.onlineBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.onlineBooks.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineBookItemView itemView;
		if (convertView == null) {
			itemView = new OnlineBookItemView(activity);
			activity.cachedOnlineBooks.add(itemView);
		} else {
			itemView = (OnlineBookItemView) convertView;
		}
		itemView.bind(activity.onlineBooks.getItem(position));
		return itemView;
	}

	/**
	 * The list is left as it is, so calling release again recycles the same rows once more.
	 */
	void release() {
		for (Object row : activity.cachedOnlineBooks) {
			((OnlineBookItemView) row).recycle();
		}
	}
}
