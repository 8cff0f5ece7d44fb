/*
 * Searches for a book to add to the list being edited, taken from
 * ActivityRecommendInfo.pendingList at creation. Typing fetches suggestions through searchBooks
 * into the suggestion panel. Search trims the keyword, hands it to the search service and
 * refreshes searchBooks, whose replies come back through onLoaded with a load-more footer. After a
 * book is chosen, finishSelection asks for a reason, and Done adds the book with that reason and
 * closes the screen.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.PullRefreshHeaderView;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.PromptListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.search.SearchService;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a book to the list being edited (ActivityRecommendInfo.pendingList) by search: suggestions
 * while typing, paged results, and a reason asked for the chosen book.
 */
public class ActivitySelectBookFromSearch extends Activity implements View.OnClickListener,
		BookListListener, PromptListener {
	/**
	 * A new reason dialog is built on each finishSelection; onDestroy dismisses it if it is still
	 * showing.
	 */
	Dialog dialog;
	/**
	 * Reason field of the current dialog, read as an EditText when Done is pressed.
	 */
	View focusView;
	SearchService searchTask;
	PullRefreshHeaderView resultView;
	/**
	 * Search results from the search service; a BookList type different from the list being
	 * edited.
	 */
	cn.velderio.yueduqi.model.BookList searchBooks;
	BookList bookList;
	Book selectedBook;
	EditText searchInput;
	List suggestions = new ArrayList();
	/**
	 * Cleared on every search.
	 */
	boolean selectingSuggestion;
	View clearButton;
	View suggestionPanel;
	private SearchBookAdapter adapter;
	private SearchSuggestAdapter suggestAdapter;
	private SearchInputHandler inputHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_book_search);
		bookList = ActivityRecommendInfo.pendingList;
		searchTask = Reader.getAppApi().getSelectBookSearchService();
		searchBooks = searchTask.getSuggestions();
		// The listener is removed again in onDestroy.
		searchBooks.addListener(this);
		inputHandler = new SearchInputHandler(this);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		clearButton = findViewById(R.id.bn_clear);
		clearButton.setOnClickListener(this);
		findViewById(R.id.bn_search).setOnClickListener(this);
		findViewById(R.id.bn_back).setOnClickListener(this);
		ListView suggestList = (ListView) findViewById(R.id.suggest_list);
		suggestionPanel = suggestList;
		suggestAdapter = new SearchSuggestAdapter(this);
		suggestList.setAdapter(suggestAdapter);
		suggestList.setOnItemClickListener(new SearchSuggestItemClickListener(this));
		ListView resultList = (ListView) findViewById(R.id.result_list);
		resultView = new PullRefreshHeaderView(this, resultList);
		// The footer stays hidden until onLoaded finds more pages.
		resultList.addFooterView(resultView);
		resultView.setOnClickListener(new LoadMoreClickListener(this));
		resultView.hide();
		adapter = new SearchBookAdapter(this);
		resultList.setAdapter(adapter);
	}

	void search(String key) {
		selectingSuggestion = false;
		// The key is trimmed, so "  " becomes "" and only shows the toast; no request is sent.
		key = key.trim();
		if (key.length() == 0) {
			Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		DimenUtil.hideSoftInput(this);
		// Suggestions are hidden before the keyword is set; onLoaded closes the HUD shown here.
		suggestionPanel.setVisibility(View.GONE);
		searchTask.setKeyword(key);
		ProgressHud.show(this);
		searchBooks.refresh();
	}

	void fetchSuggestions() {
		String key = searchInput.getText().toString().trim();
		// Blank input sends no suggestion request.
		if (key.length() != 0) {
			searchBooks.fetchPrompts(key, this);
		}
	}

	void clearSuggestions() {
		suggestions.clear();
		suggestAdapter.notifyDataSetChanged();
		suggestionPanel.setVisibility(View.GONE);
	}

	/**
	 * Asks for the reason of the chosen book; the keyboard comes up once the dialog shows.
	 */
	void finishSelection() {
		dialog = new Dialog(this);
		dialog.setTitle("推荐语");
		dialog.setContentView(R.layout.recommend_reason_dialog);
		focusView = dialog.findViewById(R.id.editRecommendReason);
		dialog.findViewById(R.id.recommend_cancel).setOnClickListener(new DismissDialogClickListener(this));
		dialog.findViewById(R.id.recommend_done).setOnClickListener(this);
		dialog.show();
		// Message 0 reaches the input handler 300 ms later, after the dialog has had time to show.
		inputHandler.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	public void onPrompts(boolean succ, String err, ArrayList strList) {
		// Prompts that arrive after the field was cleared are dropped. A failed request keeps the
		// old suggestions.
		if (succ && searchInput.getText().toString().trim().length() != 0) {
			suggestions.clear();
			suggestions.addAll(strList);
			suggestAdapter.notifyDataSetChanged();
			// An empty result hides the panel instead of showing an empty list.
			suggestionPanel.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onLoaded(boolean isQueryMore, boolean succ) {
		// Reached for the first page and for more pages alike, so the HUD closes either way.
		ProgressHud.dismiss(this);
		adapter.notifyDataSetChanged();
		// The 加载更多 footer shows only while searchBooks reports more pages.
		if (searchBooks.hasMore()) {
			resultView.setBnText("加载更多");
			resultView.show();
		} else {
			resultView.hide();
		}
		// A failure shows only 搜索失败; 没有找到相关书籍 needs a successful search with 0 results.
		if (!succ) {
			Toast.makeText(this, "搜索失败", Toast.LENGTH_SHORT).show();
		} else if (searchBooks.getCount() == 0) {
			Toast.makeText(this, "没有找到相关书籍", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onReset() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:
			finish();
			break;
		case R.id.bn_clear:
			searchInput.setText("");
			break;
		case R.id.bn_search:
			search(searchInput.getText().toString());
			break;
		case R.id.recommend_done:
			// The reason is trimmed; a blank reason shows a toast and keeps the dialog open.
			String reason = ((EditText) focusView).getText().toString().trim();
			if (reason.length() == 0) {
				Toast.makeText(this, "请输入推荐语", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is dismissed before finish so its window closes with the screen.
				bookList.updateBook(selectedBook, reason);
				dialog.dismiss();
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The search results object outlives this screen, so its listener is removed, and a dialog
		// still showing is dismissed.
		searchBooks.removeListener(this);
		adapter.clearItems();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
