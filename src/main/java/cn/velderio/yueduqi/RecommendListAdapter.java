/*
 * Adapts a BookListSource to RecommendItemView rows, building a row only when none can be reused.
 */
package cn.velderio.yueduqi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.favorite.BookListSource;

class RecommendListAdapter extends BaseAdapter {
	/**
	 * Assigned from outside after construction; it must be set before the list asks for a count.
	 */
	BookListSource source;
	final ActivityMyRecommendlist activity;
	
	RecommendListAdapter(ActivityMyRecommendlist activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		return source.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItemView itemView;

		if (convertView == null) {
			// The activity is both the row's owner and the Context it inflates with.
			itemView = new RecommendItemView(activity, activity);
		} else {
			itemView = (RecommendItemView) convertView;
		}

		itemView.bind(source.getBook(position));

		return itemView;
	}
}
