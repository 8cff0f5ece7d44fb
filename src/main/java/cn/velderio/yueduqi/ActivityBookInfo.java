/*
 * Renders the detail page for one book, chosen by an id and name passed in an Intent. From it the
 * user can read, shelve, download or review the book, or open related pages. loadBookFromIntent is
 * the hub, run from onCreate and again from onNewIntent when an existing instance is brought to
 * front. It detaches this page from the previous book's objects, looks up the control and info
 * objects for the new id, and then either starts an async detail load or renders details already
 * held. Detail, cover, review, recommendation and club results come back through the callback
 * interfaces the class implements, and each repaints its own part of the page.
 */
package cn.velderio.yueduqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.NetworkUtils;
import cn.velderio.net.SimpleTask;
import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.drawable.EdgeStretchDrawable;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Book;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.ad.AppListAd;
import cn.velderio.yueduqi.model.ad.AppListListener;
import cn.velderio.yueduqi.model.ad.AdPlacement;
import cn.velderio.yueduqi.model.ad.PageSource;
import cn.velderio.yueduqi.model.book.BookInfo;
import cn.velderio.yueduqi.model.book.ChangeListener;
import cn.velderio.yueduqi.model.book.ImageListener;
import cn.velderio.yueduqi.model.book.ResultCallback;
import cn.velderio.yueduqi.model.book.ReviewEntry;
import cn.velderio.yueduqi.model.book.ReviewSource;
import cn.velderio.yueduqi.model.book.SubmitCallback;
import cn.velderio.yueduqi.model.bookshelf.Bookshelf;
import cn.velderio.yueduqi.model.cache.ReaderCallback;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.ui.ad.ViewAdItem;
import cn.velderio.yueduqi.ui.book_club.ActivityBookClubInfo;
import cn.velderio.yueduqi.ui.book_club.BookClubIntro;
import cn.velderio.yueduqi.ui.book_club.BookClubIntroListener;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostList;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.baidu.tiebasdk.TiebaSDK;
import com.umeng.a.a_2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 图书详情页面
public class ActivityBookInfo extends Activity implements View.OnClickListener, View.OnTouchListener, PublishClickListener, IndexChangeListener, EditLeftClickListener, EditRightClickListener, AppListListener, ResultCallback, ImageListener, ChangeListener, SubmitCallback, ReaderCallback, BookClubIntroListener {
		
	// 书籍id
	private int bookId;
	
	// 书籍名字
	String bookName;
	
	
	TextView authorView;
	
	TextView subtitleView;
	
	// 当前书籍对应的控制对象
	private ReaderControl book;
	
	// 书籍信息
	private BookInfo bookInfo;
	
	// 书籍封面
	private ImageView coverView;
	
	// 书架管理器
	private Bookshelf shelfManager;
	
	private LoadingDialog loadingDialog;
	
	private View loadedLayout; // 加载结果1
	private View failedLayout; // 加载结果2
	
	private TextView bookCountText; // 作者作品
	                                    
	private NavigationBar navigationBar;
	
	private Button readButton; // 阅读按钮
	
	private Button shelfButton; // 加入书架
	
	private Button downloadButton; // 缓存按钮
	
	private View overlayView;
	
	private EdgeStretchDrawable coverDrawable;
	
	private TextView commentButton; // 评论按钮
	private TextView viewpointCountText; // 观点数
	/**
	 * Holds the ReviewEntry items last read from the review source; onIndexChanged indexes into
	 * it.
	 */
	private ViewCommentTextViewList commentListView; // 评论列表视图
	/**
	 * Stays null until the first call to showCommentDialog; null checks in onBackPressed and
	 * onTouch depend on that.
	 */
	private EditDialogView commentDialog;
	private int commentTotal;
	private ArrayList comments;
	private View emptyCommentsView;
	private View commentsContainer; 
	
	private TextView descriptionText; // 简介
	
	BookClubIntro clubManager;
	
	View tiebaView;
	
	private AlertDialogView popupPanel;
	
	private AppListAd recommendLoader;
	private ViewAdItem adView; 
	
