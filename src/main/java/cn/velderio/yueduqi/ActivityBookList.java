/*
 * Runs the bookshelf screen, whose single list shows either the online shelf or the local books
 * and can be narrowed by a search header. onCreate fetches both shelves from Reader.getAppApi(),
 * then finds views, builds the adapters and registers listeners, in that order, because each later
 * step touches objects made by the earlier ones. Shelf callbacks refresh the matching adapter, and
 * filterBooks rebuilds the search result lists and swaps the list's adapter. Two fields,
 * currentSource and isSearching, decide which adapter the back key or the clear button restores.
 * The book menu and the delete prompt are overlays, created on first use and laid over
 * layout_book_list.
 */
package cn.velderio.yueduqi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.MessageListener;
import cn.velderio.yueduqi.model.bookshelf.BookshelfItem;
import cn.velderio.yueduqi.model.bookshelf.ShelfEntry;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.model.bookshelf.OnChangeListener;
import cn.velderio.yueduqi.model.cache.BookCache;
import cn.velderio.yueduqi.ui.account.ActivityPersonalCenter;
import cn.velderio.yueduqi.ui.ad.ActivityAdAppList;
import cn.velderio.yueduqi.ui.local_read.ActivityFileList;
import cn.velderio.yueduqi.ui.local_read.shelf.BookInfo;
import cn.velderio.yueduqi.ui.local_read.shelf.ChangeListener;
import cn.velderio.yueduqi.ui.local_read.shelf.LocalBookshelf;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;

