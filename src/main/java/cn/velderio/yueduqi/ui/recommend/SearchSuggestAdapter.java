/*
 * Shows the activity's suggestion strings as SuggestItemView rows. It creates a row only when none
 * is recycled, and sets the row's text to the suggestion at that position.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SearchSuggestAdapter extends BaseAdapter {
	final ActivitySelectBookFromSearch activity;

	public SearchSuggestAdapter(ActivitySelectBookFromSearch activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return activity.suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestItemView view = null;
		if (convertView == null) {
			view = new SuggestItemView(activity);
		} else {
			view = (SuggestItemView) convertView;
		}

		// Items are cast to String, so suggestions must hold strings.
		view.setText((String) activity.suggestions.get(position));

		return view;
	}

}
