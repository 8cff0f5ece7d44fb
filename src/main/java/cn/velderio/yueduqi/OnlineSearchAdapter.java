/*
 * Reads activity.searchedOnlineBooks on each call. Every row it builds is recorded in rows, so
 * release can detach them all from their cover sources. This adapter owns its row list, while
 * OnlineShelfAdapter keeps its rows in the activity.
 */
package cn.velderio.yueduqi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.bookshelf.ShelfEntry;

import java.util.ArrayList;

/**
 * The online books whose titles match the search (activity.searchedOnlineBooks).
 */
class OnlineSearchAdapter extends BaseAdapter {
	final ActivityBookList activity;
	private ArrayList<OnlineBookItemView> rows = new ArrayList<OnlineBookItemView>();

	OnlineSearchAdapter(ActivityBookList activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.searchedOnlineBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.searchedOnlineBooks.get(position);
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
			rows.add(itemView);
		} else {
			itemView = (OnlineBookItemView) convertView;
		}
		itemView.bind((ShelfEntry) activity.searchedOnlineBooks.get(position));
		return itemView;
	}

	/**
	 * Clearing after recycling means a second call finds no rows. A row used again later registers
	 * once more on its next bind.
	 */
	void release() {
		for (OnlineBookItemView row : rows) {
			row.recycle();
		}
		rows.clear();
	}
}
