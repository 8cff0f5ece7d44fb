/*
 * Adapts the owning activity's chapters list to ChapterItemView rows. The list is read live on
 * each call, so the activity must call notifyDataSetChanged after changing it. Rows are reused
 * through convertView and rebound every time.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.bookclub.BookClubBaseSection;

class ChapterListAdapter extends BaseAdapter {
	final ActivityGrabBookChapterList activity;

	ChapterListAdapter(ActivityGrabBookChapterList activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterItemView view;
		if (null == convertView) {
			// The activity is passed both as owner and as Context.
			view = new ChapterItemView(activity, activity);
		} else {
			view = (ChapterItemView) convertView;
		}
		view.bind((BookClubBaseSection) activity.chapters.get(position));
		
		return view;
	}
}
