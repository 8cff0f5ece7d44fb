package cn.velderio.yueduqi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.author.AuthorProvider;

/**
 * Books of one author. The list is kept between visits for the same author and loaded only when
 * empty; cancelling that load closes the screen, and a failed one shows the retry view.
 */
public class ActivityAuthorInfo extends BookFeedActivity {

	private View failView;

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
		AuthorProvider provider = Reader.getAppApi().getAuthorProvider();
		provider.setAuthor(author);
		initList(author, provider.getRequest());
		feed.addListener(this);
		((TextView) findViewById(R.id.textAuthorInfoHeader)).setText(author + "的作品");
		failView = findViewById(R.id.viewAuthorLoadFail);
		findViewById(R.id.bnReTry).setOnClickListener(this);

		if (provider.isEmpty()) {
			loadingDialog.show("数据加载中", new AuthorInfoFinishListener(this));
			feed.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bnReTry) {
			failView.setVisibility(View.GONE);
			loadingDialog.show("数据加载中", new AuthorInfoFinishListener(this));
			feed.refresh();
		} else {
			super.onClick(v);
		}
	}

	/** A failed first page shows the retry view; a failed later page keeps the list as it is. */
	@Override
	void onLoadFailed() {
		if (feed.getCount() == 0) {
			failView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		feed.removeListener(this);
		super.onDestroy();
	}
}
