/*
 * Base screen for lists that load page by page. onCreate inflates the list layout, builds the
 * footer, loading dialog and adapter, calls loadInitialData, wires the clicks, then calls
 * onRefresh. Subclasses supply row count, row creation and binding, and report each fetch through
 * onResult. onResult hides the loading dialog, attaches or drops the load-more footer according to
 * hasMoreData, and refreshes the adapter. Tapping the footer's load-more button calls onRefresh
 * again.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.yueduqi.PullRefreshHeaderView;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.post.task.CommentCallback;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

public abstract class RefreshListBaseActivity extends Activity
		implements View.OnClickListener, CommentCallback {
	private RefreshList listView;
	protected NavigationBar navigationBar;
	protected LoadingDialog loadingDialog;
	private PullRefreshHeaderView footerView;
	private RefreshListAdapter adapter;

	private void initViews() {
		listView = (RefreshList) findViewById(R.id.list);
		// The footer is built against the list but not attached here; addFooter attaches it once
		// onResult learns that more data exists.
		footerView = new PullRefreshHeaderView(this, listView);

		loadingDialog = new LoadingDialog(this);
		navigationBar = ((NavigationBar) findViewById(R.id.nav_bar));
		adapter = new RefreshListAdapter(this);
		listView.setAdapter(adapter);
		// loadInitialData runs before bindClickListeners and before the first onRefresh, so at
		// that point no clicks are wired and no fetch has been made.
		loadInitialData();
	}
	protected abstract void loadInitialData();

	private void bindClickListeners() {
		navigationBar.getLeftBn().setOnClickListener(this);
		footerView.findViewById(R.id.load_more).setOnClickListener(this);

	}

	private void addFooter() {
		// The count check keeps the footer from being added twice when several results in a row
		// report more data; it treats any footer as this one.
		if (listView.getFooterViewsCount() == 0)
			listView.addFooterView(footerView);
	}

	private void removeFooter() {
		if (listView.getFooterViewsCount() != 0)
			listView.removeFooterView(footerView);
	}

	protected abstract void onChildClick(View view);
	
	protected abstract int getItemCount();
	
	protected abstract View createRow();

	protected abstract void onRefresh();

	protected abstract void loadOnResume();
	
	protected abstract void bindRow(View v,int position);

	protected abstract boolean hasMoreData();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.load_more:
			onRefresh();
			break;
		default:
			// Any id not handled above falls through to onChildClick, so subclasses can handle
			// their own views bound to this listener.
			onChildClick(v);
			break;
		}
	}

	@Override
	public void onResult(boolean hasMore, boolean canRefresh, String errorMsg) {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// The first flag chooses between updating the list and showing the 加载失败 toast. When it is
		// true, hasMoreData decides whether the footer stays; for example, true with hasMoreData
		// false removes the footer and refreshes the rows.
		if(hasMore){
			if (hasMoreData()) {
				addFooter();
			}
			else {
				removeFooter();
			}
			notifyAdapterChanged();
		}else{
			Toast.makeText(this, "加载失败", Toast.LENGTH_LONG).show();
		}
	}
	protected void notifyAdapterChanged(){
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_list);
		initViews();
		bindClickListeners();
		onRefresh();
	}

	@Override
	protected void onResume() {
		// loadOnResume runs before super.onResume.
		loadOnResume();
		super.onResume();
	}

}
