/*
 * Shows one book's chapters from the shared CatalogSource and follows its reloads. onCreate gets
 * the catalog for the book id, registers for change callbacks and asks for a refresh when the
 * catalog needs one; onChanged redraws the list and closes the dialog; a tap stores the chosen
 * chapter as the reading index and opens the reading screen.
 */
package cn.velderio.yueduqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.cache.CatalogSource;
import cn.velderio.yueduqi.model.cache.ProgressListener;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.umeng.a.a_2;

/**
 * Chapter list of an online book. Mode 0 is the catalog in reading order with the chapter being
 * read checked; mode 1 lists the latest updates, newest first. Tapping a chapter opens the reading
 * screen there.
 */
public class ActivityBookCatalog extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ProgressListener {

	private int bookId;
	CatalogSource catalog;
	/** 0 catalog, 1 latest updates. */
	int mode;
	private ChapterListAdapter adapter;
	private LoadingDialog loadingDialog;

	public static void start(Context context, int bookId, int mode) {
		Intent intent = new Intent(context, ActivityBookCatalog.class);
		intent.putExtra("book_id", bookId);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_catalog);
		loadingDialog = new LoadingDialog(this);

		bookId = getIntent().getIntExtra("book_id", -1);
		mode = getIntent().getIntExtra("mode", 0);
		catalog = Reader.getAppApi().getControlProvider().controlFor(bookId).getCatalog();
		catalog.addListener(this);

		NavigationBar navBar = (NavigationBar) findViewById(R.id.nav_bar);
		navBar.setTitle(mode == 1 ? "最近更新" : "目录");
		navBar.getLeftBn().setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.listBookChapters);
		adapter = new ChapterListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (mode == 0) {
			// Only mode 0 scrolls to the chapter being read, since there list positions equal
			// chapter indexes.
			listView.setSelection(catalog.readingIndex());
		}

		// The dialog shows only when a request was actually started; the && skips requestCatalog
		// when no refresh is needed.
		if (catalog.needsRefresh() && catalog.requestCatalog()) {
			loadingDialog.show("目录加载中");
		}
	}

	/** The chapter index shown at a list position. */
	int chapterAt(int position) {
		// Mode 1 reverses the order: with 120 chapters, position 0 is chapter 119 and position 119
		// is chapter 0.
		return mode == 1 ? catalog.count() - 1 - position : position;
	}

	@Override
	public void onChanged(boolean changed) {
		loadingDialog.dismiss();
		adapter.notifyDataSetChanged();
		// A toast appears only when the reload changed nothing and the catalog is still empty; an
		// unchanged but filled catalog stays silent.
		if (!changed && catalog.count() == 0) {
			Toast.makeText(this, "目录加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bnNavbarLeft) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The index goes to the shared catalog rather than into the intent, and this screen then
		// closes.
		catalog.setReadingIndex(chapterAt(position));
		ActivityRead.start(this, bookId, ReadMode.kOnlineBook);
		finish();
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

	@Override
	protected void onDestroy() {
		// Unregistering keeps the catalog from calling onChanged on a destroyed activity whose
		// dialog is already released.
		catalog.removeListener(this);
		loadingDialog.release();
		super.onDestroy();
	}
}