	public ActivityBookInfo() {
		
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one. That
	 * instance then gets onNewIntent and reloads for the new id.
	 */
	public static void start(Context context, int bookId, String bookName) {
		AppLog.log("id: " + bookId + ", name: " + bookName);
		Intent intent = new Intent(context, ActivityBookInfo.class);
		intent.putExtra("book_id", bookId);
	    intent.putExtra("book_name", bookName);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	public static void startWithBook(Context context, Book book) {
		if (book != null) {
			start(context, book.getId(), book.getName());
		}
	}
	
	
	/**
	 * Also used to switch a live page to another book. Callbacks are removed from the old control
	 * and info before the fields are reassigned, so results for the previous id no longer reach
	 * this page.
	 */
	private void loadBookFromIntent(Intent intent) {
		bookId = intent.getIntExtra("book_id", -1);
		bookName = intent.getStringExtra("book_name");
		

		if (book != null) {
			book.removeCallback(this);
		}
		
		if (bookInfo != null) {
			bookInfo.setCallback(null);
			bookInfo.getReviewSource().setListener(null);
		}
		
		book = Reader.getAppApi().getControlProvider().controlFor(bookId);
		book.setName(bookName);
		bookInfo = BookInfo.get(bookId);
		

		clubManager = new BookClubIntro(bookId);
		clubManager.load(); 
		clubManager.setListener(this);
		
		// Must follow the reassignment of book above, because it registers this page as
		// that book's callback.
		bindClickListeners();
		navigationBar.setTitle(bookName);
		
		// If details are already held, they are drawn at once; otherwise a load runs and
		// onDetailLoaded draws them later. Comments are fetched either way.
		if (bookInfo.needsLoading()) {
			loadBookDetail();
		}
		else {
			showBookDetails();
		}
		
		loadCommentList();
		
	}
	
	/**
	 * Length counts Java chars after trimming. For example, "好书" (2) passes, "" shows the
	 * empty-input toast, and a 9-char string shows the limit toast; each rejection returns false.
	 */
	private boolean isValidComment(String comment) {
		
		boolean result = false;
		
		if (comment.length() == 0) {
			Toast.makeText(this, "请输入评论信息", Toast.LENGTH_LONG).show();
		}	
		else if (comment.length() > 8) {
				Toast.makeText(this, "评论信息在8个字以内！", Toast.LENGTH_LONG).show();
		}
		else {
				result = true;
		}
		
		return result;
	}
	
	
	/**
	 * The loader is only created when the ad switch is 1. Otherwise recommendLoader stays null and
	 * no onAppsLoaded arrives from it.
	 */
	private void loadRecommendation() {
		
		if (Reader.getInstance().getOnlineConfig().getBookDetailAdFlag() == 1) {
			recommendLoader = new AppListAd(PageSource.kBookInfo, 1, AdPlacement.kBookInfoRecommend);
			recommendLoader.load(this);
		}
	}
	
	/**
	 * Decodes the background bitmap once; onDestroy recycles the drawable, so it must not be
	 * reused after the page is destroyed.
	 */
	private void initCover() {
		coverDrawable = new EdgeStretchDrawable();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.book_meta_info_book_bg);
		
		int topLeft = 5;
		int bottomLeft = 20;
		coverDrawable.setBitmap(bitmap, topLeft, bottomLeft);
	}
	
	/**
	 * Only status 1 shows the club entry and starts SDK setup; any other value hides the entry
	 * without touching the SDK.
	 */
	private void updateTiebaVisibility() {
		if (clubManager.getShowStatus() == 1) {
			tiebaView.setVisibility(View.VISIBLE);
			openTieba();
		}
		else {
			tiebaView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * SDK init and the source tag are set on the calling thread, and TiebaInitTask then runs on a
	 * separate new thread.
	 */
	private void openTieba() {
		TiebaSDK.init(getApplication());
		TiebaSDK.setFrom("kuaidu_sdk");
		
		
		Thread thread = new Thread(new TiebaInitTask(this));
		
		thread.start(); 
		
	}
	
	
	
	/**
	 * The callback is set before loadDetail so the result reaches onDetailLoaded, which also dismisses
	 * the loading dialog.
	 */
	private void loadBookDetail() {
		
		loadingDialog.show("详情加载中", new CancelLoadingListener(this));
		
		bookInfo.setCallback(this);
		bookInfo.loadDetail();
	}
	
	private void loadCommentList() {
		bookInfo.getReviewSource().setListener(this);
		bookInfo.getReviewSource().load();
	}
	
	/**
	 * Must run after setContentView, since every lookup reads the inflated layout; later code
	 * assumes these fields are non-null.
	 */
	private void bindViews() {
		navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);
		coverView = (ImageView)findViewById(R.id.image_view_book_poster);
		
		loadedLayout = findViewById(R.id.linear_layout_book_detail);
		failedLayout = findViewById(R.id.linear_layout_error);
		bookCountText = (TextView)findViewById(R.id.text_view_author);
		
		readButton = (Button)findViewById(R.id.button_read);
		shelfButton = (Button)findViewById(R.id.button_add_shelf);
		downloadButton = (Button)findViewById(R.id.button_download);
		
		commentButton = (TextView)findViewById(R.id.text_view_publish_comment);
		viewpointCountText = (TextView)findViewById(R.id.text_view_viewpoint_count);
		commentListView = (ViewCommentTextViewList)findViewById(R.id.view_comment_list);
		emptyCommentsView = findViewById(R.id.text_view_empty_comments);
		commentsContainer = findViewById(R.id.linear_layout_comments_container);
		descriptionText = (TextView)findViewById(R.id.text_view_book_description);
		
		tiebaView = findViewById(R.id.text_entrance_of_tieba);
		
		subtitleView = (TextView)findViewById(R.id.text_view_sub_title);
		authorView = (TextView)findViewById(R.id.text_view_book_author);
		adView = (ViewAdItem)findViewById(R.id.ad_view);
	}
	
	/**
	 * Puts the stretched cover drawable behind the author-works text; relies on initCover having
	 * built coverDrawable first.
	 */
	private void applyCoverBackground() {
		@SuppressWarnings("deprecation")
		
		Drawable background = coverDrawable;
		
		bookCountText.setBackgroundDrawable(background);
	}
	
	/**
	 * The header count comes from getReviewCount, while visibility depends only on the loaded
	 * list. An empty list hides the container and shows the placeholder text instead.
	 */
	private void refreshComments() {
	
		ReviewSource commentsSource = bookInfo.getReviewSource();
		
		commentTotal = commentsSource.getReviewCount();
		comments = commentsSource.getReviews();
		
		String commentInfo = "共有" + commentTotal + "人发表了观点";
		
		viewpointCountText.setText(commentInfo);
		
		if (comments.size() == 0) {
			commentsContainer.setVisibility(View.GONE);
			emptyCommentsView.setVisibility(View.VISIBLE);
		}
		else {
			commentsContainer.setVisibility(View.VISIBLE);
			emptyCommentsView.setVisibility(View.GONE);
			
			commentListView.setComments(comments, true);
		}
	}
	
	/**
	 * Registers this page as the cover listener before drawing. If the bitmap is not ready yet,
	 * onLoaded sets it once the cover finishes loading.
	 */
	private void showBookDetails() {
		
		bookInfo.getCover().addListener(this);
		bookCountText.setVisibility(View.VISIBLE);
		// 设置作者作品
		bookCountText.setText(bookInfo.getAuthor() + "作品");
		
		((TextView)findViewById(R.id.text_view_book_cate)).setText("分类：" + bookInfo.getCategory());
		((TextView)findViewById(R.id.text_view_book_words_count)).setText("字数：" + bookInfo.getWordCount());
		((TextView)findViewById(R.id.text_view_book_status)).setText("状态：" + bookInfo.getStatus());
		
		((TextView)findViewById(R.id.text_view_book_description)).setText(bookInfo.getDescription());
		((TextView)findViewById(R.id.text_view_recent_update_time)).setText("最近更新    " + bookInfo.getUpdateTime());
		((TextView)findViewById(R.id.text_view_recent_chapter_title)).setText(bookInfo.getRecentChapter());
		
		coverView.setImageBitmap(bookInfo.getCover().getBitmap());
	
		refreshComments();
		updateShelfButton();
		
	}
	

	/**
	 * Reads shelf membership on every call rather than caching it. That is why onResume,
	 * toggleShelf and downloadBook all call it.
	 */
	private void updateShelfButton() {
		
		if (shelfManager.containsId(bookId)) {
			shelfButton.setText("移出书架");
		}
		else {
			shelfButton.setText("加入书架");
		}
	}

	private void bindClickListeners() {
		findViewById(R.id.button_read).setOnClickListener(this);
		findViewById(R.id.button_add_shelf).setOnClickListener(this);
		findViewById(R.id.button_download).setOnClickListener(this);
		
		findViewById(R.id.text_view_book_catalog).setOnClickListener(this);
		findViewById(R.id.text_view_recent_chapter).setOnClickListener(this);
		findViewById(R.id.button_reload_detail).setOnClickListener(this);
		
		navigationBar.getLeftBn().setOnClickListener(this);
	    navigationBar.getRightBn().setOnClickListener(this);
	    
	    bookCountText.setOnClickListener(this);
		
	    book.addCallback(this);
	    
	    commentButton.setOnClickListener(this);
	    findViewById(R.id.button_comment_all).setOnClickListener(this);
	    commentListView.setOnSupportClickListener(this);
	    commentListView.setOnPublishClickListener(this);
	    descriptionText.setOnClickListener(this);
	    tiebaView.setOnClickListener(this);
	   
	}

	/**
	 * Each call builds a fresh dialog view and adds it over the whole root FrameLayout;
	 * commentDialog then refers to the newest one.
	 */
	private void showCommentDialog() {
		
		String title = "发表评论";
		String hint = "8个字以内…";
		String leftCaption = "取消";
		String rightCaption = "确定";
		
		commentDialog = new EditDialogView(this, title, hint, leftCaption, rightCaption);
		commentDialog.setOnTouchListener(this);
		commentDialog.setOnLeftClickListener(this);
		commentDialog.setOnRightClickListener(this);
		
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout rootView = (FrameLayout)findViewById(R.id.rootView);
		rootView.addView(commentDialog, params);
		commentDialog.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * If put throws, the exception is only printed and the request is still sent with whatever the
	 * JSON holds. Logged-in users get usePostMethod false, and everyone else gets true.
	 */
	private void reportTieba() {
		JSONObject reqJson = new JSONObject();
		
		try {
			reqJson.put("bid", bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServerUrls.addHeaders(reqJson);
		
		String url = ServerUrls.getClubUrl("report_open_tieba.php");		
		ApiClient accessor = Reader.getInstance().getNetworkHelper();
		boolean usePostMethod = false;
		
		if (AccountManager.getInstance().isLoggedIn()) {
			usePostMethod = false;
		}
		else {
			usePostMethod = true;
		}
		
		SimpleTask task = new SimpleTask(url, accessor, usePostMethod, reqJson, new ReportCallback(this));
		
		task.start();
		
	}

	/**
	 * Runs loadBookDetail, which shows the loading dialog with CancelLoadingListener, then shows
	 * it again with ReloadListener.
	 */
	private void reloadBookDetail() {
		loadBookDetail();
		
		loadingDialog.show("详情加载中", new ReloadListener(this));
	}
	
	private void startReading() {
		ActivityRead.start(this, bookId, ReadMode.kOnlineBook);
	}
	
	/**
	 * Flips membership and then refreshes the button label; the toast uses the name set on the
	 * control from the Intent.
	 */
	private void toggleShelf() {
		
		if (shelfManager.containsId(bookId)) {
			shelfManager.removeFromShelf(bookId);
			Toast.makeText(this, book.getName() + "已" + "移出书架", Toast.LENGTH_SHORT).show();
		}
		else {
			shelfManager.addToShelf(bookId);
			Toast.makeText(this, book.getName() + "已" + "加入书架", Toast.LENGTH_SHORT).show();
		}
		
		updateShelfButton();
	}
	
	/**
	 * On Wi-Fi the download starts at once; otherwise dialog 13 from onCreateDialog asks for
	 * confirmation first.
	 */
	private void clickDownload() {
		
		if (NetworkUtils.isWifiConnected(this)) {
			downloadBook();
		}
		else {
			showDialog(13);
		} 
	}
	
	/**
	 * Package-private so the dialog's listener classes can call it. Percent is integer math: index
	 * 37 of 200 chapters gives 3700/200 = 18, and an empty catalog gives 0 to avoid dividing by
	 * zero.
	 */
	final void downloadBook() {
		book.download(true);
		updateShelfButton();
		
		int percent = (book.getCatalog().count() > 0) ? (book.getCatalog().readingIndex() * 100 / book.getCatalog().count()) : 0;
		
		a_2.a(this, "download_book_read_state", "reading_percent_" + percent);
	}
	
	@Override
	public void onInfoChanged() {

	}

	@Override
	public void onIndexChanged(int index) {
		// Takes the review at the given position from the cached list and submits its text as a
		// new review. The result arrives in onSubmitted.
		String comment = ((ReviewEntry)comments.get(index)).content;
		bookInfo.getReviewSource().submit(comment, this);
	}

	@Override
	public void onAppsLoaded(boolean successful) {
		if (successful) {
			// Only the first app is bound, and its action is hidden. A successful load with zero
			// apps leaves the ad view as it was.
			if (recommendLoader.getAppCount() != 0) {
				adView.setVisibility(View.VISIBLE);
				adView.bind(recommendLoader.getApp(0), recommendLoader);
				adView.hideAction();
			}
		}
	}

	@Override
	public void onResult(boolean successful, String error) {
		if (successful) {
			// On success, re-reads the club show status; a failure leaves the entry's visibility
			// unchanged.
			updateTiebaVisibility();
		}
	}

	@Override
	public void onChanged() {
		// Review-source listener hook: any change in the source redraws the count and list from
		// it.
		refreshComments();
	}

	@Override
	public void onJumped(boolean forward) {
	}

	@Override
	public void onSeek(int index) {
	}

	@Override
	public void onSubmitted(boolean success, String message) {
		// Dismisses the HUD shown in onEditRightClick whether or not the submit worked. On
		// failure, the source's own message is shown as the toast.
		ProgressHud.dismiss(this);
		
		if (success) {
			Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
			refreshComments();
		}
		else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPendingReadDone(boolean successful) {
		
	}

	@Override
	public void onDetailLoaded(boolean successful, String description) {
		// The loading dialog is dismissed before either branch, so it never outlives the request.
		// Failure swaps in the error layout, whose reload button calls reloadBookDetail.
		loadingDialog.dismiss();
		
		if (successful) {
			showBookDetails();
			if (loadedLayout.getVisibility() != View.VISIBLE) {
				loadedLayout.setVisibility(View.VISIBLE);
				failedLayout.setVisibility(View.GONE);
			}
		}
		else {
			loadedLayout.setVisibility(View.GONE);
			failedLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaded(boolean successful) {
		
		if (successful) {
			coverView.setImageBitmap(bookInfo.getCover().getBitmap());
		}
	}

	@Override
	public void onBackPressed() {
		if (ProgressHud.isShowing(this)) {
			ProgressHud.dismiss(this);
		}
		else if (commentDialog != null && commentDialog.getVisibility() == View.VISIBLE) {
			commentDialog.setVisibility(View.GONE);
		}
		else if (popupPanel != null && popupPanel.getVisibility() == View.VISIBLE) {
			popupPanel.setVisibility(View.GONE);
		}
		else if (overlayView != null) {
			WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			// The overlay was attached to the WindowManager rather than the view tree, so it has
			// to be removed there and the field cleared.
			wm.removeView(overlayView);
			overlayView = null;
		}
		else {
			super.onBackPressed();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_book_catalog:
			// Both catalog entries open the same page for this book and differ only in the second
			// argument, 0 or 1.
			ActivityBookCatalog.start(this, bookId, 0);
			a_2.a(this, "activity_book_info_click", "查看目录");
			break;
		case R.id.text_view_recent_chapter:
			ActivityBookCatalog.start(this, bookId, 1);
			a_2.a(this, "activity_book_info_click", "最近更新");
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		case R.id.bnNavbarRight:
			ActivityBookClubInfo.start(this, bookId, bookName);
			a_2.a(this, "activity_book_info_click", "书吧");
			break;
		case R.id.button_read:
			startReading();
			a_2.a(this, "activity_book_info_click", "立即阅读");
			break;
		case R.id.button_add_shelf:
			toggleShelf();
			a_2.a(this, "activity_book_info_click", "加入书架");
			break;
		case R.id.button_download:
			clickDownload();
		    a_2.a(this, "activity_book_info_click", "全本缓存");
			break;
		case R.id.button_reload_detail:
			reloadBookDetail();
			break;
		case R.id.text_view_publish_comment:
			showCommentDialog();
			break;
		case R.id.button_comment_all:
			ActivityClubPostList.start(this, bookId, bookName);
			break;
		
		case R.id.text_view_book_description:
			// Tapping the description expands it to at most 20 lines; nothing here collapses it
			// again.
			descriptionText.setMaxLines(20);
			break;
   
		case R.id.text_view_author:
			// Uses the author from the loaded details, so it depends on bookInfo having been
			// filled in.
			ActivityAuthorInfo.start(this, bookInfo.getAuthor());
			a_2.a(this, "activity_book_info_click", "作者作品");
			break;
		case R.id.text_entrance_of_tieba:
			TiebaSDK.openBar(this, bookName);
			reportTieba();
			break;
		
		default:
			break;
		}
	}


	/**
	 * Order matters here. The cover drawable comes before applyCoverBackground, and the shelf
	 * manager and loading dialog come before loadBookFromIntent, which may use both through
	 * updateShelfButton and loadBookDetail.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_info); 
		
		initCover();
		
		shelfManager = Reader.getAppApi().getBookStore();
		
		loadingDialog = new LoadingDialog(this);
		
		bindViews();
		applyCoverBackground();
		
		loadBookFromIntent(getIntent());
		
		loadRecommendation();

	}	
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		
		switch (id) {
		// Id 13 is the one passed to showDialog by clickDownload. The message embeds bookName as
		// it stands when the dialog is created.
		case 13:
			ContextThemeWrapper themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		    builder.setTitle("提示");
		    builder.setMessage("确定下载" + bookName + "？");
		    builder.setPositiveButton("确定", new DownloadConfirmListener(this));
		    builder.setNegativeButton("取消", new DownloadCancelListener(this));
		    dialog = builder.create(); 
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Unregisters this page from the cover, review source and book control it registered with, so
	 * later results do not reach a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		AppLog.log("enter");
		
		bookInfo.getCover().removeListener(this);
		bookInfo.getReviewSource().setListener(null);
		
		book.removeCallback(this);
		
		loadingDialog.release();
		
		coverDrawable.recycle();

		super.onDestroy();
	}
	
	
	@Override
	public void onEditLeftClick(View view) {
		DimenUtil.hideSoftInput(this);
		commentDialog.setVisibility(View.GONE);
	}
	
	/**
	 * Empty or over-long input keeps the dialog open with a toast. Valid input hides the keyboard
	 * and dialog, shows the HUD and submits.
	 */
	@Override
	public void onEditRightClick(View view) {
		EditText commentEdit = commentDialog.inputEdit;
		String comment = commentEdit.getText().toString().trim();
		
		if (isValidComment(comment)) {
			DimenUtil.hideSoftInput(this);
			ProgressHud.show(this, "发表中");
			bookInfo.getReviewSource().submit(comment, this);
			commentDialog.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		AppLog.log("enter");
		
		super.onNewIntent(intent);
		loadBookFromIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(ActivityBookInfo.this);
	}
	
	@Override
	public void onPublishClick(View v) {
		showCommentDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(ActivityBookInfo.this);
		
		Reader.getAppApi().reportActiveDaily();
		
		updateShelfButton();
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes touches on the full-screen comment dialog or popup panel, so
		// taps do not fall through to the page beneath; other views return false.
		return (commentDialog != null && v == commentDialog) || (popupPanel != null && v == popupPanel);
	}
}
