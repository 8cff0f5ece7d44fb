/*
 * Adapts the book lists in data into rows of RecommendItemView. It creates a row only when the
 * list has none to recycle, and rebinds each row to the book list at its position.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velderio.yueduqi.model.favorite.BookListSource;

class RecommendBookAdapter extends BaseAdapter{

	final ActivityRecommend activity;
	
	// - 外部的数据源
	BookListSource data;
	
	RecommendBookAdapter(ActivityRecommend activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// data must be set before the list asks for a count, since it is not assigned in this
		// class.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItemView view = null;
		if(convertView == null) {
			view = new RecommendItemView(activity, activity);
		} else {
			view = (RecommendItemView) convertView;
		}
		view.bind(data.getBook(position));
		return view;
	}
	
}
