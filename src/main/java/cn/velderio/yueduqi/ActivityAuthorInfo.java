package cn.velderio.yueduqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookList;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.author.AuthorProvider;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.umeng.a.a_2;

/**
 * Books of one author. The list is kept between visits for the same author and loaded only when
 * empty; cancelling that load closes the screen.
 */
public class ActivityAuthorInfo extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BookListListener {

	private BookList books;
	private BookListAdapter adapter;
	private PullRefreshHeaderView footer;
	private View failView;
	private LoadingDialog loadingDialog;

	public static void start(Context context, String author) {
		Intent intent = new Intent(context, ActivityAuthorInfo.class);
		intent.putExtra("author", author);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author_info);
		loadingDialog = new LoadingDialog(this);

		String author = getIntent().getStringExtra("author");
		AuthorProvider provider = Reader.getAppApi().getChapterState();
		provider.setAuthor(author);
		books = provider.getRequest();

		NavigationBar navBar = (NavigationBar) findViewById(R.id.nav_bar);
		navBar.setTitle(author);
		navBar.getLeftBn().setOnClickListener(this);
		((TextView) findViewById(R.id.textAuthorInfoHeader)).setText(author + "的作品");
		failView = findViewById(R.id.viewAuthorLoadFail);
		findViewById(R.id.bnReTry).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listBooks);
		footer = new PullRefreshHeaderView(this, listView);
		listView.addFooterView(footer);
		footer.findViewById(R.id.load_more).setOnClickListener(this);
		adapter = new BookListAdapter(this, books);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		books.addListener(this);
		updateFooter();

		if (provider.isEmpty()) {
			loadingDialog.show("数据加载中", new AuthorInfoFinishListener(this));
			books.refresh();
		}
	}

	private void updateFooter() {
		if (books.hasMore()) {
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
		case R.id.bnReTry:
			failView.setVisibility(View.GONE);
			loadingDialog.show("数据加载中", new AuthorInfoFinishListener(this));
			books.refresh();
			break;
		case R.id.load_more:
			loadingDialog.show("数据加载中");
			books.loadMore();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view instanceof BookItemView && view.getTag() != null) {
			ActivityBookInfo.startWithBook(this, (Book) view.getTag());
		}
	}

	/** A failed first page shows the retry view; a failed later page keeps the list as it is. */
	@Override
	public void onLoaded(boolean isQueryMore, boolean succ) {
		loadingDialog.dismiss();
		if (succ) {
			adapter.notifyDataSetChanged();
			updateFooter();
		} else if (books.getCount() == 0) {
			failView.setVisibility(View.VISIBLE);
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
		books.removeListener(this);
		adapter.recycleItems();
		loadingDialog.release();
		super.onDestroy();
	}
}
