/*
 * List adapter that shows the activity's comment data in CommentItemView rows, capped at the
 * online config's NnLimit.
 */
package cn.velderio.yueduqi.ui.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.Reader;

class AdListAdapter extends BaseAdapter {

	final ActivityAdAppList list;
	
	AdListAdapter(ActivityAdAppList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count is the smaller of the limit and the list size: a limit of 10 with 4 items
		// gives 4, and a limit of 3 with 8 items gives 3.
		int count = Reader.getInstance().getOnlineConfig().getNnLimit();
		if (count >= this.list.adapter.size()) {
			count = this.list.adapter.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return this.list.adapter.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemView view;
		// Reuses a recycled row when one is given; bind overwrites all of its text.
		if (convertView == null) {
			view = new CommentItemView(this.list);
		} else {
			view = (CommentItemView)convertView;
		}
		view.bind(this.list.adapter.get(position));
		return view;
	}

}
