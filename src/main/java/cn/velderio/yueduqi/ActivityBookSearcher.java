/*
 * Searches the book catalogue through the app's SearchService, and the field's trimmed text
 * decides which list is visible: the hot keywords when it is empty, the server's prompts while
 * typing, and the service's result list after a search. Typing calls results.fetchPrompts, and the
 * answers arrive in onPrompts. A search sets the service keyword and refreshes the results, whose
 * outcome comes back through onLoaded. The activity registers itself with the service and the
 * result list in onCreate and unregisters from both in onDestroy.
 */
package cn.velderio.yueduqi;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookList;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.PromptListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.search.SearchListener;
import cn.velderio.yueduqi.model.search.SearchService;

import com.umeng.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Book search. With an empty field the hot keywords are listed; while typing, the server's
 * prompts for the text are listed instead. Tapping a keyword or the search button searches; the
 * results page through a footer, and a search without results shows the not-found view.
 */
public class ActivityBookSearcher extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, SearchListener, PromptListener,
		BookListListener {

	private SearchService service;
	/**
	 * The service's own list is reused for every search, and its refresh and loadMore report back
	 * through onLoaded and onReset.
	 */
	private BookList results;
	private List hotKeywords;
	/**
	 * Backs keysAdapter; showKeys refills it in place, so the adapter keeps the same reference.
	 */
	private final ArrayList<String> shownKeys = new ArrayList<String>();
	private ArrayAdapter<String> keysAdapter;
	private BookListAdapter resultAdapter;
	private EditText searchEdit;
	private View clearButton;
	private ListView keysList;
	private ListView resultList;
	private TextView countText;
	private View notFoundView;
	private PullRefreshHeaderView footer;
	private LoadingDialog loadingDialog;
	/** True while a chosen keyword is put into the field, so no prompts are fetched for it. */
	private boolean selectingKey;
	/**
	 * The text whose prompts are awaited, or null; it is cleared once results load so that late
	 * prompts cannot cover them.
	 */
	private String promptKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_searcher);
		loadingDialog = new LoadingDialog(this);

		searchEdit = (EditText) findViewById(R.id.editSearchKey);
		clearButton = findViewById(R.id.bnClearEdit);
		keysList = (ListView) findViewById(R.id.listSearchKeys);
		resultList = (ListView) findViewById(R.id.listSearchResult);
		countText = (TextView) findViewById(R.id.textSearchResultCount);
		notFoundView = findViewById(R.id.notFoundBook);

		service = Reader.getAppApi().getSearchService();
		service.setListener(this);
		results = service.getSuggestions();
		results.addListener(this);
		// Filled in place when the keywords arrive; onSearchFinished then shows them.
		hotKeywords = service.getKeywords();

		keysAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shownKeys);
		keysList.setAdapter(keysAdapter);
		keysList.setOnItemClickListener(this);

		// The footer stays hidden until onLoaded finds that the results have more pages.
		footer = new PullRefreshHeaderView(this, resultList);
		resultList.addFooterView(footer);
		footer.findViewById(R.id.load_more).setOnClickListener(this);
		footer.hide();
		resultAdapter = new BookListAdapter(this, results);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);

		searchEdit.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
		findViewById(R.id.bnSearch).setOnClickListener(this);
		// Shows whatever keywords are present now, possibly none; onSearchFinished repaints the
		// list when they arrive.
		showKeys(hotKeywords);
	}

	/**
	 * Trimmed, so input of only spaces counts as empty: " ab " gives "ab".
	 */
	private String currentKey() {
		return searchEdit.getText().toString().trim();
	}

	/** Lists the given keywords in place of the results. */
	private void showKeys(List keys) {
		shownKeys.clear();
		for (Object key : keys) {
			shownKeys.add((String) key);
		}
		keysAdapter.notifyDataSetChanged();
		keysList.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
		countText.setVisibility(View.GONE);
		notFoundView.setVisibility(View.GONE);
	}

	private void search(String key) {
		// An empty key only shows a toast, and nothing is sent.
		if (key.length() == 0) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		DimenUtil.hideSoftInput(this);
		// Set before refresh so that the reload uses the new keyword.
		service.setKeyword(key);
		loadingDialog.show("搜索中");
		results.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnSearch:
			search(currentKey());
			break;
		case R.id.bnClearEdit:
			searchEdit.setText("");
			break;
		case R.id.load_more:
			// Dismissed again in onLoaded, whichever way the page load ends.
			loadingDialog.show("数据加载中");
			results.loadMore();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == keysList) {
			String key = shownKeys.get(position);
			// setText calls onTextChanged at once, and the flag keeps that call from fetching
			// prompts for the chosen key, which is searched right away.
			selectingKey = true;
			searchEdit.setText(key);
			searchEdit.setSelection(key.length());
			selectingKey = false;
			search(key);
		} else if (view instanceof BookItemView && view.getTag() != null) {
			ActivityBookInfo.startWithBook(this, (Book) view.getTag());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String key = currentKey();
		// The clear button shows only while there is text to clear.
		clearButton.setVisibility(key.length() == 0 ? View.GONE : View.VISIBLE);
		// Emptying the field drops any awaited prompts and returns to the hot keywords.
		if (key.length() == 0) {
			promptKey = null;
			showKeys(hotKeywords);
		} else if (!selectingKey) {
			promptKey = key;
			results.fetchPrompts(key, this);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/** Prompts for text that has since changed are dropped. */
	@Override
	public void onPrompts(boolean succ, String err, ArrayList strList) {
		// Example: prompts asked for "ab" that arrive after the field reads "abc" fail the equals
		// check and are dropped.
		if (succ && promptKey != null && promptKey.equals(currentKey())) {
			showKeys(strList);
		}
	}

	@Override
	public void onSearchFinished() {
		// Runs when the hot keywords arrive; they replace the list only if the user has not begun
		// typing.
		if (currentKey().length() == 0) {
			showKeys(hotKeywords);
		}
	}

	@Override
	public void onLoaded(boolean isQueryMore, boolean succ) {
		// The dialog is closed before the success check so that a failed load does not leave it
		// open; on failure the views stay as they were.
		loadingDialog.dismiss();
		if (!succ) {
			Toast.makeText(this, "搜索失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		promptKey = null;
		resultAdapter.notifyDataSetChanged();
		keysList.setVisibility(View.GONE);
		// Zero rows shows the not-found view in place of the list and the count.
		if (results.getCount() == 0) {
			resultList.setVisibility(View.GONE);
			countText.setVisibility(View.GONE);
			notFoundView.setVisibility(View.VISIBLE);
		} else {
			notFoundView.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			countText.setVisibility(View.VISIBLE);
			// The count text uses getTotal, not the loaded getCount.
			countText.setText("共找到" + results.getTotal() + "本相关小说");
			if (results.hasMore()) {
				footer.show();
			} else {
				footer.hide();
			}
		}
	}

	@Override
	public void onReset() {
		resultAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super keeps later service or list callbacks away from the destroyed
		// views.
		service.setListener(null);
		results.removeListener(this);
		resultAdapter.recycleItems();
		loadingDialog.release();
		super.onDestroy();
	}
}
