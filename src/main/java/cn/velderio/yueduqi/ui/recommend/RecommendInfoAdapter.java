/*
 * Shows the activity's book list as RecommendInfoItemView rows. Every row it creates is kept in
 * items, so clearItems can detach each row from its cover source before the rows are dropped.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class RecommendInfoAdapter extends BaseAdapter{

	final ActivityRecommendInfo activity;

	/**
	 * Holds only rows built by this adapter; recycled rows are not added again.
	 */
	private ArrayList items = new ArrayList();

	RecommendInfoAdapter(ActivityRecommendInfo activity) {
		this.activity = activity;
	}

	/**
	 * Unbinding stops cover loads from calling back into these rows, and the list is then emptied.
	 */
	public void clearItems() {

		for (RecommendInfoItemView infoItemView : (ArrayList<RecommendInfoItemView>) items) {
			infoItemView.unbind();
		}
		items.clear();
	}
	
	@Override
	public int getCount() {
		return activity.bookList.getBookCount();
	}

	@Override
	public Object getItem(int position) {
		return activity.bookList.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendInfoItemView view = null;
		if(convertView == null) {
			view = new RecommendInfoItemView(activity, activity);
			items.add(view);
		} else {
			view = (RecommendInfoItemView) convertView;
		}
		view.bind(activity.bookList.getBook(position));
		return view;
	}
	
}
