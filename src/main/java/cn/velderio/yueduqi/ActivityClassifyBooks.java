package cn.velderio.yueduqi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.discover.CategoryInfo;
import cn.velderio.yueduqi.model.discover.Expirable;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.umeng.a.a_2;

/**
 * Books of one category (extra "category_index"), in three tabs: hot, new and finished. Each tab
 * has its own feed; a tab loads when it is opened with an expired feed, and the footer loads the
 * next page.
 */
public class ActivityClassifyBooks extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, BookListListener {

	private CategoryInfo category;
	private Expirable currentFeed;
	private BookListAdapter adapter;
	private ListView listView;
	private PullRefreshHeaderView footer;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_books);
		loadingDialog = new LoadingDialog(this);

		int index = getIntent().getIntExtra("category_index", 0);
		category = Reader.getAppApi().getDownloader().getCategories().get(index);
		if (category == null) {
			finish();
			return;
		}

		NavigationBar navBar = (NavigationBar) findViewById(R.id.nav_bar);
		navBar.setTitle(category.getName());
		navBar.getLeftBn().setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listBooks);
		footer = new PullRefreshHeaderView(this, listView);
		listView.addFooterView(footer);
		footer.findViewById(R.id.load_more).setOnClickListener(this);
		footer.hide();
		category.getHotFeed().addListener(this);
		category.getNewFeed().addListener(this);
		category.getEndFeed().addListener(this);
		adapter = new BookListAdapter(this, category.getHotFeed());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		RadioGroup tabs = (RadioGroup) findViewById(R.id.rgClassifyTab);
		tabs.setOnCheckedChangeListener(this);
		showFeed(category.getHotFeed());
	}

	/** Shows one tab's feed, and loads it afresh when its cached first page has expired. */
	private void showFeed(Expirable feed) {
		currentFeed = feed;
		adapter.setBookList(feed);
		updateFooter();
		if (feed.isExpired()) {
			loadingDialog.show("数据加载中");
			feed.refresh();
		}
	}

	private void updateFooter() {
		footer.setBnText("加载更多");
		if (currentFeed.hasMore()) {
			footer.show();
		} else {
			footer.hide();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.bnHotBooks:
			showFeed(category.getHotFeed());
			break;
		case R.id.bnNewBooks:
			showFeed(category.getNewFeed());
			break;
		case R.id.bnFinishedBooks:
			showFeed(category.getEndFeed());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.load_more:
			loadingDialog.show("数据加载中");
			// An empty list retries the first page; otherwise the next page is asked for.
			if (currentFeed.getCount() == 0) {
				currentFeed.refresh();
			} else {
				currentFeed.loadMore();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view instanceof BookItemView && view.getTag() != null) {
			ActivityBookInfo.startWithBook(this, (Book) view.getTag());
		}
	}

	/** Results of the tabs not shown are kept in their feeds and shown when the tab opens. */
	@Override
	public void onLoaded(boolean isQueryMore, boolean succ) {
		loadingDialog.dismiss();
		adapter.notifyDataSetChanged();
		if (succ) {
			updateFooter();
		} else if (currentFeed.getCount() == 0) {
			footer.setBnText("重试");
			footer.show();
		}
	}

	@Override
	public void onReset() {
		adapter.notifyDataSetChanged();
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
		if (category != null) {
			category.getHotFeed().removeListener(this);
			category.getNewFeed().removeListener(this);
			category.getEndFeed().removeListener(this);
			adapter.recycleItems();
		}
		loadingDialog.release();
		super.onDestroy();
	}
}
