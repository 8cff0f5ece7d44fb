/*
 * Adapts the activity's books list to a ListView. Each newly created BookItemView is recorded in
 * the activity's itemViews, so clearViews can detach every recorded row from its cover source and
 * empty the list.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class BookListAdapter extends BaseAdapter {

		public BookListAdapter(ActivityPersonalBookList activity) {
			this.activity = activity;
			// Replaces the activity's itemViews, so only rows created by this adapter are tracked.
			activity.itemViews = new ArrayList<BookItemView>();
		}

		@Override
		public int getCount() {
			return this.activity.books.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.activity.books.get(arg0);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			BookItemView itemView = null;
			if (view == null) {
				// Only new rows are recorded; a recycled row was recorded when it was created.
				itemView = new BookItemView(activity, activity);
				activity.itemViews.add(itemView);
			} else {
				itemView = (BookItemView) view;
			}
			itemView.bind((BookInfo) this.activity.books.get(pos));
			return itemView;
		}

		public void clearViews() {
			for (BookItemView item : (ArrayList<BookItemView>) activity.itemViews) {
				item.releaseCover();
			}
			activity.itemViews.clear();
		}
		final ActivityPersonalBookList activity;
	}
