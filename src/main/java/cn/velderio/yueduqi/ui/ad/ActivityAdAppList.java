/*
 * Screen with up to three tabs: an app recommendation list fed by AppListAd, and joke and news
 * lists that each page through their own AdDataLoader inside a RefreshList with an install footer.
 * onCreate shows a progress dialog and starts the app load at once. The joke and news loaders
 * start when their tab is selected while empty, or when a list asks for more. Both report through
 * onResult, which refreshes that list, reports a view and fills its footer. Online config flags
 * decide which tabs are visible.
 */
package cn.velderio.yueduqi.ui.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;

import cn.velderio.util.AppLog;
import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.ui.widget.list.RefreshListController;
import cn.velderio.ui.widget.list.RefreshListListener;
import cn.velderio.yueduqi.BaseActivity;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.AdReporter;
import cn.velderio.yueduqi.model.ad.AppListAd;
import cn.velderio.yueduqi.model.ad.AppListListener;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;

public class ActivityAdAppList extends BaseActivity implements	
		View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, AppListListener, RefreshListListener  {

	private ListView appListView;
	private AdAppListAdapter appAdapter;
	
	private RadioGroup tabGroup;
	private RadioButton appTab, jokeTab, newsTab;
	private RefreshList jokeRefreshList;
	private RefreshList newsRefreshList;
	private AdMoreListAdapter jokeAdapter;
	private AdListAdapter newsAdapter;
	
	/**
	 * Loads the first tab's apps; this activity is its listener and cancels it in onDestroy.
	 */
	AppListAd loader;
	AdDataLoader jokeLoader;
	AdDataLoader newsLoader;
	/**
	 * Refers to the news loader's own items list, assigned in onCreate.
	 */
	ArrayList<CommentData> adapter;
	private RefreshListController jokeFootLoader;
	private RefreshListController newsFootLoader;
	private ViewJokeAndNewsFootView jokeFootView;
	private ViewJokeAndNewsFootView newsFootView;
	/**
	 * Footer icons are decoded on the first successful load of each list and reused after that.
	 */
	private Bitmap jokeIcon;
	private Bitmap newsIcon;
	
	public static void startActivity(Context context) {
		AppLog.log("app ad");
		Intent intent = new Intent(context, ActivityAdAppList.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("app ad");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.umeng_xp_cm_download_detail);
		
		// Dismissed when onAppsLoaded reports back, on success or failure.
		ProgressHud.show(this);

		loader = new AppListAd(PageSource.kJingPin, 0, AdPlacement.kRecommend);
		loader.load(this);
		
		// Each listener tags its result, true for joke and false for news, so one onResult serves
		// both lists.
		jokeLoader = new AdDataLoader(AdCategory.kEasyJoke, new AdLoadListener() {
			@Override
			public void onResult(boolean res) {
				ActivityAdAppList.this.onResult(res, true);
			}
		});
		newsLoader = new AdDataLoader(AdCategory.kNews, new AdLoadListener() {
			@Override
			public void onResult(boolean res) {
				ActivityAdAppList.this.onResult(res, false);
			}
		});
		adapter = newsLoader.items;
		
		initViews();
		
		// Must run after initViews, which assigns tabGroup and both refresh lists that it uses.
		bindListeners();	
	}

	private void initViews() {
		appListView = (ListView) findViewById(R.id.adList);
		appAdapter = new AdAppListAdapter(this);
		appListView.setAdapter(appAdapter);
		tabGroup = (RadioGroup) findViewById(R.id.buttonGrouop);
		appTab = (RadioButton) findViewById(R.id.adListButton);
		jokeTab = (RadioButton) findViewById(R.id.jokeListButton);
		newsTab = (RadioButton) findViewById(R.id.newListButton);
		
		// Each refresh list gets its own controller and footer, with this activity as the listener
		// that handles load-more.
		jokeFootLoader = new RefreshListController(this);
		jokeFootView = new ViewJokeAndNewsFootView(this);
		jokeRefreshList = (RefreshList)findViewById(R.id.jokeList);
		jokeRefreshList.setup(jokeFootLoader, this);
		// Footers are added before setAdapter, which older ListView versions require.
		jokeRefreshList.addFooterView(jokeFootView);
		jokeAdapter = new AdMoreListAdapter(this);
		jokeRefreshList.setAdapter(jokeAdapter);
		
		newsRefreshList = (RefreshList)findViewById(R.id.newsList);
		newsFootLoader = new RefreshListController(this);
		newsFootView = new ViewJokeAndNewsFootView(this);
		newsRefreshList.setup(newsFootLoader, this);
		newsRefreshList.addFooterView(newsFootView);
		newsAdapter = new AdListAdapter(this);
		newsRefreshList.setAdapter(newsAdapter);
		
		// A tab shows only when its flag equals 1, and with neither flag set the whole tab group
		// is hidden.
		boolean showNews = Reader.getInstance().getOnlineConfig().getNewsFlag() == 1;
		boolean showJoke = Reader.getInstance().getOnlineConfig().getCrossTalkFlag() == 1;
		
		if (!showNews && !showJoke) {
			tabGroup.setVisibility(View.GONE);
		} else  {	
			if (!showNews) {
				newsTab.setVisibility(View.GONE);
			}
			if (!showJoke) {
				jokeTab.setVisibility(View.GONE);
			}
		} 
	}
	
	private void bindListeners() {
		findViewById(R.id.bnBack).setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		newsRefreshList.setOnItemClickListener(this);
		jokeRefreshList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnBack:
			finish();
			break;
		}
	}
	
	/**
	 * Set once the shown apps have been reported, so reportAppsShown runs at most once.
	 */
	private boolean loaded = false;
	
	public void loadAds() {
		if (!loaded) {
			// With no apps yet nothing is reported and loaded stays false, so a later call can
			// still report.
			if (loader.getAppCount() != 0) {
				loader.reportAppsShown();
				loaded = true;
			}
		}
	}
	
	@Override
	public void onAppsLoaded(boolean res) {
		// An empty or failed result leaves the app list as it was.
		ProgressHud.dismiss(this);
		if (res && loader.getAppCount() != 0) {
			appAdapter.notifyDataSetChanged();
			loadAds();
		} 
	}
	
	private void onResult(boolean res, boolean joke) {
		// The dialog from onCreate or a tab switch is dismissed whatever the result.
		ProgressHud.dismiss(this);
		if (res) {
			// The list to refresh is the one whose loader delivered the result.
			if (joke) {
				jokeAdapter.notifyDataSetChanged();
				AdReporter.getInstance().reportView(11113, AdPlacement.kTabYule, PageSource.kJokeAndNews);
				jokeRefreshList.onLoadComplete();
				//内涵段子安装试用
				jokeFootView.show();
				jokeFootView.setMessage("安装内涵段子客户端看更多搞笑段子");
				// The icon is decoded only on the first successful joke load; later loads reuse
				// it.
				if (jokeIcon == null)
					jokeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.neihantuzi);
				jokeFootView.setAppIcon(jokeIcon);
				// The same id passed to reportView above is given to the footer.
				jokeFootView.setAppId(11113);
				jokeFootView.setAppName("内涵段子");
				jokeFootView.setAppUrl(ServerUrls.getAppsUrl("app/reader.apk"));
			} else {
				newsAdapter.notifyDataSetChanged();
				AdReporter.getInstance().reportView(11112, AdPlacement.kTabYule, PageSource.kJokeAndNews);
				newsRefreshList.onLoadComplete();
				//今日头条安装试用
				newsFootView.show();
				newsFootView.setMessage("安装今日头条客户端看更多新闻");
				if (newsIcon == null)
					newsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.jintouicon);
				newsFootView.setAppIcon(newsIcon);
				newsFootView.setAppId(11112);
				newsFootView.setAppName("今日头条");
				newsFootView.setAppUrl(ServerUrls.getAppsUrl("app/reader.apk"));
			}
		} else {
			// A failed load only shows a toast; the adapter and footer are left untouched.
			Toast.makeText(this, 
					"获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Taps in the joke list do nothing; only the news tab opens an item.
		if (R.id.jokeListButton == tabGroup.getCheckedRadioButtonId()) {
			
		} else if (R.id.newListButton == tabGroup.getCheckedRadioButtonId()){
			// The position is one ahead of the loader index, so position 1 opens item 0.
			if (position <= newsAdapter.getCount()) {
				AdReporter.getInstance().reportClick(11112, AdPlacement.kTabYule, PageSource.kJokeAndNews);
				// Reports the click, then opens the item's url in a web view titled with the
				// hot-topics label.
				ActivityRecreationWebView.start(this, newsLoader.getItem(position - 1).url, "热点");
			}
			
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case leaves exactly one of the three lists visible.
		switch (checkedId) {
		case R.id.adListButton:
			appListView.setVisibility(View.VISIBLE);
			newsRefreshList.setVisibility(View.GONE);
			jokeRefreshList.setVisibility(View.GONE);
			break;
		case R.id.jokeListButton:
			appListView.setVisibility(View.GONE);
			newsRefreshList.setVisibility(View.GONE);
			jokeRefreshList.setVisibility(View.VISIBLE);
			// The load starts only while the loader holds nothing, so coming back to a filled tab
			// doesn't reload; onResult dismisses the dialog.
			if (jokeLoader.isEmpty()) {
				jokeLoader.load();
				 ProgressHud.show(this);
			}
			break;
		case R.id.newListButton:
			appListView.setVisibility(View.GONE);
			jokeRefreshList.setVisibility(View.GONE);
			newsRefreshList.setVisibility(View.VISIBLE);
			if (newsLoader.isEmpty()) {
				newsLoader.load();
				 ProgressHud.show(this);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is passed to the parent activity when it runs inside one (a tab), else it closes. A
		// showing dialog is dismissed first.
		if (ProgressHud.isShowing(this)) {
			ProgressHud.dismiss(this);
		}
		if (getParent() != null) getParent().onBackPressed(); else finish();
	}
	@Override
	protected void onDestroy() {
		AppLog.log("enter");
		super.onDestroy();
		// Cancels the app list load when the activity is destroyed.
		loader.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	public boolean canLoadMore() {
		// Both lists are always allowed to ask for more, and onLoadMore routes each request.
		return true;
	}

	@Override
	public void onLoadMore() {
		// The request goes to the loader of the checked tab, not to the list that asked, and
		// nothing loads while the app tab is checked.
		if (R.id.jokeListButton == tabGroup.getCheckedRadioButtonId()) {
			jokeLoader.load();
		} else if (R.id.newListButton == tabGroup.getCheckedRadioButtonId()) {
			newsLoader.load();
		}
	}
}
