package cn.velderio.yueduqi;

import android.os.Bundle;
import android.widget.RadioGroup;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.discover.CategoryInfo;
import cn.velderio.yueduqi.model.discover.Expirable;

/**
 * Books of one category (extra "category_index"), in three tabs: hot, new and finished. Each tab
 * has its own feed and loads when it is opened with an expired one; results of the tabs not shown
 * wait in their feeds.
 */
public class ActivityClassifyBooks extends BookFeedActivity implements RadioGroup.OnCheckedChangeListener {

	private CategoryInfo category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_books);
		loadingDialog = new LoadingDialog(this);

		int index = getIntent().getIntExtra("category_index", 0);
		category = Reader.getAppApi().getDiscoverSource().getCategories().get(index);
		if (category == null) {
			finish();
			return;
		}
		initList(category.getName(), category.getHotFeed());
		category.getHotFeed().addListener(this);
		category.getNewFeed().addListener(this);
		category.getEndFeed().addListener(this);
		((RadioGroup) findViewById(R.id.rgClassifyTab)).setOnCheckedChangeListener(this);
		showFeed(category.getHotFeed());
	}

	/** Shows one tab's feed, and loads it afresh when its cached first page has expired. */
	private void showFeed(Expirable tabFeed) {
		feed = tabFeed;
		adapter.setBookList(tabFeed);
		updateFooter();
		if (tabFeed.isExpired()) {
			loadingDialog.show("数据加载中");
			tabFeed.refresh();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.bnHotBooks:
			showFeed(category.getHotFeed());
			break;
		case R.id.bnNewBooks:
			showFeed(category.getNewFeed());
			break;
		case R.id.bnFinishedBooks:
			showFeed(category.getEndFeed());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (category != null) {
			category.getHotFeed().removeListener(this);
			category.getNewFeed().removeListener(this);
			category.getEndFeed().removeListener(this);
		}
		super.onDestroy();
	}
}
