/*
 * Runs the main recommended-lists screen, whose four tabs share one RefreshList and one adapter.
 * The follow and favorite tabs swap the adapter's data between the shared ShelfManager's new and
 * hot shelves. The tag tab shows tag buttons fetched from the server, and the hot tab shows the
 * create panel with counts of the user's own and collected lists. Every tab change runs through
 * onCheckedChanged, which sets currentTab and then calls updateTabVisibility and updateFooter.
 * Shelf loading is started here, and its results return through listeners registered in
 * bindListeners and removed in onDestroy. A long press on a row selects it for the report dialog,
 * which posts its id to the server.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.velderio.net.ApiClient;
import cn.velderio.net.SimpleTask;
import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.ui.widget.list.RefreshListController;
import cn.velderio.ui.widget.list.RefreshListListener;
import cn.velderio.yueduqi.ActivityCollectRecommendlist;
import cn.velderio.yueduqi.ActivityMyRecommendlist;
import cn.velderio.yueduqi.ActivityTagRecommendList;
import cn.velderio.yueduqi.BaseActivity;
import cn.velderio.yueduqi.PullRefreshHeaderView;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.TagButtonClickListener;
import cn.velderio.yueduqi.ViewTagButtonList;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.MessageListener;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.favorite.ShelfManager;
import cn.velderio.yueduqi.model.favorite.RefreshCallback;
import cn.velderio.yueduqi.model.favorite.ShelfListener;
import cn.velderio.yueduqi.ui.account.ActivityPersonalCenter;
import cn.velderio.ui.widget.ProgressHud;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecommend extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		RadioGroup.OnCheckedChangeListener, TagButtonClickListener,
		MessageListener, RefreshListListener {

	RecommendBookAdapter adapter;
	RefreshList listView;
	RadioGroup tabGroup;
	ViewTagButtonList tagList;
	cn.velderio.ui.widget.LoadingDialog loadingDialog;
	ShelfManager recommendRepo;
	private TextView firstCountText;
	private TextView secondCountText;
	private View collectListButton;
	private View myListButton;
	/**
	 * Stays -1 until updateCounts or refreshCounts overwrites it with the size of the recommend
	 * manager (and of the favorite manager for collectListCount).
	 */
	private int myListCount = -1;
	private int collectListCount = -1;
	/**
	 * parseTags fills this list in place. fetchTags returns this same object, so after the first
	 * fetch tagNames and tempTags refer to one list.
	 */
	private ArrayList tempTags = new ArrayList();
	ArrayList tagNames = new ArrayList();

	private View createBookView;
	private BookList selectedItem;
	private ShelfListener listListener;
	private TextView noticeText;
	private PullRefreshHeaderView footerView;
	private RefreshCallback recommendListener;
	private RefreshListController refreshController;
	LoginPromptView loginPanel;
	boolean loginPanelShown = false;
	/**
	 * 0 means a list tab, 1 the tag panel and 2 the create panel. The initial -1 matches no case
	 * in updateTabVisibility, so nothing changes until a tab is picked.
	 */
	int currentTab = -1;

	// list positions are offset by one
	private int adjustPosition(int position) {
		// For example, position 1 becomes shelf index 0, and position 0 gives -1.
		return position - 1;
	}

	private void loadData() {
		// The dialog is handed a RecommendReloadListener bound to this activity, and the actual
		// request goes through onLoadMore, so it targets the checked tab's shelf.
		loadingDialog.show("数据加载中", new RecommendReloadListener(this));
		onLoadMore();
	}

	void parseTags(JSONObject json) {
		// A response without a "tags" array leaves the previous tags as they were; otherwise the
		// list is cleared and refilled in array order.
		JSONArray arr = json.optJSONArray("tags");
		if (arr != null) {
			tempTags.clear();
			for (int i = 0; i < arr.length(); i++) {
				String tagName = arr.optString(i);
				if (tagName != null)
					tempTags.add(tagName);
			}
		}
	}

	private void updateCounts() {
		myListCount = recommendRepo.getRecommendManager().size();
		collectListCount = recommendRepo.getFavoriteManager().size();
		firstCountText.setText(String.valueOf(myListCount));
		secondCountText.setText(String.valueOf(collectListCount));
	}

	private void initViews() {
		noticeText = (TextView) findViewById(R.id.notice_text);
		listView = (RefreshList) findViewById(R.id.list_view);
		refreshController = new RefreshListController(this);
		listView.setup(refreshController, this);
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		tagList = (ViewTagButtonList) findViewById(R.id.tag_view);
		createBookView = findViewById(R.id.book_create);
		collectListButton = findViewById(R.id.collect_list_container);
		myListButton = findViewById(R.id.my_list_container);
		collectListButton.setOnClickListener(this);
		myListButton.setOnClickListener(this);
		firstCountText = (TextView) findViewById(R.id.my_list_count);
		secondCountText = (TextView) findViewById(R.id.follow_list_count);
	}

	private void initAdapter() {
		updateNotice();
		footerView = new PullRefreshHeaderView(this, listView);
		listView.addFooterView(footerView);
		adapter = new RecommendBookAdapter(this);
		// The starting data follows the checked tab: favorite_tab reads the hot shelf, and any
		// other tab reads the new shelf.
		if (R.id.favorite_tab == tabGroup.getCheckedRadioButtonId())
			adapter.data = recommendRepo.getHotShelf();
		else
			adapter.data = recommendRepo.getNewShelf();
		listView.setAdapter(adapter);
		footerView.show();
	}

	private void updateNotice() {
		// With a badge the notice shows it. Without one the text is emptied and set INVISIBLE, so
		// it keeps its layout space.
		if ((Reader.getInstance().getMessageCenter().getTotalBadge()) != null) {
			noticeText.setVisibility(View.VISIBLE);
			noticeText.setText(Reader.getInstance().getMessageCenter().getTotalBadge());
		} else {
			noticeText.setVisibility(View.INVISIBLE);
			noticeText.setText("");
		}
	}

	private void bindListeners() {
		Reader.getInstance().getMessageCenter().addListener(this);
		findViewById(R.id.personal_center).setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		tagList.setButtonClickListener(this);
		recommendListener = new RecommendDataListener(this);
		findViewById(R.id.bn_create).setOnClickListener(this);
		listListener = new RecommendStateListener(this);
		// One listListener instance is attached to both shelves. All three registrations here are
		// undone in onDestroy.
		recommendRepo.addRefreshCallback(recommendListener);
		recommendRepo.getHotShelf().addListener(listListener);
		recommendRepo.getNewShelf().addListener(listListener);
		footerView.findViewById(R.id.load_more).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Called when switching to hot_tab, so the counts on the create panel are current when it
	 * appears.
	 */
	final void refreshCounts() {
		myListCount = recommendRepo.getRecommendManager().size();
		collectListCount = recommendRepo.getFavoriteManager().size();
		firstCountText.setText(String.valueOf(myListCount));
		secondCountText.setText(String.valueOf(collectListCount));
	}

	private void updateTabVisibility() {
		switch (currentTab) {
		case 0:
			listView.setVisibility(View.VISIBLE);
			tagList.setVisibility(View.GONE);
			createBookView.setVisibility(View.GONE);
			break;

		case 1:
			listView.setVisibility(View.GONE);
			createBookView.setVisibility(View.GONE);
			// A fetch is started only while tagNames is empty, so every visit to the tag tab with
			// no tags yet sends a new request.
			if (tagNames.size() == 0)
				tagNames = fetchTags();
			tagList.setVisibility(View.VISIBLE);
			break;

		case 2:
			listView.setVisibility(View.GONE);
			tagList.setVisibility(View.GONE);
			createBookView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Hides the keyboard, shows the progress HUD and starts an async post of type 1 to
	 * query_recommend_tags.php, with BookReportCallback bound to this activity. It returns
	 * tempTags immediately without waiting, so the returned list holds whatever parseTags has put
	 * in it so far.
	 */
	private ArrayList fetchTags() {
		DimenUtil.hideSoftInput(this);
		ProgressHud.show(this);
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(json);
		String url = ServerUrls.getApiUrl("query_recommend_tags.php");
		ApiClient requester = Reader.getInstance().getNetworkHelper();
		SimpleTask task = new SimpleTask(url, requester, true, json, new BookReportCallback(this));
		task.start();
		return tempTags;
	}

	/**
	 * The footer button's label has to match what the load_more branch in onClick does for the
	 * same tab.
	 */
	final void updateFooter() {
		switch (tabGroup.getCheckedRadioButtonId()) {
		case R.id.follow_tab:
			if (recommendRepo.getNewShelf().hasMore()) {
				footerView.setBnText("加载更多");
				footerView.show();
			} else if (!loadingDialog.isShowing() && adapter.isEmpty()) {
				footerView.setBnText("重试");
				footerView.show();
			} else {
				footerView.hide();
			}
			break;

		case R.id.favorite_tab:
			if (recommendRepo.getHotShelf().hasMore()) {
				footerView.setBnText("加载更多");
				footerView.show();
			} else if (!loadingDialog.isShowing() && adapter.isEmpty()) {
				footerView.setBnText("重试");
				footerView.show();
			} else {
				footerView.hide();
			}
			break;

		case R.id.hot_tab:
			// On this tab load_more opens the create screen.
			footerView.setBnText("新建书单");
			footerView.show();
			break;
		}
	}

	private void showLoginPanel() {
		// Each call creates and adds a new LoginPromptView, while onBackPressed only hides the
		// current one.
		loginPanel = new LoginPromptView(this, this);
		loginPanel.setOnTouchListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(loginPanel, params);
		loginPanel.getViews();
		loginPanel.setVisibility(View.VISIBLE);
	}

	final void reportRecommend() {
		ProgressHud.show(this);
		JSONObject json = new JSONObject();
		try {
			// Uses selectedItem, which onItemLongClick sets before showing the report dialog.
			json.put("rid", this.selectedItem.getId());
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(json);
		String url = ServerUrls.getApiUrl("user_report_recommend.php");
		ApiClient requester = Reader.getInstance().getNetworkHelper();
		SimpleTask task = new SimpleTask(url, requester, true, json, new ReportToastCallback(this));
		task.start();
	}

	@Override
	public void onMessageResult(boolean success, String message) {
		if (success)
			updateNotice();
	}

	@Override
	public void onTagClick(int position) {
		String tag = (String) tagNames.get(position);
		Intent intent = new Intent(this, ActivityTagRecommendList.class);
		intent.putExtra("tag", tag);
		startActivityForResult(intent, ActivityTagRecommendList.REQUEST_CODE);
	}

	@Override
	public boolean canLoadMore() {
		return true;
	}

	@Override
	public void onLoadMore() {
		// Calls reload() on the checked tab's shelf, not loadMore(); paging is done by the
		// footer's load_more button in onClick.
		if (R.id.favorite_tab == tabGroup.getCheckedRadioButtonId())
			recommendRepo.getHotShelf().reload();
		else
			recommendRepo.getNewShelf().reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK from a child activity opens the create screen.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
			startActivity(new Intent(this, ActivityCreateRecommend.class));
	}

	@Override
	public void onBackPressed() {
		if (loginPanelShown) {
			loginPanel.setVisibility(View.GONE);
			loginPanelShown = false;
		} else {
			// Without a login panel up, back handling is passed to the parent activity.
			getParent().onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// On the list tabs an empty shelf triggers loadData, so the first visit fetches data and
		// later visits reuse what is loaded.
		switch (tabGroup.getCheckedRadioButtonId()) {

		case R.id.follow_tab:
			adapter.data = recommendRepo.getNewShelf();
			if (adapter.data.size() == 0)
				loadData();
			currentTab = 0;
			break;

		case R.id.favorite_tab:
			adapter.data = recommendRepo.getHotShelf();
			if (adapter.data.size() == 0)
				loadData();
			currentTab = 0;
			break;

		case R.id.tag_tab:
			currentTab = 1;
			break;

		case R.id.hot_tab:
			currentTab = 2;
			refreshCounts();
			break;

		default:
			break;
		}
		// The order matters: updateFooter reads adapter.isEmpty(), so it has to run after the data
		// swap and the notify.
		adapter.notifyDataSetChanged();
		updateTabVisibility();
		updateFooter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_center:
			ActivityPersonalCenter.start(this);
			break;

		case R.id.my_list_container:
			startActivity(new Intent(this, ActivityMyRecommendlist.class));
			break;

		case R.id.collect_list_container:
			startActivity(new Intent(this, ActivityCollectRecommendlist.class));
			break;

		case R.id.bn_create:
			Intent intent = new Intent(this, ActivityCreateRecommend.class);
			// Logged-out users get the login prompt overlay instead, and loginPanelShown lets back
			// dismiss it.
			if (AccountManager.getInstance().isLoggedIn())
				startActivity(intent);
			else {
				loginPanelShown = true;
				showLoginPanel();
			}
			break;

		case R.id.load_more:
			// This mirrors updateFooter's labels. The tag tab falls into the else branch together
			// with the hot tab and also opens the create screen.
			if (R.id.favorite_tab == tabGroup.getCheckedRadioButtonId()) {
				loadingDialog.show("数据加载中");
				recommendRepo.getHotShelf().loadMore();
			} else if (R.id.follow_tab == tabGroup.getCheckedRadioButtonId()) {
				loadingDialog.show("数据加载中");
				recommendRepo.getNewShelf().loadMore();
			} else {
				startActivity(new Intent(this, ActivityCreateRecommend.class));
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		loadingDialog = new LoadingDialog(this);
		recommendRepo = Reader.getAppApi().getShelfManager();
		initViews();
		initAdapter();
		bindListeners();
		loadData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				wrapper);
		ArrayList items = new ArrayList();
		items.add("举报该书单");
		ArrayAdapter adapter = new ArrayAdapter(wrapper,
				android.R.layout.simple_list_item_1, items);
		builder.setSingleChoiceItems(adapter, -1, new ReportConfirmListener(
				this));
		return builder.create();
	}

	@Override
	protected void onDestroy() {
		Reader.getInstance().getMessageCenter().removeListener(this);
		loadingDialog.release();
		recommendRepo.removeRefreshCallback(recommendListener);
		recommendRepo.getHotShelf().removeListener(listListener);
		recommendRepo.getNewShelf().removeListener(listListener);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only the follow and favorite tabs map rows to books; on other tabs temp stays null and
		// the click is ignored.
		int index = adjustPosition(position);
		BookList temp = null;
		switch (tabGroup.getCheckedRadioButtonId()) {
		case R.id.follow_tab:
			temp = recommendRepo.getNewShelf().getBook(index);
			break;
		case R.id.favorite_tab:
			temp = recommendRepo.getHotShelf().getBook(index);
			break;
		default:
			break;
		}
		if (temp != null)
			ActivityRecommendInfo.start(this, temp, false);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		int index = adjustPosition(position);
		// Returns true on the two list tabs even when no book is found at the index, so the long
		// press is consumed without a dialog.
		if (tabGroup.getCheckedRadioButtonId() == R.id.favorite_tab)
			selectedItem = recommendRepo.getHotShelf().getBook(index);
		else if (tabGroup.getCheckedRadioButtonId() == R.id.follow_tab)
			selectedItem = recommendRepo.getNewShelf().getBook(index);
		else
			return false;
		if (selectedItem != null)
			showDialog(11);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
		Reader.getAppApi().reportActiveDaily();
		// Counts are refreshed on every resume, so coming back from the my-list or collect screens
		// shows current sizes.
		updateCounts();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Consuming touches on the login overlay keeps the list and tabs beneath from reacting
		// while it is shown.
		if (view == loginPanel)
			return true;
		else
			return false;
	}
}
