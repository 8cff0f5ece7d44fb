/*
 * Scans for book files in the background and lets the user choose which to import into the local
 * bookshelf. onCreate builds the views, covers them with a scan overlay, starts a ScanBooksTask
 * and keeps the screen on; allowScreenOff clears that flag again. Selections are absolute paths in
 * selectedPaths, toggled per row in onItemClick or all at once by the select-all button, and both
 * routes skip paths already on the shelf. The import button shows the count and starts an
 * ImportBooksTask behind a spinning overlay.
 */
package cn.velderio.yueduqi.ui.local_read;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

import java.io.File;
import java.util.ArrayList;

public class ActivityScanningFileList extends Activity implements View.OnClickListener, 
		View.OnTouchListener, AdapterView.OnItemClickListener {
	
	/**
	 * the list view of this activity.
	 */
	ListView listView = null;
	
	/**
	 * updateItemChecks treats files as the scanned candidates for select-all, so its entries must
	 * be File objects.
	 */
	ArrayList files = null, directories = null, ignoredFiles = null;
	 
	
	ArrayList foundFiles;
	
	/**
	 * the paths of selected files.
	 */
	ArrayList selectedPaths = new ArrayList();
	
	BookListAdapter adapter;
	
	ScanFooterView scanOverlay;
	LoadingView importOverlay;
	private View emptyView;
	TextView selectAllButton;
	/**
	 * Row views repainted by refreshCheckStates; this must be assigned before select-all is
	 * toggled.
	 */
	ArrayList checkedViews;
	
	ScanBooksTask scanTask;
	
	LocalBookshelf bookShelf;
	ImportBooksTask importTask;
	private TextView importButton;
	private boolean allSelected = false;
	
	Bitmap checkedBitmap;
	Bitmap uncheckedBitmap;
	
	/**
	 * Set statically by ActivityFileList through setStartDir just before it launches this screen.
	 */
	static File startDir = null;
	
	public static void setStartDir(File startDir) {
		ActivityScanningFileList.startDir = startDir;
	}
	
	/**
	 * The overlay fills the file_list frame, and this activity listens to its touches; onTouch
	 * consumes them, so list rows under it cannot be clicked while scanning.
	 */
	private void showScanOverlay() {
		scanOverlay = new ScanFooterView(this);
		scanOverlay.setOnTouchListener(this);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		FrameLayout canvas = (FrameLayout) findViewById(R.id.file_list);
		canvas.addView(scanOverlay, params);
		scanOverlay.setVisibility(View.VISIBLE);
		scanOverlay.setActionListener(new ScanOverlayCallback(this));
	}
	
	/**
	 * Uses the same full-frame, touch-consuming pattern as the scan overlay, with a spinning
	 * LoadingView during import.
	 */
	private void showImportOverlay() {
		importOverlay = new LoadingView(this);
		importOverlay.setOnTouchListener(this);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		FrameLayout canvas = (FrameLayout) findViewById(R.id.file_list);
		canvas.addView(importOverlay, params);
		importOverlay.setVisibility(View.VISIBLE);
		
		importOverlay.startSpinning();
	}
	
	private void initViews() {
		files = new ArrayList();
		directories = new ArrayList();
		ignoredFiles = new ArrayList();
		foundFiles = new ArrayList();
		
		emptyView = findViewById(R.id.scanning_none);
		selectAllButton = (TextView) findViewById(R.id.select_all_button);
		listView = (ListView) findViewById(R.id.local_shelf_booklist);
	
		adapter = new BookListAdapter(this);
		listView.setAdapter(adapter);
		importButton = (TextView) findViewById(R.id.import_button);
	}
	
	private void bindListeners() {
		findViewById(R.id.file_list_back).setOnClickListener(this);
		findViewById(R.id.upDirButton).setOnClickListener(this);
		importButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		selectAllButton.setOnClickListener(this);
	}
	
	/**
	 * Order matters: check marks are repainted first, then selectedPaths is rebuilt for the new
	 * mode, then the button shows the new count.
	 */
	private void toggleSelectAll() {
		allSelected = !allSelected;
		if (allSelected) {
			selectAllButton.setText("取消");
		} else {
			selectAllButton.setText("全选");
		}
		
		refreshCheckStates();
		updateItemChecks();
		updateImportButton();
	}
	
	/**
	 * Rebuilds the selection from nothing: it stays empty when deselecting, otherwise it gets
	 * every scanned file not on the shelf. Example: three files found, one already imported, gives
	 * two paths.
	 */
	private void updateItemChecks() {
		selectedPaths.clear();
		if (allSelected) {
			for (int i = 0; i < files.size(); i++) {
				if(!bookShelf.containsName(((File)files.get(i)).getAbsolutePath()))
					selectedPaths.add(((File)files.get(i)).getAbsolutePath());
			}
		}
		
	}

	private void refreshCheckStates() {
		for (int i = 0; i < checkedViews.size(); i++) {
			if (allSelected) {
				((BookItemView)checkedViews.get(i)).setCheckState(allSelected, checkedBitmap);
			} else {
				((BookItemView)checkedViews.get(i)).setCheckState(allSelected, uncheckedBitmap);
			}
		}
	}
	
	/**
	 * The overlay goes up before the task runs, so touches are blocked for the whole import; an
	 * empty selection only shows a toast.
	 */
	private void startImport() {
		if (selectedPaths.size() == 0)
			Toast.makeText(this, "请选择导入图书！", Toast.LENGTH_SHORT).show();
		else {
			showImportOverlay();
			if (importTask == null) {
				importTask = new ImportBooksTask(this);
			}
			
			importTask.execute();
		}
	}
	
	private void updateImportButton() {
		if (selectedPaths.size() == 0)
			importButton.setVisibility(View.GONE);
		else {
			importButton.setVisibility(View.VISIBLE);
			importButton.setText("导入书架(" + selectedPaths.size() + ")");
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	final void allowScreenOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public void updateEmptyView() {
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else if (listView.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Back cancels a running import first, otherwise a scan, and hides that overlay; the screen
	 * closes only when neither task reference is set.
	 */
	@Override
	public void onBackPressed() {
		if (importTask != null) {
			importTask.cancel(true);
			importOverlay.setVisibility(View.GONE);
		} else if (scanTask != null) {
			scanTask.cancel(true);
			scanOverlay.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_list_back:
			// Cancelling first keeps the scan from running on after this screen finishes.
			if (scanTask != null)
				scanTask.cancel(true);
			finish();
			break;
		case R.id.import_button:
			startImport();
			break;
		case R.id.select_all_button:
			toggleSelectAll();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning_file_list);
		
		initViews();
		bindListeners();
		showScanOverlay();
		
		// bookShelf must exist before the scan starts, since select-all and row clicks query it.
		bookShelf = Reader.getAppApi().getLocalReader();
		
		scanTask = new ScanBooksTask(this);
		scanTask.start();
		keepScreenOn();
	}
	
	/**
	 * Clicks on books already on the shelf do nothing. Otherwise the path and the row's check mark
	 * flip together, the mark taken from the row's own checked flag.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		BookItemView eview = (BookItemView)view;
		String filePath = eview.getFilePath();
		if (!bookShelf.containsName(filePath)) {
			if(selectedPaths.contains(filePath))
				selectedPaths.remove(filePath);
			else
				selectedPaths.add(filePath);

			boolean check=!eview.checked;
			if(check)
				eview.setCheckState(check, checkedBitmap);
			else
				eview.setCheckState(check, uncheckedBitmap);
			updateImportButton();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for either overlay, which consumes those touches so they never reach the
		// views beneath.
		return v == scanOverlay || v == importOverlay;
	}




}
