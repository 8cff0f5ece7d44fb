/*
 * Lists the chase-chapter sections of one club through the SectionLoader that
 * ChaseSectionLoaderPool keeps per club id. onCreate starts load() behind a progress HUD and
 * registers itself as the loader's listener. onResult hides the HUD, takes getSections() and
 * redraws on both outcomes, adding a toast on failure. Tapping a chapter row opens
 * ActivityOldChapterRead for this club at the row's chapter index, and onDestroy clears the
 * listener.
 */
package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.bookclub.ChaseSectionLoaderPool;
import cn.velderio.yueduqi.model.bookclub.LoadCallback;
import cn.velderio.yueduqi.model.bookclub.SectionLoader;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

import java.util.ArrayList;

public class ActivityGrabBookChapterList extends Activity implements
		OnClickListener, OnTouchListener, OnItemClickListener, LoadCallback {
	private static String KEY_BOOK_CLUB_ID = "book club id";
	ArrayList chapters = new ArrayList();
	private ListView chapterListView;
	private ChapterListAdapter chapterAdapter;
	private SectionLoader chapterModel;
	private int clubId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_xp_cm_suppose);
		// Defaults to 0 when start was given -1 and left the extra out.
		clubId = getIntent().getIntExtra(KEY_BOOK_CLUB_ID, 0);
		chapterModel = ChaseSectionLoaderPool.getInstance().getLoader(clubId);
		initViews();
		loadChapters();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		chapterModel.setListener(null);
	}

	private void initViews() {
		chapterListView = (ListView) findViewById(R.id.listview);
		chapterAdapter = new ChapterListAdapter(this);
		chapterListView.setAdapter(chapterAdapter);
	}

	/**
	 * Only a bookid of -1 leaves the id extra out of the intent.
	 */
	public static void start(Context context, int bookid) {
		AppLog.log("book club old chapter list");
		Intent intent = new Intent(context, ActivityGrabBookChapterList.class);
		if (bookid != -1) {
			intent.putExtra(KEY_BOOK_CLUB_ID, bookid);
		}
		context.startActivity(intent);
	}

	private void loadChapters() {
		ProgressHud.show(this);
		chapterModel.load();
	}

	private void bindListeners() {
		chapterListView.setOnItemClickListener(this);
		findViewById(R.id.back_like_how).setOnClickListener(this);
		chapterModel.setListener(this);
	}

	@Override
	public void onResult(boolean ok, String errorMessage) {
		ProgressHud.dismiss(this);
		chapters = chapterModel.getSections();
		chapterAdapter.notifyDataSetChanged();
		if (!ok) {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_like_how:
			finish();
			break;
		}

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		if (view instanceof ChapterItemView) {
			if (view != null)
				ActivityOldChapterRead.start(this, clubId,
						((ChapterItemView) view).chapterIndex);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}

}
