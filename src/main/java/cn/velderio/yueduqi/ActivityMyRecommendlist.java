/*
 * Lists the user's own book lists from the RecommendManager and starts syncing them as the screen
 * opens. A RecommendDataListener is registered with the shelf manager for refresh callbacks and
 * removed in onDestroy. Each tap opens a list's detail page; a long press records the list in
 * selectedItem and shows a dialog whose listener acts on it. getPageTitle, syncSource,
 * onCreateDialog and the fields are what the collected-lists subclass builds on.
 */
package cn.velderio.yueduqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.favorite.BookListSource;
import cn.velderio.yueduqi.model.favorite.RecommendManager;
import cn.velderio.yueduqi.model.favorite.RefreshCallback;
import cn.velderio.yueduqi.model.favorite.ShelfManager;
import cn.velderio.yueduqi.ui.recommend.ActivityRecommendInfo;

/**
 * The user's own book lists, synced with the server on opening; a long press deletes one.
 */
public class ActivityMyRecommendlist extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Package-visible for the subclass, which reads bookListStore and selectedItem.
	 */
	ShelfManager bookListStore;
	RecommendListAdapter adapter;
	/**
	 * Set by each long press, and the dialog's action applies to it.
	 */
	BookList selectedItem;
	private RefreshCallback refreshCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recommend_list);
		bookListStore = Reader.getAppApi().getShelfManager();
		((TextView) findViewById(R.id.recommend_bar_title)).setText(getPageTitle());
		findViewById(R.id.bn_back).setOnClickListener(this);
		adapter = new RecommendListAdapter(this);
		// The list shows whatever source this hook returns, so a subclass changes the content by
		// overriding syncSource alone.
		adapter.source = syncSource();
		ListView listView = (ListView) findViewById(R.id.my_recommend_list);
		listView.setEmptyView(findViewById(R.id.my_list_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshCallback = new RecommendDataListener(this);
		bookListStore.addRefreshCallback(refreshCallback);
	}

	String getPageTitle() {
		return "我创建的书单";
	}

	/**
	 * Starts syncing the shown lists with the server and returns them.
	 */
	BookListSource syncSource() {
		RecommendManager lists = bookListStore.getRecommendManager();
		lists.sync();
		return lists;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity builds a managed dialog once per id and reuses it, so the dialog holds no item
		// itself; the chosen action reads selectedItem at that moment.
		return new AlertDialog.Builder(this).setItems(new String[] { "删除书单" },
				new RecommendDeleteListener(this)).create();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ActivityRecommendInfo.start(this, (BookList) adapter.getItem(position), false);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		selectedItem = (BookList) adapter.getItem(position);
		showDialog(12);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints each time the screen returns to the front.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		bookListStore.removeRefreshCallback(refreshCallback);
		super.onDestroy();
	}
}
