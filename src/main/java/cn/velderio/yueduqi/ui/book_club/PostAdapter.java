/*
 * Feeds a list with one row per entry in the activity's posts list, showing each entry's title and
 * text. The list is read live on every call, so the count and the rows always match it.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.bookclub.BoardItem;

/**
 * The club's board rows (grab-book and talk-about entries), read live from activity.posts.
 */
class PostAdapter extends BaseAdapter {
	final ActivityBookClubInfo activity;

	PostAdapter(ActivityBookClubInfo activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.posts.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.posts.get(position);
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
			// Only a fresh row is inflated; a recycled row is refilled, which is why both text
			// fields are set on every call.
			view = LayoutInflater.from(activity).inflate(R.layout.item_club_board, parent, false);
		}
		// Every entry in posts must be a BoardItem, else this cast throws ClassCastException.
		BoardItem item = (BoardItem) activity.posts.get(position);
		((TextView) view.findViewById(R.id.boards_title)).setText(item.title);
		((TextView) view.findViewById(R.id.boardsText)).setText(item.text);
		return view;
	}
}
