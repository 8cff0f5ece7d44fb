/*
 * Shows a TXT book's chapter list and opens the reader at the chapter the user picks. onCreate
 * reads the book id and ReadState from the intent, gets the TxtSource and its TxtCatalog, and,
 * depending on the session mode, starts a chapter scan under a loading overlay, loads a catalog
 * file, or builds the list directly. As the catalog's listener, it turns scan counts into overlay
 * text, hides the overlay and stores the mode when parsing ends, and refreshes the adapter on
 * updates. It unregisters in onDestroy.
 */
package cn.velderio.yueduqi.ui.local_read.txt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.shelf.CatalogItemView;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;

public class ActivityTxtCatalog extends Activity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, CatalogListener {
	public static String  EXTRA_ID = "_id";
	public static String EXTRA_TYPE= "_type";
	
	private int bookId;
	private ReadState readState;
	private TxtSource session;
	TxtCatalog controller;
	private LoadingView loadingView;
	private ListView listView = null;
	private CatalogAdapter adapter = null;
	private TextView tipView;
	public String title = null;
	
	/**
	 * ReadState travels as its ordinal and is read back with ReadState.fromOrdinal.
	 */
	public static void start(Activity context, int id, ReadState type){
		Intent intent = new Intent(context, ActivityTxtCatalog.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TYPE, type.ordinal());
		context.startActivity(intent);
	}
	
	private void updateTipVisibility(){
		if(session.getMode() == 4){
			tipView.setVisibility(View.VISIBLE);
		}else{
			tipView.setVisibility(View.GONE);
		}
	}
	private void initList() {
		listView = (ListView) findViewById(R.id.list);
		adapter = new CatalogAdapter(this);
		listView.setAdapter(adapter);
		// Scrolls so the row just above the reading chapter is at the top.
		listView.setSelection(controller.readingIndex() - 1);
		// updateTipVisibility needs tipView, so initList has to run before it.
		tipView = (TextView) findViewById(R.id.save);
	}

	private void initLoadingView() {
		loadingView = new LoadingView(this);
		// onTouch returns true for the overlay, which swallows touches so the list underneath
		// cannot be tapped while scanning.
		loadingView.setOnTouchListener(this);
		FrameLayout parent = (FrameLayout) findViewById(R.id.catalog_layout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		parent.addView(loadingView, params);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startSpin();
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		listView.setOnItemClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onChapterCountChanged(int count) {
		if (loadingView != null) {
			String message = "正在扫描第" + count + "章";
			loadingView.setMessage(message);
		}
	}

	@Override
	public void onChapterParsed(int mode) {
		if (loadingView != null) {
			loadingView.hide();
		}
		// The mode found by the scan is stored on the session before parsing stops; the tip is
		// refreshed only for mode 4.
		session.setMode(mode);
		controller.stopParsing();
		if(mode == 4){
			updateTipVisibility();
		}
	}

	@Override
	public void onCatalogUpdated() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return v == loadingView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the chapter id stored in the row view, not the list position.
		int localCatalogItemId = ((CatalogItemView) view)
				.getLocalCatalogItemId();
		// In a book already being read, seekToChapter is used; otherwise only the chapter index is
		// set before the reader opens.
		if(readState == ReadState.kInReading) {
			session.seekToChapter(localCatalogItemId);	
		}else {
			session.setChapterIndex(localCatalogItemId);
		}
		ActivityRead.start(this, bookId, ReadMode.kLocalTxtBook);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_catalog);
		Intent intent = getIntent();
		// Without an intent the activity finishes and builds no views.
		if (intent==null){
		    finish();
		} else {
		    bookId = intent.getIntExtra(EXTRA_ID, -1);
		    // A missing type gives -1, which fromOrdinal maps to kInReading.
		    readState = ReadState.fromOrdinal(intent.getIntExtra(EXTRA_TYPE, -1));
		    session = (TxtSource) Reader.getAppApi().getLocalReader().getBookFile(bookId);
		    controller = (TxtCatalog) session.getCatalog();
		    if(session.getMode() == 1) {
		    	controller.addListener(this);
		    	controller.startParsing();
		    	initLoadingView();
		    }else if(session.getMode() == 3) {
		    	controller.loadCatalogFile();
		    }else if(session.getMode() == 2){
		    	controller.addListener(this);
		    	// In mode 2 a scan is started only if none is running; a running scan that has not
		    	// loaded still gets the overlay.
		    	if (!controller.isParsing()) {
					controller.startParsing();
					initLoadingView();
				} else {
					if(!controller.isLoaded()){
						initLoadingView();
					}
				}
		    }else if(session.getMode() == 4){; }

			initList();
			bindListeners();
			updateTipVisibility();

		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the catalog stops calling back into the finished activity.
		controller.removeListener(this);
	}

}