import com.umeng.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityBookList extends BaseActivity implements OnClickListener,
		OnTouchListener, OnItemClickListener, OnItemLongClickListener,
		AlertLeftClickListener, AlertRightClickListener, MessageListener,
		OnChangeListener, ChangeListener {

	/**
	 * Adapter for the online shelf; its count also drives the empty-view switch in
	 * onBookshelfChanged.
	 */
	OnlineShelfAdapter shelfAdapter;
	LocalBookAdapter localAdapter;

	private ListView listView;
	private TextView adButton;
	private View menuButton;
	private TextView titleView;
	private ImageView importButton;
	private View emptyView;
	private ImageView menuArrow;
	private View filterMenu;
	private View personalCenterButton;
	private View clearButton;
	private TextView sourceLabel;
	private BookMenuPanel bookMenuPanel;
	private AlertDialogView deleteDialog;

	Bookshelf onlineBooks;
	LocalBookshelf localBooks;

	EditText searchBox;
	OnlineSearchAdapter onlineSearchAdapter;
	LocalSearchAdapter localSearchAdapter;
	ArrayList cachedOnlineBooks;
	ArrayList cachedLocalBooks;
	/**
	 * Result lists for the current query; filterBooks empties and refills both on every call.
	 */
	ArrayList searchedOnlineBooks;
	ArrayList searchedLocalBooks;

	private View headerView;

	int lastPosition = -1;
	/**
	 * Set together with bookTitle on a long press, before dialog 13 is shown.
	 */
	int selectedBookId;
	/**
	 * Starts at -1 in the constructor and is set only when a tapped local book's file is missing;
	 * onAlertRightClick passes it to the local shelf.
	 */
	int pendingBookId;
	String bookTitle;
	private TextWatcher searchWatcher;

	/**
	 * When true, the back key hides the book menu panel before doing anything else.
	 */
	boolean isOverlayShown = false;

	/**
	 * Becomes true in filterBooks. The back key and the clear button set it back to false and
	 * restore the unfiltered adapter, and onChanged re-runs the filter while it is true.
	 */
	boolean isSearching = false;

	/**
	 * Chooses which shelf filterBooks scans and which adapter is restored after a search; the
	 * constructor starts it on the online source.
	 */
	BookCategory currentSource;

	@SuppressWarnings("deprecation")
	private void showBookMenu(OnlineBookItemView book, LocalBookItemView book2) {

		OnTouchListener listener = this;
		if (bookMenuPanel == null) {
			bookMenuPanel = new BookMenuPanel(this, listener);
			bookMenuPanel.setOnTouchListener(listener);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			((FrameLayout) this.findViewById(R.id.layout_book_list))
					.addView(bookMenuPanel, params);
		}
		if (book != null) {
			bookMenuPanel.bind(((ShelfEntry) book.getTag()).getTitle(),
					((ShelfEntry) book.getTag()).getId(), onlineBooks, null);
		} else {
			bookMenuPanel.bind(((BookInfo) book2.getTag()).getName(),
					((BookInfo) book2.getTag()).getId(), null, localBooks);
		}
		bookMenuPanel.getViews();
		bookMenuPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the defaults before onCreate runs: online source first, and no pending deletion (-1).
	 */
	public ActivityBookList() {
		super();
		searchWatcher = new SearchTextWatcher(this);
		currentSource = BookCategory.kOnlineBook;
		pendingBookId = -1;
	}

	private final int flag = 1;

	/**
	 * The search header is inflated without a parent, so the clear button and the search box must
	 * be looked up inside headerView rather than through the activity.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		headerView = getLayoutInflater().inflate(R.layout.list_head_search,
				null);
		emptyView = findViewById(R.id.empty_view_common);
		listView = (ListView) findViewById(R.id.listView_dialog);
		personalCenterButton = findViewById(R.id.bn_personal_center);
		clearButton = headerView.findViewById(R.id.bn_search_clear);
		searchBox = (EditText) headerView.findViewById(R.id.et_search);
		importButton = (ImageView) findViewById(R.id.bn_import_book);
		filterMenu = findViewById(R.id.menu_bookshelf_filter);
		sourceLabel = (TextView) findViewById(R.id.bookshelf_source);
		menuArrow = (ImageView) findViewById(R.id.bookshelf_menu_arrow);
		adButton = (TextView) findViewById(R.id.bn_ads);
		menuButton = findViewById(R.id.menu_bookshelf);
	}

	/**
	 * The header is added before the first setAdapter call, since older ListView versions reject
	 * addHeaderView after an adapter is set. onBookshelfChanged runs last so that the empty view
	 * matches the shelf's starting count.
	 */
	private void initAdapters() {
		updateBanner();
		listView.addHeaderView(headerView);
		shelfAdapter = new OnlineShelfAdapter(this);
		listView.setAdapter(shelfAdapter);
		localAdapter = new LocalBookAdapter(this);
		onlineSearchAdapter = new OnlineSearchAdapter(this);
		localSearchAdapter = new LocalSearchAdapter(this);
		searchedOnlineBooks = new ArrayList();
		searchedLocalBooks = new ArrayList();
		onBookshelfChanged();
	}

	/**
	 * Must run after onCreate has assigned onlineBooks and localBooks and after the adapters
	 * exist, because callbacks may arrive at once. onDestroy removes the same three model
	 * listeners.
	 */
	private void bindListeners() {
		Reader.getInstance().getMessageCenter().addListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		onlineBooks.addListener(this);
		localBooks.addChangeListener(this);
		personalCenterButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchBox.addTextChangedListener(searchWatcher);
		importButton.setOnClickListener(this);
		adButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		findViewById(R.id.menu_bookshelf_filter).setOnTouchListener(this);
		findViewById(R.id.item_bookshelf_all).setOnClickListener(this);
		findViewById(R.id.item_bookshelf_online).setOnClickListener(this);
		findViewById(R.id.item_bookshelf_local).setOnClickListener(this);
	}

	/**
	 * Shows the message center's total badge in the title view when it is non-null. Otherwise the
	 * view is cleared and set INVISIBLE, which keeps its layout space.
	 */
	private void updateBanner() {
		if (Reader.getInstance().getMessageCenter().getTotalBadge() != null) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Reader.getInstance().getMessageCenter().getTotalBadge());
		} else {
			titleView.setVisibility(View.INVISIBLE);
			titleView.setText("");
		}
	}

	/**
	 * Keeps books whose title or name contains the query text as a case-sensitive substring. An
	 * empty query matches every book, because contains("") is true. For the query "ab", "abc" is
	 * kept and "Abc" is not. Online matches are wrapped in a BookshelfItem built from the chapter
	 * store's state for that book id. For any other source, both lists are only cleared and the
	 * adapter stays as it is.
	 */
	final void filterBooks() {
		// The search event is reported only when a non-empty query starts a search session, not on
		// each later keystroke.
		if (!isSearching && searchBox.getText().toString().length() > 0) {
			a_2.a(this, "bookshelf_search");
		}
		searchedOnlineBooks.clear();
		searchedLocalBooks.clear();
		if (currentSource == BookCategory.kOnlineBook) {
			for (int i = 0; i < onlineBooks.size(); i++) {
				if (onlineBooks.getItem(i).getTitle()
						.contains(searchBox.getText().toString())) {
					BookCache bookmobi = Reader.getInstance().getChapterStore()
							.getOrCreateState(onlineBooks.getItem(i).getId());
					BookshelfItem item = new BookshelfItem(bookmobi);
					searchedOnlineBooks.add(item);
				}
			}
			listView.setAdapter(onlineSearchAdapter);
			onlineSearchAdapter.notifyDataSetChanged();
		} else if (currentSource == BookCategory.kLocalbook) {
			for (int i = 0; i < localBooks.getCount(); i++) {
				if (localBooks.getBook(i).getName()
						.contains(searchBox.getText().toString())) {
					searchedLocalBooks.add(localBooks.getBook(i));
				}
			}
			listView.setAdapter(localSearchAdapter);
			localSearchAdapter.notifyDataSetChanged();
		}
		// Set after the filtering, so the first-search check above stays false for the rest of the
		// session.
		isSearching = true;
		searchBox.requestFocus();
	}

	/**
	 * The local adapter does not use the empty view, so this puts the list back when leaving an
	 * online shelf that was empty.
	 */
	private void hideEmptyView() {
		if (emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateMenuArrow() {
		if (filterMenu.getVisibility() == View.VISIBLE) {
			menuArrow.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.arrow_bottom));
		} else
			menuArrow.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.arrow_right));
	}

	/**
	 * Request code 1; onActivityResult checks only the result code.
	 */
	private void openFileList() {
		startActivityForResult(new Intent(this, ActivityFileList.class), 1);
	}

	@Override
	public void onBookshelfChanged() {
		shelfAdapter.notifyDataSetChanged();
		if (shelfAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else if (listView.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMessageResult(boolean succ, String msg) {
		if (succ) {
			updateBanner();
		}
	}

	@Override
	public void onChanged() {
		localAdapter.notifyDataSetChanged();
		if (isSearching)
			filterBooks();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& currentSource == BookCategory.kOnlineBook) {
			currentSource = BookCategory.kLocalbook;
			sourceLabel.setText("本地图书");
			hideEmptyView();
			listView.setAdapter(localAdapter);
			localAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAlertLeftClick(View v) {
		deleteDialog.setVisibility(View.GONE);
	}

	@Override
	public void onAlertRightClick(View v) {
		localBooks.deleteBook(pendingBookId);
		localBooks.removeBook(pendingBookId);
		deleteDialog.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (isOverlayShown) {
			bookMenuPanel.setVisibility(View.GONE);
			isOverlayShown = false;
		} else if (isSearching) {
			searchBox.setText("");
			listView.setAdapter(currentSource == BookCategory.kLocalbook ? localAdapter : shelfAdapter);
			isSearching = false;
		} else
			getParent().onBackPressed();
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
		case R.id.bn_import_book:
			openFileList();
			break;
		case R.id.menu_bookshelf:
			filterMenu.setVisibility(View.VISIBLE);
			updateMenuArrow();
			break;
		case R.id.item_bookshelf_all:
			sourceLabel.setText("全部图书");
			currentSource = BookCategory.kAllBook;
			filterMenu.setVisibility(View.GONE);
			updateMenuArrow();
			break;
		case R.id.item_bookshelf_online:
			currentSource = BookCategory.kOnlineBook;
			sourceLabel.setText("在线图书");
			listView.setAdapter(shelfAdapter);
			shelfAdapter.notifyDataSetChanged();
			filterMenu.setVisibility(View.GONE);
			updateMenuArrow();
			break;
		case R.id.item_bookshelf_local:
			currentSource = BookCategory.kLocalbook;
			sourceLabel.setText("本地图书");
			hideEmptyView();
			listView.setAdapter(localAdapter);
			localAdapter.notifyDataSetChanged();
			filterMenu.setVisibility(View.GONE);
			updateMenuArrow();
			break;
		// Clears the query and returns to the full list for the current source; the text change
		// also reaches searchWatcher.
		case R.id.bn_search_clear:
			searchBox.setText("");
			searchBox.requestFocus();
			if (currentSource == BookCategory.kOnlineBook)
				listView.setAdapter(shelfAdapter);
			else if (currentSource == BookCategory.kLocalbook)
				listView.setAdapter(localAdapter);
			isSearching = false;
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_shelf);
		onlineBooks = Reader.getAppApi().getBookStore();
		localBooks = Reader.getAppApi().getLocalReader();
		bindViews();
		initAdapters();
		bindListeners();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 13:
			List<String> items = new ArrayList<String>();
			Context mContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// 标题
			builder.setTitle(bookTitle);
			items.add("查看详情");
			items.add("移出书架");
			items.add("删除本地文件");
			// 点击
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_list_item_1, items);
			builder.setSingleChoiceItems(adapter, -1,
					new DialogItemListener(this));
			return builder.create();
		case 14:
			Context mContext2 = new ContextThemeWrapper(this,
					android.R.style.Theme_Light);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext2);
			builder2.setTitle("提示");
			builder2.setMessage("确定下载书架里所有小说？");
			builder2.setPositiveButton("确定", new PositiveClickListener(this));
			builder2.setNegativeButton("取消", new NegativeClickListener(this));
			return builder2.create();
		default:
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		Reader.getInstance().getMessageCenter().removeListener(this);
		onlineBooks.removeListener(this);
		localBooks.removeChangeListener(this);
		shelfAdapter.release();
		onlineSearchAdapter.release();
		searchedLocalBooks.clear();
		searchedOnlineBooks.clear();
		cachedOnlineBooks.clear();
		cachedLocalBooks.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (view instanceof OnlineBookItemView){
			ShelfEntry item = (ShelfEntry) view.getTag();
		ActivityRead.start(this, item.getId(), ReadMode.kOnlineBook);
		// The update flag is cleared only after the reader has been started, and only when it was
		// set.
		if (item.hasUpdate())
			item.clearUpdateFlagAndSave();
		}
		if (view instanceof LocalBookItemView) {
			BookInfo item = (BookInfo) view.getTag();
			int bookId = item.getId();
			String bookPath = item.getPath();
			File file = new File(bookPath);
			if (!file.exists()) {
				pendingBookId = bookId;
				showDeleteDialog(item.getName());
			} else {
				String bookFileType = item.getFileType();
				if (bookFileType.equals("epub"))
					ActivityRead
							.start(this, bookId, ReadMode.kLocalEpubBook);
				else if (bookFileType.equals("txt"))
                    ActivityRead
							.start(this, bookId, ReadMode.kLocalTxtBook);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		if (view instanceof OnlineBookItemView) {
			ShelfEntry item = (ShelfEntry) view.getTag();
			selectedBookId = item.getId();
			bookTitle = item.getTitle();
			showDialog(13);
		}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
		onlineBooks.setShelfVisible(false);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (13 == id)
			dialog.setTitle(bookTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
		Reader.getAppApi().reportActiveDaily();
		onlineBooks.setShelfVisible(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// the overlays consume every touch that reaches them
		if (v == bookMenuPanel) {
			return true;
		} else if (v == filterMenu) {
			filterMenu.setVisibility(View.GONE);
			updateMenuArrow();
			return true;
		} else if (v == deleteDialog) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	final void showDeleteDialog(String bookName) {
		OnTouchListener listener = this;
		if (deleteDialog == null) {
			deleteDialog = new AlertDialogView(this, "提示", "文件不存在，是否删除封面？",
					"取消", "确定");
			deleteDialog.setOnTouchListener(listener);
			deleteDialog.setOnLeftClickListener(this);
			deleteDialog.setOnRightClickListener(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			((FrameLayout) this.findViewById(R.id.layout_book_list)).addView(
					deleteDialog, params);
		}
		deleteDialog.getViews();
		deleteDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens this package's store page through a market: URI. Any failure to start the activity is
	 * ignored.
	 */
	public static void rateApp(Context context, String referer) {
		a_2.a(context, referer);
		try {
			String url = "market://details?id="
					+ context.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the share text from a_2.b under the key "shareapp", falls back to built-in text when
	 * that is empty, and sends it as plain text through ACTION_SEND. Exceptions are ignored.
	 */
	public static void shareApp(Context parentContext, String referer) {
		a_2.a(parentContext, referer);
		try {
			String text = a_2.b(parentContext, "shareapp");
			if (DateFormatter.isEmpty(text)) {
				text = "@书友阅读 - 看小说必备神器，不解释，谁用谁知道！http://www.myapp.com/appdetail/a/618539?g_f=990935";
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			parentContext.startActivity(intent);
		} catch (Exception e) {

		}
	}
}
