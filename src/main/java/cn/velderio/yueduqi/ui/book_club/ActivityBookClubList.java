/*
 * Shows the list of book clubs held by the shared BookClubListBase model, with pull-to-load, an
 * empty-state prompt and badge text from the message center. The activity registers with both the
 * model and the message center, and unregisters from both in onDestroy. A fetch starts from
 * onResume when the model is expired, from onLoadMore, or after a successful return from login.
 * The model's changes arrive in onChanged, which closes the loading dialog, ends a pending list
 * load and redraws. Tapping a club row opens ActivityBookClubInfo for that club.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.ui.widget.list.RefreshListController;
import cn.velderio.ui.widget.list.RefreshListListener;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.AlertDialogView;
import cn.velderio.yueduqi.AlertLeftClickListener;
import cn.velderio.yueduqi.AlertRightClickListener;
import cn.velderio.yueduqi.BaseActivity;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.MessageListener;
import cn.velderio.yueduqi.model.bookclub.BookClubListBase;
import cn.velderio.yueduqi.model.bookclub.BookClubListener;
import cn.velderio.yueduqi.ui.account.ActivityPersonalCenter;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.ad.ActivityAdAppList;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

import java.util.ArrayList;

public class ActivityBookClubList extends BaseActivity implements
		OnClickListener, RefreshListListener,
		OnTouchListener, OnItemClickListener, AlertLeftClickListener,
		AlertRightClickListener, MessageListener, BookClubListener {
	BookClubListBase clubListModel;
	ArrayList clubs;
	private RefreshList refreshList;
	private BookClubListAdapter listAdapter;
	private View emptyView;
	private AlertDialogView loginDialog;
	private int loginRequestCode = 1;
	private LoadingDialog loadingDialog;
	private boolean loadPending = false;

	private TextView userNameView;
	private RefreshListController refreshController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.log("book club list");
		setContentView(R.layout.umeng_xp_dc_template_grid_item);
		loadingDialog = new LoadingDialog(this);

		clubListModel = BookClubListBase.getInstance();
		// This only shows the dialog. The fetch itself starts in onResume, which checks
		// isExpired() again.
		if (clubListModel.isExpired())
			loadingDialog.show("数据加载中");

		initViews();
		initAdapter();
		bindListeners();
		// The first empty check runs on whatever the adapter holds before any fetch completes.
		updateEmptyState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the shared message center and model so they do not call back into a
		// destroyed activity.
		Reader.getInstance().getMessageCenter().removeListener(this);
		loadingDialog.release();
		clubListModel.removeListener(this);
		listAdapter.release();
	}

	private void initViews() {
		userNameView = (TextView) findViewById(R.id.user_name);
		emptyView = findViewById(R.id.book_club_empty_prompt);
		refreshList = (RefreshList) findViewById(R.id.list);
		refreshController = new RefreshListController(this);
		refreshList.setup(refreshController, this);
	}

	private void initAdapter() {
		refreshUserName();
		listAdapter = new BookClubListAdapter(this);
		refreshList.setAdapter(listAdapter);
	}

	private void bindListeners() {
		Reader.getInstance().getMessageCenter().addListener(this);
		refreshList.setOnItemClickListener(this);
		clubListModel.addListener(this);
		findViewById(R.id.shuzhai).setOnClickListener(this);
		findViewById(R.id.login_book_club_list).setOnClickListener(this);
	}

	@Override
	public void onChanged() {
		dismissLoading();
		// loadPending is set only by onLoadMore, so onLoadComplete runs only after a pull-to-refresh
		// and not after other change notifications.
		if (loadPending) {
			loadPending = false;
			refreshList.onLoadComplete();
		}
		updateEmptyState();
	}

	@Override
	public void onMessageResult(boolean success, String error) {
		if (success)
			refreshUserName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shuzhai:
			ActivityAdAppList.startActivity(this);
			break;
		case R.id.login_book_club_list:
			ActivityPersonalCenter.start(this);
			break;
		}

	}

	/**
	 * Shows getTotalBadge() in userNameView when it is non-null. Otherwise it clears the text and
	 * uses INVISIBLE, so the view keeps its layout space. It runs at setup and after each
	 * successful message result.
	 */
	private void refreshUserName() {
		if (Reader.getInstance().getMessageCenter().getTotalBadge() != null) {
			userNameView.setVisibility(View.VISIBLE);
			userNameView.setText(Reader.getInstance().getMessageCenter()
					.getTotalBadge());
		} else {
			userNameView.setVisibility(View.INVISIBLE);
			userNameView.setText("");
		}
	}

	private void refreshClubs() {
		clubListModel.fetch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
			clubListModel.fetch();
		}
	}

	private void dismissLoading() {
		if (loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg0 == loginDialog) {
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		if (view instanceof BookClubListItemView) {
			if (view != null)
				ActivityBookClubInfo.start(this,
						((BookClubListItemView) view).item.getBookId(),
						((BookClubListItemView) view).item.getBookName());

		}

	}

	@Override
	public void onAlertLeftClick(View v) {
		loginDialog.setVisibility(View.GONE);
	}

	@Override
	public void onAlertRightClick(View v) {
		Intent i = new Intent(this, ActivityAccountLogin.class);
		startActivityForResult(i, loginRequestCode);
		loginDialog.setVisibility(View.GONE);
	}

	final void showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new AlertDialogView(this, "登录提示", "关注书吧需先登录，是否登录？",
					"取消", "确定");
			loginDialog.setOnTouchListener(this);
			loginDialog.setOnLeftClickListener(this);
			loginDialog.setOnRightClickListener(this);
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			FrameLayout bookshelf_frameLayout = (FrameLayout) findViewById(R.id.login);
			bookshelf_frameLayout.addView(loginDialog, fParams);
		}
		loginDialog.getViews();
		loginDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes a visible login overlay first. Otherwise back is forwarded to the parent activity
	 * that hosts this one.
	 */
	@Override
	public void onBackPressed() {
		if (loginDialog != null && loginDialog.getVisibility() == View.VISIBLE) {
			loginDialog.setVisibility(View.GONE);
		} else {
			getParent().onBackPressed();
		}
	}

	/**
	 * Always allows loading more, and each load calls the same fetch() used elsewhere.
	 */
	@Override
	public boolean canLoadMore() {
		return true;
	}

	@Override
	public void onLoadMore() {
		loadPending = true;
		refreshClubs();
	}

	/**
	 * With zero adapter rows, the empty prompt replaces the list. With rows, the views are swapped
	 * back only if the list is not already visible, so repeated calls with data leave visibility
	 * alone.
	 */
	public void updateEmptyState() {
		listAdapter.notifyDataSetChanged();
		if (listAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			refreshList.setVisibility(View.GONE);
		} else if (refreshList.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			refreshList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	/**
	 * Redraws rows that may have changed while paused. An expired model shows the loading dialog
	 * and refetches, and onChanged dismisses the dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
		listAdapter.notifyDataSetChanged();
		if (clubListModel.isExpired()) {
			loadingDialog.show("数据加载中");
			clubListModel.fetch();
		}
	}

}
