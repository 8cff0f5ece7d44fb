/*
 * Feeds the activity's shelf into a list, one BookListItemView per row. Each newly built row is
 * also recorded in the activity's itemViews list, which the constructor resets to empty.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class BookListAdapter extends BaseAdapter {
	final ActivitySelectBookFromBookList activity;

	public BookListAdapter(ActivitySelectBookFromBookList activity) {
		this.activity = activity;
		// The activity's row list starts empty each time a new adapter is built.
		activity.itemViews = new ArrayList();
	}

	
	@Override
	public int getCount() {
		return activity.shelf.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.shelf.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookListItemView view = null;
		// Only fresh rows are added to itemViews; a recycled row is already there and is just
		// rebound to the new position.
		if(convertView == null) {
			view = new BookListItemView(activity, activity);
			activity.itemViews.add(view);
		} else {
			view = (BookListItemView) convertView;
		}
		view.bind(activity.shelf.getItem(position));
		return view;
	}

}
