package cn.velderio.yueduqi;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookList;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.umeng.a.a_2;

/**
 * Base of the screens that list one book feed at a time (a category, a rank, an author): the title
 * bar, the list with its load-more footer and the loading dialog. A row opens the book's detail
 * page; the footer loads the next page, or the first one again after a failure.
 */
abstract class BookFeedActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BookListListener {

	BookList feed;
	BookListAdapter adapter;
	PullRefreshHeaderView footer;
	LoadingDialog loadingDialog;

	/** Sets up the title bar and the list (R.id.listBooks) over the first feed. */
	void initList(String title, BookList first) {
		NavigationBar navBar = (NavigationBar) findViewById(R.id.nav_bar);
		navBar.setTitle(title);
		navBar.getLeftBn().setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listBooks);
		footer = new PullRefreshHeaderView(this, listView);
		listView.addFooterView(footer);
		footer.findViewById(R.id.load_more).setOnClickListener(this);
		feed = first;
		adapter = new BookListAdapter(this, first);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		updateFooter();
	}

	void updateFooter() {
		footer.setBnText("加载更多");
		if (feed.hasMore()) {
			footer.show();
		} else {
			footer.hide();
		}
	}

	/** A failed load of an empty list turns the footer into a retry button. */
	void onLoadFailed() {
		if (feed.getCount() == 0) {
			footer.setBnText("重试");
			footer.show();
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
			if (feed.getCount() == 0) {
				feed.refresh();
			} else {
				feed.loadMore();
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

	@Override
	public void onLoaded(boolean isQueryMore, boolean succ) {
		loadingDialog.dismiss();
		if (succ) {
			adapter.notifyDataSetChanged();
			updateFooter();
		} else {
			onLoadFailed();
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
		if (adapter != null) {
			adapter.recycleItems();
		}
		loadingDialog.release();
		super.onDestroy();
	}
}
