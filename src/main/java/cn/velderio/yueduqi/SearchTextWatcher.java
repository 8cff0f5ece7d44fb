/*
 * Only onTextChanged acts, calling activity.filterBooks once per edit. The other two callbacks are
 * empty, so filtering runs on deletions as well as on typing.
 */
package cn.velderio.yueduqi;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the shelf on every change of the search text.
 */
class SearchTextWatcher implements TextWatcher {
	final ActivityBookList activity;

	SearchTextWatcher(ActivityBookList activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.filterBooks();
	}
}
