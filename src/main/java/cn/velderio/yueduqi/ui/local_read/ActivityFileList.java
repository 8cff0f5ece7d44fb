package cn.velderio.yueduqi.ui.local_read;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.local_read.entries.EntryComparator;
import cn.velderio.yueduqi.ui.local_read.entries.LocalFile;
import cn.velderio.yueduqi.ui.local_read.entries.PinyinHelper;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Browses folders, lists book files and subfolders, and collects the selected book paths for
 * import into the local bookshelf.
 */
public class ActivityFileList extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * the list view showing the content of the current folder.
	 */
	ListView listView = null;
	
	/**
	 * the files shown for the current folder.
	 */
	ArrayList files = null;
	
	/**
	 * the supported file extensions.
	 */
	String[] extensions = new String[] {".epub", ".txt"};
	
	/**
	 * the file object corresponding to current folder.
	 */
	private File currentDir = null;
	
	/**
	 * the first visible positions of the listView, saved when entering a sub folder.
	 */
	Stack scrollStack = new Stack();
	
	/**
	 * the names of the files shown for the current folder.
	 */
	ArrayList fileNames;
	
	/**
	 * the paths of selected files.
	 */
	ArrayList selectedPaths = new ArrayList();
	
	/**
	 * the local book shelf.
	 */
	LocalBookshelf bookShelf;
	
	/**
	 * the request code used to start the scanning activity.
	 */
	private final int baseFlag = 1;
	
	/**
	 * the number of supported book files, which are listed before the folders.
	 */
	private int directoryCount = 0;
	/**
	 * sort the file list according to the first alphabet.
	 */
	private EntryComparator comparator;
	
	/**
	 * get the pinyin of the file name according to the first alphabet.
	 */
	private PinyinHelper pinyinHelper;
	
	/**
	 * the adapter handling list view's associations with the data.
	 */
	FileListAdapter adapter;
	
	/**
	 * the list items to be shown in the list view.
	 */
	private List sortedItems;
	
	/**
	 * the path to be navigated when taking control of this activity.
	 */
	static private File startDir = null;
	
	/**
	 * a overlay showing the progress of importing the selected files.
	 */
	LoadingView loadingOverlay;
	
	/**
	 * the task used to manage the thread that imports the selected file into the bookshelf.
	 */
	ImportTask importTask;

	private View emptyView;
	private TextView pathText;
	private TextView importButton;
	private TextView upButton;
	
	/**
	 * A null dir means the external storage root. Book files are appended before folders, and
	 * directoryCount marks the split that buildItems relies on.
	 */
	final void loadDirectory(File dir) {
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		currentDir = dir;
		// updateUpButton reads currentDir, so currentDir must be assigned first.
		updateUpButton();
		
		pathText.setText(dir.getAbsolutePath());
		
		/*for this folder, clear all the contents existing, and load the new 
		 * items in the folder into the list view.
		 */
		files.clear();
		fileNames.clear();
		//reset the number of book files.
		directoryCount = 0;

		// listFiles returns null for unreadable or non-directory paths; the list then stays empty
		// and the empty view is shown.
		if (dir.listFiles() != null) {
			File[] files2 = dir.listFiles();
			
			/*after clearing the existing entries under this folder,
			 * load supported files of at least 10k under this folder into the list view ready to be displayed*/
			if(files2.length != 0) {
				for(File f:files2) {
					// The size check uses whole KB: a 9.5 KB .txt is skipped, and a file of
					// exactly 10240 bytes (10.0 KB) is kept.
					if (!f.isHidden() && hasSupportedExtension(f) && !(sizeInKb(f) < 10)) {
						directoryCount ++; 
						files.add(f);
						fileNames.add(f.getName());
					}
				} 
			}

			//then the sub folders.
			if(files2.length != 0) {
				for(File f:files2) {
					if (!f.isHidden() && isDirectoryFile(f)) {
						files.add(f);
						fileNames.add(f.getName());
					}
				}
			}
		}
		sortedItems = buildItems();
		Collections.sort(sortedItems, comparator);
		//update the list view content
		adapter.setItems(sortedItems);
		
		updateEmptyView();
	}
	/**
	 * Fractional KB, for example 15360 bytes gives 15.0.
	 */
	private double sizeInKb(File f) {
		return f.length() / (double) 1024;
	}

	/**
	 * build the items corresponding to the entries in the list view. 
	 * it will consist of two partition of LocalFile objects, one for the book files marked with "@" and one for the
	 * folders under current folder, marked with the first letter of their pinyin.
	 * @return 
	 * 	a list of LocalFile objects, to be displayed in the list view.
	 */
	private List buildItems() {
		// files and fileNames are parallel lists: index i in both is the same entry, and the first
		// directoryCount entries are books.
		List sortedItems = new ArrayList();
		for (int i = 0; i < directoryCount; i ++) {
			LocalFile entry = new LocalFile();
			entry.setName((String) fileNames.get(i));
			entry.setFile((File) files.get(i));
			entry.setPath("@");
			sortedItems.add(entry);
		}
		
		//add the folders into the item list after adding all book files.
		for (int i = directoryCount; i < fileNames.size(); i ++) {
			LocalFile entry = new LocalFile();
			entry.setName((String) fileNames.get(i));
			entry.setFile((File) files.get(i));
			
			// Folder "books" gives "B". Digits, symbols or anything not A–Z get the "?" section.
			String path = pinyinHelper.toPinyin((String) fileNames.get(i)).substring(0, 1).toUpperCase();
			if (path.matches("[A-Z]")) {
				entry.setPath(path.toUpperCase());
			} else {
				entry.setPath("?");
			}
			sortedItems.add(entry);
		}
		return sortedItems;
	}

	/**
	 * Must run before loadDirectory, which uses the lists, pathText, adapter and upButton set
	 * here.
	 */
	private void initViews() {
		files = new ArrayList();//list
		fileNames = new ArrayList();//list<string>
		emptyView = findViewById(R.id.scanning_none);
		pathText = (TextView) findViewById(R.id.path_text);
		
		listView = (ListView) findViewById(R.id.local_shelf_booklist);
		pinyinHelper = PinyinHelper.getInstance();
		comparator = new EntryComparator();
		adapter = new FileListAdapter(this, this);
		listView.setAdapter(adapter);
		
		importButton = (TextView) findViewById(R.id.import_button);
		upButton = (TextView) findViewById(R.id.up_dir_text);
	}
	
	
	private boolean isDirectoryFile(File file) {
		return file.isDirectory();
	}
	
	private void bindListeners() {
		listView.setOnItemClickListener(new FileListItemClickListener(this));
		
		findViewById(R.id.file_list_back).setOnClickListener(this);//files title bar
		findViewById(R.id.upDirButton).setOnClickListener(this);//previous folder
		findViewById(R.id.createDirButton).setOnClickListener(this);//scan for books
		importButton.setOnClickListener(this);//import button
	}
	
	/**
	 * Case-insensitive, so "BOOK.EPUB" matches.
	 */
	private boolean hasSupportedExtension(File f) {
		String name = f.getName().toLowerCase();
		boolean result = false;
		for (String e:extensions) {
			if(name.endsWith(e)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * check if there are files selected. if there's files to be imported into the book shelf,
	 * the import button will be shown; otherwise the import button will be hidden.
	 */
	final void updateImportButton() {
		if (selectedPaths.size() == 0)
			importButton.setVisibility(View.GONE);
		else {
			importButton.setVisibility(View.VISIBLE);
			importButton.setText("导入书架(" + selectedPaths.size() + ")");
		}
	}
	
	/**
	 * Returns false for null. Only the name is tested, so a folder whose name ends in ".txt" also
	 * counts.
	 */
	final boolean isSupportedFile(File file) {
		boolean result = false;
		if (file != null) {
			for (String e:extensions) {
				if(file.getName().toLowerCase().endsWith(e)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private void updateUpButton() {
		// At "/" there is no parent, so the up button is hidden.
		if (currentDir.getAbsolutePath().equals("/")) {
			upButton.setVisibility(View.GONE);
		} else {
			upButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows only a toast when nothing is selected. Otherwise the overlay is shown before the task
	 * runs, because ImportTask writes to it in onPreExecute.
	 */
	private void startImport() {
		if (selectedPaths.size() == 0)
			Toast.makeText(this, "请选择导入图书！", Toast.LENGTH_SHORT).show();
		else {
			showLoadingOverlay();
			if (importTask == null) {
				importTask = new ImportTask(this);
			}
			
			importTask.execute();
		}
	}
	
	/**
	 * The overlay fills the file_list frame. onTouch consumes its touches, so the list underneath
	 * cannot be used during import.
	 */
	private void showLoadingOverlay() {
		loadingOverlay = new LoadingView(this);
		loadingOverlay.setOnTouchListener(this);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		FrameLayout canvas = (FrameLayout) findViewById(R.id.file_list);
		canvas.addView(loadingOverlay, params);
		loadingOverlay.setVisibility(View.VISIBLE);
		
		loadingOverlay.startSpinning();
	}

	
	/**
	 * The second branch acts only when the list is hidden, so a visible list is left untouched.
	 */
	public void updateEmptyView() {
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else if (listView.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the scan screen started with baseFlag returns RESULT_OK, this screen passes
		// RESULT_OK on to its caller and closes.
		if (requestCode == baseFlag && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_list_back://top-left back to the last screen
			finish();
			break;
		case R.id.import_button://import books to the app.
			startImport();
			break;
		case R.id.createDirButton://scan for books.
			// startDir is static, so it is set before the start so the scan screen begins at the
			// current folder.
			ActivityScanningFileList.setStartDir(currentDir);
			startActivityForResult(new Intent(this, ActivityScanningFileList.class), baseFlag);
			break;
		case R.id.upDirButton://go to the upper directory.
			// Does nothing at the root, or when there is no parent folder.
			if (currentDir == null || upButton.getVisibility() == View.GONE || currentDir.getParentFile() == null)
				return;
			loadDirectory(currentDir.getParentFile());
			// The stack is empty when going above the folder this screen started in; the list then
			// keeps its default position.
			if (scrollStack.empty() == false) {
				listView.setSelection((Integer)scrollStack.pop());//reload the previous scrolling position.
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		
		// The adapter reads bookShelf when drawing rows, so it is fetched before the first load.
		bookShelf = Reader.getAppApi().getLocalReader();
		initViews();
		// A null startDir still falls back to external storage inside loadDirectory.
		if(this.getIntent() == null)
			loadDirectory(null);
		else
			loadDirectory(startDir);
		bindListeners();
		updateEmptyView();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the loading overlay are consumed.
		return v == loadingOverlay;
	}
}
