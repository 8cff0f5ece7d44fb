/*
 * Picking a suggestion fills the search box with it, places the cursor at its end, runs the search
 * and clears the suggestion list.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.view.View;
import android.widget.AdapterView;

class SearchSuggestItemClickListener implements AdapterView.OnItemClickListener {
	final ActivitySelectBookFromSearch activity;
	
	SearchSuggestItemClickListener(ActivitySelectBookFromSearch activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The flag is set before setText because that call fires the text watcher, which skips
		// fetching suggestions while the flag is set.
		activity.selectingSuggestion = true;
		activity.searchInput.setText((CharSequence) activity.suggestions.get(position));
		activity.searchInput.setSelection(((String) activity.suggestions.get(position)).length());
		activity.search((String) activity.suggestions.get(position));
		activity.clearSuggestions();
		// - 手动隐藏搜索建议窗口
		activity.suggestionPanel.setVisibility(View.GONE);
	}
	
}
