package cn.velderio.yueduqi;

import android.os.Bundle;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.discover.Expirable;
import cn.velderio.yueduqi.model.discover.RankCatalog;

/**
 * Books of one rank list (extra "rank_list_index"). An expired feed is loaded on opening;
 * cancelling that first load closes the screen.
 */
public class ActivityRankBooks extends BookFeedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_books);
		loadingDialog = new LoadingDialog(this);

		int index = getIntent().getIntExtra("rank_list_index", 0);
		RankCatalog ranks = Reader.getAppApi().getDiscoverSource().getRanks();
		// null for an index or rank name the catalog refuses; getFeed has shown a toast.
		Expirable rank = ranks.getFeed(index);
		if (rank == null) {
			finish();
			return;
		}
		initList(ranks.getName(index), rank);
		rank.addListener(this);

		if (rank.isExpired()) {
			loadingDialog.show("数据加载中", new RankBooksFinishListener(this));
			rank.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		if (feed != null) {
			feed.removeListener(this);
		}
		super.onDestroy();
	}
}
