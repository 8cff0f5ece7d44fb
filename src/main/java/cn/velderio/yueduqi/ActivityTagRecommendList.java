/*
 * Shows the book lists that the shelf manager keeps under one tag, and reloads that shelf on
 * opening behind a progress HUD. A TagRecommendLoadCallback is registered on the shelf and removed
 * in onDestroy. updateList, showEmptyView and deleteSelected are package-visible so that helpers
 * in this package can call them. Tapping the footer loads the next page; a long press stores the
 * list and offers a report, which deleteSelected posts to the server.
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

import cn.velderio.net.SimpleTask;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.favorite.BookShelf;
import cn.velderio.yueduqi.model.favorite.ShelfListener;
import cn.velderio.yueduqi.ui.recommend.ActivityRecommendInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The book lists carrying one tag (extra "tag"), paged by a footer; a long press reports a list.
 */
public class ActivityTagRecommendList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final int REQUEST_CODE = 2;

	TagRecommendAdapter adapter;
	private BookShelf shelf;
	private ShelfListener shelfListener;
	private BookList selectedItem;
	private PullRefreshHeaderView footerView;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_recommend_list);
		String tag = getIntent().getStringExtra("tag");
		((TextView) findViewById(R.id.recommend_bar_title)).setText(tag);
		findViewById(R.id.bn_back).setOnClickListener(this);
		emptyView = findViewById(R.id.tag_list_empty);
		// The shelf is looked up by the tag text, so the title and the content share one key.
		shelf = Reader.getAppApi().getShelfManager().getShelf(tag);
		ListView listView = (ListView) findViewById(R.id.tag_recommend_list);
		footerView = new PullRefreshHeaderView(this, listView);
		listView.addFooterView(footerView);
		// The whole footer view is the click target, and onClick tells it apart from the back
		// button by identity.
		footerView.setOnClickListener(this);
		footerView.hide();
		adapter = new TagRecommendAdapter(this);
		adapter.source = shelf;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		shelfListener = new TagRecommendLoadCallback(this);
		shelf.addListener(shelfListener);
		ProgressHud.show(this);
		shelf.reload();
	}

	/**
	 * Shows the footer while the server holds more lists than are loaded.
	 */
	void updateList() {
		if (shelf.hasMore()) {
			footerView.setBnText("加载更多");
			footerView.show();
		} else {
			footerView.hide();
		}
	}

	void showEmptyView(boolean show) {
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reports the long-pressed list.
	 */
	void deleteSelected() {
		ProgressHud.show(this);
		JSONObject json = new JSONObject();
		try {
			// Only the list id goes into the body; the headers are added afterwards.
			json.put("rid", selectedItem.getId());
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(json);
		String url = ServerUrls.getApiUrl("user_report_recommend.php");
		// The task starts at once, and TagReportCallback receives its reply.
		new SimpleTask(url, Reader.getInstance().getNetworkHelper(), true, json, new TagReportCallback(this)).start();
	}

	@Override
	public void onClick(View v) {
		// Any other click is the back button, the only other view given this listener.
		if (v == footerView) {
			ProgressHud.show(this);
			shelf.loadMore();
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getBook can return null for a position with no list, and such taps are ignored.
		BookList list = shelf.getBook(position);
		if (list != null) {
			ActivityRecommendInfo.start(this, list, false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		selectedItem = shelf.getBook(position);
		if (selectedItem == null) {
			// false leaves the long press unhandled, so no dialog opens for a missing list.
			return false;
		}
		// 11 is the only dialog id, and onCreateDialog ignores it.
		showDialog(11);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setItems(new String[] { "举报该书单" },
				new TagDeleteDialogListener(this)).create();
	}

	@Override
	protected void onDestroy() {
		// Removed here so that the shelf stops calling back into this destroyed screen.
		shelf.removeListener(shelfListener);
		super.onDestroy();
	}
}
