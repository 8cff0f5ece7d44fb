package cn.velderio.yueduqi.ui.book_club;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.bookclub.BookClubListBase;

import java.util.ArrayList;

/**
 * Rows of the shared club list. Every row handed out is kept, so release can stop their covers
 * from calling back once the screen goes away.
 */
class BookClubListAdapter extends BaseAdapter {
	final ActivityBookClubList activity;
	ArrayList<BookClubListItemView> itemViews = new ArrayList<BookClubListItemView>();

	BookClubListAdapter(ActivityBookClubList activity) {
		this.activity = activity;
	}

	public void release() {
		for (BookClubListItemView view : itemViews) {
			view.releaseCover();
		}
	}

	@Override
	public int getCount() {
		return BookClubListBase.getInstance().getCount();
	}

	@Override
	public Object getItem(int position) {
		return BookClubListBase.getInstance().getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookClubListItemView view;
		if (null == convertView) {
			view = new BookClubListItemView(activity);
			itemViews.add(view);
		} else {
			view = (BookClubListItemView) convertView;
		}
		view.bind(BookClubListBase.getInstance().getItem(position));
		return view;
	}
}
