/*
 * On every text change, shows the clear button only while the search box has text and clears the
 * suggestions when it empties. It also fetches new suggestions, unless a picked suggestion is
 * being written in.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
	final ActivitySelectBookFromSearch activity;
	
	SearchTextWatcher(ActivitySelectBookFromSearch activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The box's whole text is checked, not just the changed range.
		if (activity.searchInput.getText().toString().length() == 0) {
			activity.clearButton.setVisibility(View.GONE);
			activity.clearSuggestions();
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
		
		if (!activity.selectingSuggestion) {
			activity.fetchSuggestions();
		}
	}
	
}
