/*
 * Feeds a list with the text of each entry in the activity's chapters list. The list is read on
 * every call, so the rows follow whatever that list holds when the adapter is asked again.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.bookclub.MessageItem;

/**
 * The club's top rows (messages, chapters, rank), read live from activity.chapters.
 */
class ChapterAdapter extends BaseAdapter {
	final ActivityBookClubInfo activity;

	ChapterAdapter(ActivityBookClubInfo activity) {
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
		// Ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			// A row is inflated without attaching, and only when the list has none to recycle.
			// Every entry of chapters must be a MessageItem, or the cast below throws.
			view = LayoutInflater.from(activity).inflate(R.layout.item_club_top, parent, false);
		}
		((TextView) view.findViewById(R.id.top_text)).setText(((MessageItem) activity.chapters.get(position)).text);
		return view;
	}
}
