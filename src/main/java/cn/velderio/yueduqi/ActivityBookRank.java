/*
 * Runs the discovery screen, with four lists that a radio group switches between: a hot feed with
 * an ad banner header, categories, rank lists, and a recommendation feed. The hot and
 * recommendation lists carry a load-more footer. All data comes from one DiscoverSource. Its two
 * feeds report back through onLoaded and onReset, and the loading dialog shown before each request
 * is dismissed in onLoaded. The checked radio button decides which adapter and footer onLoaded
 * updates.
 */
package cn.velderio.yueduqi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.BookListListener;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.MessageListener;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.model.discover.DiscoverSource;
import cn.velderio.yueduqi.ui.account.ActivityPersonalCenter;
import cn.velderio.yueduqi.ui.ad.ActivityAdAppList;
import cn.velderio.yueduqi.ui.ad.AdCycleScroll;
import cn.velderio.yueduqi.ui.stat.EventReporter;
import cn.velderio.yueduqi.ui.stat.ItemAdapter;

import com.umeng.a.a_2;

public class ActivityBookRank extends BaseActivity implements
		OnClickListener, OnTouchListener, OnScrollListener,
		OnItemClickListener, OnCheckedChangeListener, MessageListener,
		BookListListener {

	private TextView titleView;
	/**
	 * Shared source for the hot feed (getHotFeed), the recommendation feed (getTuijianFeed),
	 * categories and ranks. This activity registers on both feeds and unregisters in onDestroy.
	 */
	private DiscoverSource rankData;
	private RadioGroup categoryGroup;
	private ListView rankListFirst;
	private ListView rankListSecond;
	private ListView rankListThird;
	private ListView rankListFourth;
	private View searchButton;
	/**
	 * Used as list footers. Each one's load_more button routes to reloadSelectedTab, and its text
	 * switches between load-more and retry.
	 */
	private PullRefreshHeaderView firstFooter;
	private PullRefreshHeaderView fourthFooter;
	private ItemAdapter fourthAdapter;
	private BookListAdapter firstAdapter;
	private PairListAdapter secondAdapter;
	private RankListAdapter thirdAdapter;
	private AdCycleScroll adBanner;
	private LoadingDialog loadingDialog;

	/**
	 * Records the book id with EventReporter before opening the book's info screen. A row without
	 * a tag is ignored.
	 */
	private void onFourthItemClick(View view, int position, long id) {
		if (view instanceof BookItemView) {
			if (view.getTag() == null) {
				return;
			}
			EventReporter.getInstance().addEvent(((Book) view.getTag()).getId());
			ActivityBookInfo.startWithBook(this,
					((Book) view.getTag()));
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		categoryGroup = (RadioGroup) findViewById(R.id.radio_group_category);
		rankListFirst = (ListView) findViewById(R.id.listView_rank_first);
		rankListSecond = (ListView) findViewById(R.id.listView_rank_second);
		rankListThird = (ListView) findViewById(R.id.listView_rank_third);
		rankListFourth = (ListView) findViewById(R.id.listView_rank_fourth);
		searchButton = findViewById(R.id.bn_search);
	}

	/**
	 * The ad banner header and the footer are not BookItemView rows, so clicks on them are ignored
	 * here.
	 */
	private void onFirstItemClick(View view, int position, long id) {
		if (view instanceof BookItemView) {
			if (view.getTag() == null) {
				return;
			}
			ActivityBookInfo.startWithBook(this,
					((Book) view.getTag()));
		}
	}

	@SuppressWarnings("deprecation")
	private void initLists() {
		updateTitle();
		adBanner = new AdCycleScroll(PageSource.kPaiHang, this);
		adBanner.setActivity(this);
		firstFooter = new PullRefreshHeaderView(this, rankListFirst);
		rankListFirst.addHeaderView(adBanner, null, true);
		rankListFirst.addFooterView(firstFooter);
		fourthFooter = new PullRefreshHeaderView(this, rankListFourth);
		rankListFourth.addFooterView(fourthFooter);
		if (rankData.getHotFeed().hasMore()) {
			firstFooter.show();
		} else {
			firstFooter.hide();
		}
		if (rankData.getTuijianFeed().hasMore()) {
			fourthFooter.show();
		} else {
			fourthFooter.hide();
		}
		fourthAdapter = new ItemAdapter(this,
				rankData.getTuijianFeed());
		rankListFourth.setAdapter(fourthAdapter);
		firstAdapter = new BookListAdapter(this,
				rankData.getHotFeed());
		rankListFirst.setAdapter(firstAdapter);
		secondAdapter = new PairListAdapter(this,
				rankData.getCategories());
		rankListSecond.setAdapter(secondAdapter);
		thirdAdapter = new RankListAdapter(this, rankData.getRanks());
		rankListThird.setAdapter(thirdAdapter);
	}

	/**
	 * The categories list has no header, so the row position is passed as the category index.
	 */
	private void onClassifyItemClick(View view, int position, long id) {
		Intent intent = new Intent(this, ActivityClassifyBooks.class);
		intent.putExtra("category_index", position);
		startActivity(intent);
	}

	private void bindListeners() {
		Reader.getInstance().getMessageCenter().addListener(this);
		findViewById(R.id.bn_personal_center).setOnClickListener(this);
		categoryGroup.setOnCheckedChangeListener(this);
		rankListFirst.setOnItemClickListener(this);
		rankListSecond.setOnItemClickListener(this);
		rankListThird.setOnItemClickListener(this);
		rankListFourth.setOnItemClickListener(this);
		firstFooter.findViewById(R.id.load_more).setOnClickListener(
				this);
		fourthFooter.findViewById(R.id.load_more).setOnClickListener(
				this);
		rankData.getHotFeed().addListener(this);
		rankData.getTuijianFeed().addListener(this);
		rankListFirst.setOnScrollListener(this);
		rankListFourth.setOnScrollListener(this);
		findViewById(R.id.bn_ads).setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Same as the category case: the position goes to ActivityRankBooks as rank_list_index.
	 */
	private void onRankItemClick(View v, int position, long id) {
		Intent intent = new Intent(this, ActivityRankBooks.class);
		intent.putExtra("rank_list_index", position);
		startActivity(intent);
	}

	private void updateTitle() {
		if (Reader.getInstance().getMessageCenter().getTotalBadge() != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Reader.getInstance().getMessageCenter().getTotalBadge());
		} else {
			titleView.setVisibility(View.INVISIBLE);
			titleView.setText("");
		}
	}

	/**
	 * The recommendation feed is fetched lazily, the first time its tab opens with an empty
	 * adapter.
	 */
	private void loadFourthIfEmpty() {
		if (fourthAdapter.isEmpty()) {
			loadingDialog.show("数据加载中");
			rankData.getTuijianFeed().refresh();
		}
	}

	/**
	 * Asks the feed of the checked tab for its next page; the result arrives in onLoaded.
	 */
	private void reloadSelectedTab() {
		loadingDialog.show("数据加载中");
		if (R.id.radio_hot_list == categoryGroup.getCheckedRadioButtonId()) {
			rankData.getHotFeed().loadMore();
		} else if (R.id.radio_recommand_list == categoryGroup
				.getCheckedRadioButtonId()) {
			rankData.getTuijianFeed().loadMore();
		}
	}

	@Override
	public void onReset() {
		firstAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMessageResult(boolean succ, String msg) {
		if (succ) {
			updateTitle();
		}
	}

	@Override
	public void onLoaded(boolean init, boolean succ) {
		loadingDialog.dismiss();
		if (succ) {
			if (R.id.radio_recommand_list == categoryGroup
					.getCheckedRadioButtonId()) {
				fourthAdapter.notifyDataSetChanged();
				fourthFooter.setBnText("加载更多");
				if (rankData.getTuijianFeed().hasMore()) {
					fourthFooter.show();
				} else {
					fourthFooter.hide();
				}
			} else if (R.id.radio_hot_list == categoryGroup
					.getCheckedRadioButtonId()) {
				firstAdapter.notifyDataSetChanged();
				firstFooter.setBnText("加载更多");
				if (rankData.getHotFeed().hasMore()) {
					firstFooter.show();
				} else {
					firstFooter.hide();
				}
			}
		} else {
			if (firstAdapter.isEmpty()) {
				firstFooter.setBnText("重试");
				firstFooter.show();
			}
			if (R.id.radio_recommand_list == categoryGroup
					.getCheckedRadioButtonId() && fourthAdapter.isEmpty()) {
				fourthFooter.setBnText("重试");
				fourthFooter.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (!adBanner.removeOverlay())
			getParent().onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_hot_list:
			rankListThird.setVisibility(View.GONE);
			rankListSecond.setVisibility(View.GONE);
			rankListFirst.setVisibility(View.VISIBLE);
			rankListFourth.setVisibility(View.GONE);
			break;
		case R.id.radio_classify:
			rankListFirst.setVisibility(View.GONE);
			rankListThird.setVisibility(View.GONE);
			rankListSecond.setVisibility(View.VISIBLE);
			rankListFourth.setVisibility(View.GONE);
			break;
		case R.id.radio_rank_list:
			rankListFirst.setVisibility(View.GONE);
			rankListSecond.setVisibility(View.GONE);
			rankListThird.setVisibility(View.VISIBLE);
			rankListFourth.setVisibility(View.GONE);
			break;
		case R.id.radio_recommand_list:
			rankListFirst.setVisibility(View.GONE);
			rankListSecond.setVisibility(View.GONE);
			rankListThird.setVisibility(View.GONE);
			rankListFourth.setVisibility(View.VISIBLE);
			loadFourthIfEmpty();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ads:
			ActivityAdAppList.startActivity(this);
			break;
		case R.id.bn_personal_center:
			ActivityPersonalCenter.start(this);
			break;
		case R.id.load_more:
			reloadSelectedTab();
			break;
		case R.id.bn_search:
			startActivity(new Intent(this, ActivityBookSearcher.class));
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_rank);
		loadingDialog = new LoadingDialog(this);
		rankData = Reader.getAppApi().getDiscoverSource();
		initViews();
		initLists();
		bindListeners();
		if (rankData.getHotFeed().isExpired()) {
			if (firstAdapter.isEmpty()) {
				loadingDialog.show("数据加载中");
			}
			rankData.getHotFeed().refresh();
		}
	}

	@Override
	protected void onDestroy() {
		Reader.getInstance().getMessageCenter().removeListener(this);
		rankData.getHotFeed().removeListener(this);
		rankData.getTuijianFeed().removeListener(this);
		loadingDialog.release();
		adBanner.destroy();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (parent.equals(rankListFirst)) {
			onFirstItemClick(view, position, id);
		} else if (parent.equals(rankListThird)) {
			onRankItemClick(view, position, id);
		} else if (parent.equals(rankListSecond)) {
			onClassifyItemClick(view, position, id);
		} else if (parent.equals(rankListFourth)) {
			onFourthItemClick(view, position, id);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
		adBanner.setAutoTurn(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
		Reader.getAppApi().reportActiveDaily();
		adBanner.setAutoTurn(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0)
			adBanner.setAutoTurn(true);
		else
			adBanner.setAutoTurn(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
