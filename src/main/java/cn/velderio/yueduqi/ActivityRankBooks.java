package cn.velderio.yueduqi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.discover.Expirable;
import cn.velderio.yueduqi.model.discover.RankCatalog;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.umeng.a.a_2;

/**
 * Books of one rank list (extra "rank_list_index"). An expired feed is loaded on opening;
 * cancelling that first load closes the screen. The footer loads the next page.
 */
public class ActivityRankBooks extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BookListListener {

	private Expirable feed;
	private BookListAdapter adapter;
	private PullRefreshHeaderView footer;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_books);
		loadingDialog = new LoadingDialog(this);

		int index = getIntent().getIntExtra("rank_list_index", 0);
		RankCatalog ranks = Reader.getAppApi().getDownloader().getRanks();
		// null for an index or rank name the catalog refuses; getFeed has shown a toast.
		feed = ranks.getFeed(index);
		if (feed == null) {
			finish();
			return;
		}

		NavigationBar navBar = (NavigationBar) findViewById(R.id.nav_bar);
		navBar.setTitle(ranks.getName(index));
		navBar.getLeftBn().setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listBooks);
		footer = new PullRefreshHeaderView(this, listView);
		listView.addFooterView(footer);
		footer.findViewById(R.id.load_more).setOnClickListener(this);
		adapter = new BookListAdapter(this, feed);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		feed.addListener(this);
		updateFooter();

		if (feed.isExpired()) {
			loadingDialog.show("数据加载中", new RankBooksFinishListener(this));
			feed.refresh();
		}
	}

	private void updateFooter() {
		footer.setBnText("加载更多");
		if (feed.hasMore()) {
			footer.show();
		} else {
			footer.hide();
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
		} else if (feed.getCount() == 0) {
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
		if (feed != null) {
			feed.removeListener(this);
			adapter.recycleItems();
		}
		loadingDialog.release();
		super.onDestroy();
	}
}
