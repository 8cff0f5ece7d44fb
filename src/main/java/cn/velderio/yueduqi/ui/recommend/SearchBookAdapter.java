/*
 * Lists the activity's search results as SearchBookItemView rows, rebinding each recycled row to
 * the book at its position.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class SearchBookAdapter extends BaseAdapter {
	final ActivitySelectBookFromSearch activity;
	/**
	 * Every row this adapter creates, kept so clearItems can unbind them from their cover sources.
	 */
	private ArrayList items = new ArrayList();
	SearchBookAdapter(ActivitySelectBookFromSearch activity) {
		this.activity = activity;
	}
	

	/**
	 * Each tracked row stops listening to its cover before the list is emptied; rows built
	 * afterwards are tracked again by getView.
	 */
	public void clearItems(){
		for(SearchBookItemView searchBookItemView : (ArrayList<SearchBookItemView>) items){
			searchBookItemView.unbind();
		}
		items.clear();
	}
	
	@Override
	public int getCount() {
		return activity.searchBooks.getCount();
	}

	@Override
	public Object getItem(int position) {
		return activity.searchBooks.getBook(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchBookItemView view = null;
		if(convertView == null) {
			view = new SearchBookItemView(activity, activity);
			items.add(view);
		} else {
			view = (SearchBookItemView) convertView;
		}
		view.bind(activity.searchBooks.getBook(position));
		return view;
	}

}
