/*
 * Lists the jokes held by the activity's jokeLoader. Count and items are read from the loader on
 * every call, and each item is bound to a CommentItemView that is reused when the list recycles
 * it.
 */
package cn.velderio.yueduqi.ui.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Backs the joke list: every joke the activity's jokeLoader holds, one CommentItemView each.
 */
class AdMoreListAdapter extends BaseAdapter {

	final ActivityAdAppList list;

	AdMoreListAdapter(ActivityAdAppList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.jokeLoader.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.jokeLoader.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemView view;
		if (convertView == null) {
			view = new CommentItemView(this.list);
		} else {
			view = (CommentItemView)convertView;
		}
		view.bind(this.list.jokeLoader.getItem(position));
		return view;
	}

}
