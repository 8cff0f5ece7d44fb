/*
 * Runs the reading screen for an online or local book. It resolves the book control from the
 * intent extras and wires the page content view and the settings panels to the shared ReaderView
 * settings. It then reacts to callbacks from the book, the panels and the hardware keys. onCreate
 * must keep its order: settings, initBookData, prepare, window flags, layout, bindViews,
 * setupViews, bindListeners, because each step reads fields the one before filled. MenuHelper
 * keeps the panels under integer keys, and most panel clicks come back through onProgressChanged.
 * Screen wake, auto-read and the saved reading state follow onResume, onPause and onDestroy.
 */
package cn.velderio.yueduqi.ui.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.ActivityBookCatalog;
import cn.velderio.yueduqi.ActivityBookInfo;
import cn.velderio.yueduqi.ActivityReportError;
import cn.velderio.yueduqi.AlertDialogView;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ReaderView;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.Task;
import cn.velderio.yueduqi.model.cache.ReaderCallback;
import cn.velderio.yueduqi.model.cache.ReaderControl;
import cn.velderio.yueduqi.model.cache.ToggleListener;
import cn.velderio.yueduqi.ui.ad.ViewLastPageAd;
import cn.velderio.yueduqi.ui.local_read.epub.ActivityEpubCatalog;
import cn.velderio.yueduqi.ui.local_read.epub.CatalogMode;
import cn.velderio.yueduqi.ui.local_read.txt.ActivityTxtCatalog;
import cn.velderio.yueduqi.ui.local_read.txt.ReadState;
import cn.velderio.yueduqi.ui.widget.colorpicker.OnCustomBgColorListener;
import cn.velderio.yueduqi.ui.widget.colorpicker.OnCustomTcColorListener;
import cn.velderio.yueduqi.ui.widget.colorpicker.ViewColorPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRead extends Activity implements View.OnClickListener,View.OnTouchListener, 
			ToggleListener, ReaderCallback,Task, LuminanceListener, DayModeListener,BackgroundListener,ProgressListener, 
			ContentChangeListener,BatteryListener, OnCustomBgColorListener, OnCustomTcColorListener, AlertButtonListener {
		
    /**
     * Static copy of the type, written by initBookData, so every ActivityRead created overwrites
     * it; bookTypeValue keeps this instance's own type.
     */
    public static ReadMode bookType;
	ViewBookContentMgr contentMgr;
	public ViewLastPageAd lastPageAd;

	private ViewFontSet fontSet;
	private ViewLuminanceSet luminanceSet;
	private ViewProgressSet progressSet;
	private ViewReadBackgroundSet backgroundSet;
	private ViewAutoReadMenu autoReadMenu;
	private ViewReadMenu readMenu;
	private MenuHelper menuHelper;
	private AlertDialogView sideView;
	ViewColorPickerDialog colorPicker;
	private TextView titleView;
	TextView infoView;
	private ViewPhoneBattery phoneBattery;
	private ViewReadAlertDlg alertDialog;

	LoadingDialog loadingDialog;
	/**
	 * Either an online control from the control provider or a local file from the local reader,
	 * chosen by bookTypeValue in initBookData; the rest of the class reaches it only through
	 * ReaderControl.
	 */
	private ReaderControl book;
	private ReadMode bookTypeValue;
	/**
	 * Non-null while a chapter-source request is in flight; requestPage starts a new one only when
	 * this is null, and releaseHttpTask cancels and clears it.
	 */
	ApiTask httpTask;
	Handler uiHandler;
	private ReaderView readerSettings;

	/**
	 * Tracks whether FLAG_KEEP_SCREEN_ON is currently set, so keepScreenAwake and allowScreenSleep
	 * touch the window only on a change.
	 */
	private boolean keepScreenOn;
	long lastTouchTime;
	
	/**
	 * Requested orientation; onCreate seeds it from isPortrait() and the rotate menu item flips it
	 * between portrait and landscape.
	 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	private View overlay;
	private LoadingDialog waitingView;
	private TextView toggleView;
	
	static int idleTimeoutMs = 60000;
	int bookId = -1;
	
	/**
	 * With bookId -1 no extras are put, so initBookData reads -1 for both id and type. The type
	 * travels as its ordinal and is rebuilt with ReadMode.fromOrdinal, so reordering the enum
	 * changes what an intent means.
	 */
	public static void start(Context context, int bookId, ReadMode bookType){
		Intent intent = new Intent(context, ActivityRead.class);
		if(bookId != -1){
			intent.putExtra("book_id", bookId);
			intent.putExtra("book_type", bookType.ordinal());
		}
		context.startActivity(intent);
	}
	
	private void setBrightness(int level){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Levels above zero map linearly onto window brightness: level 50 gives (45 + 10) / 100 =
		// 0.55 and level 100 gives 1.0. Zero or below sets -1, which makes the window use the
		// system brightness.
		if(level > 0){
			lp.screenBrightness = ((level * .9f) + 10) / 100;
		}else {
			lp.screenBrightness = -1.f;
		}
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Full screen follows isFullScreen(). adjustTopPadding keys its margin off the same flag, so
	 * the two are applied together (see perform).
	 */
	private void applyFullScreen(){
		if(readerSettings.isFullScreen()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	private void initBookData(){
		Intent intent = getIntent();
		// Missing extras, as start leaves them for bookId -1, give -1 for both id and type.
		bookId = intent.getIntExtra("book_id", -1);
		int journalTypeValue = intent.getIntExtra("book_type", -1);
		bookTypeValue =  ReadMode.fromOrdinal(journalTypeValue);
		bookType = bookTypeValue;
		// Any type other than an online book is opened through the local reader with the same id.
		if(bookTypeValue == ReadMode.kOnlineBook){
			book = Reader.getAppApi().getControlProvider().controlFor(bookId);
		}else {//本地文件
			book = Reader.getAppApi().getLocalReader().getBookFile(bookId);
		}
		// Created here because setupViews registers panels on it next, and the key and touch
		// handlers use it throughout.
		menuHelper = new MenuHelper(this);
	}
	
	private void bindViews(){
		fontSet = (ViewFontSet)findViewById(R.id._font_set); 
		luminanceSet = (ViewLuminanceSet)findViewById(R.id._luminance_set);
		progressSet = (ViewProgressSet)findViewById(R.id._progress_set);
		backgroundSet = (ViewReadBackgroundSet)findViewById(R.id._background_set);
		colorPicker = (ViewColorPickerDialog)findViewById(R.id._colorpicker);
		readMenu = (ViewReadMenu)findViewById(R.id._read_menu);
		autoReadMenu = (ViewAutoReadMenu)findViewById(R.id._auto_set);
		alertDialog = (ViewReadAlertDlg)findViewById(R.id._epub_dialog);
		titleView = (TextView)findViewById(R.id._nav_text);
		infoView = (TextView)findViewById(R.id._info_text);
		phoneBattery = (ViewPhoneBattery)findViewById(R.id._phone_battery);
		contentMgr = (ViewBookContentMgr)findViewById(R.id._page_content);
		lastPageAd = (ViewLastPageAd)findViewById(R.id._last_page_ad);	
		overlay = findViewById(R.id._toggle_overlay);
		toggleView = (TextView)findViewById(R.id._toggle_flag);
	}
	
	private void setupViews(){
		// Each panel is registered under an integer key, and every later showMenu call uses the
		// same key: 13 for readMenu, 19 for autoReadMenu, 20 for colorPicker, and so on.
		menuHelper.addMenu(Integer.valueOf(20), colorPicker);
		menuHelper.addMenu(Integer.valueOf(19), autoReadMenu);
		menuHelper.addMenu(Integer.valueOf(13), readMenu);
		menuHelper.addMenu(Integer.valueOf(15), luminanceSet);
		menuHelper.addMenu(Integer.valueOf(16), progressSet);
		menuHelper.addMenu(Integer.valueOf(17), backgroundSet);
		menuHelper.addMenu(Integer.valueOf(14), fontSet);
		
		// The transcoding alert is registered only for online books, so key 18 has no panel for
		// local ones.
		if(bookTypeValue == ReadMode.kOnlineBook){
			menuHelper.addMenu(Integer.valueOf(18), alertDialog);
		}

		// contentMgr gets the book before the theme, background and progress below are pushed to
		// it.
		contentMgr.setBook(book, this);
		setupConvertDialog();
		backgroundSet.setActivity(this);
		backgroundSet.setBackgroundIndex(readerSettings.getBackgroundIndex());
		setBrightness(readerSettings.getBrightness());
		luminanceSet.setLuminance(readerSettings.getBrightness());
		titleView.setText(book.getRemainingText());
		updateTextColors();
		contentMgr.refreshTheme(readerSettings.isDayMode());		
        // Syncs the progress bar with the book's stored progress; onLoaded repeats this once async
        // loading ends.
        onSeek(book.getProgress());
		fontSet.setFontSize(readerSettings.getFontSize(getWindowManager()));
		
		adjustTopPadding();
		lastPageAd.bind(book, bookTypeValue, this);
	}
	private void adjustTopPadding(){
		// The top margin is 25dp only in full-screen mode, else 0. The nav bar height then becomes
		// the reading area's layout height plus that margin, so a height of 48 and a margin of 75
		// give 123.
		int topMarShowPx = readerSettings.isFullScreen() ? DimenUtil.dipToPx(this, 25.0F) : 0;
			View root = findViewById(R.id._read_ui);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)root.getLayoutParams();
			lp.topMargin = topMarShowPx;
			root.setLayoutParams(lp);

			View root2 = findViewById(R.id._nav_bar);
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)root2.getLayoutParams();
			lp2.height = lp.height + lp.topMargin;
			root2.setLayoutParams(lp2);
	}

	private void setupConvertDialog() {
		alertDialog.setTitle("转码信息");
		alertDialog.setContent("    为了能使您在客户端更好的访问其他WEB页面的内容，小说频道已经对原页面通过转码技术转码，但小说频道未对源网站内容进行任何实质性的修改和编辑。若页面存在问题，您可以去原网页浏览");
		alertDialog.setNegativeBnText("查看封面");
		alertDialog.setPositiveBnText("查看源网页");
	}
	
    private void bindListeners() {
    	autoReadMenu.setOnMenuClickListener(this);
    	readMenu.setOnMenuClickListener(this);
    	luminanceSet.setOnLuminanceChangedListener(this);
    	luminanceSet.setOnDayModeChangedListener(this);
    	
    	fontSet.setOnFontChangedListener(contentMgr);
    	progressSet.setOnProgressChangedListener(contentMgr);
    	backgroundSet.setOnBackgroundIndexChangedListener(this);
    	alertDialog.setOnButtonClickListener(this);
    	
    	book.addCallback(this);
    	toggleView.setOnClickListener(this);
    	findViewById(R.id._btn_toggle_exit).setOnClickListener(this);
    	findViewById(R.id._readbar_menu).setOnClickListener(this);
		readerSettings.setFullScreenListener(this);
    }	

	private void requestPage() {
		if (httpTask == null) {
			// The request body carries the book id and the current chapter id; a JSONException is
			// only printed, and the request is still sent with whatever was put.
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", bookId);
				obj.put("cid", book.getCatalog().currentChapterId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = ServerUrls.getQueryChapterSourceUrl();
			ApiClient helper = Reader.getInstance().getNetworkHelper();
			httpTask=new SimpleTask(url, helper, true, obj, new ChapterSourceCallback(this));
			// The loading dialog is shown before the task starts; cancelling it goes to
			// LoadingCancelListener.
			loadingDialog.show("", new LoadingCancelListener(this));
			httpTask.start();
		}
	}

	private void keepScreenAwake(){
		// Every touch and key-up refreshes lastTouchTime; the window flag is added only on the
		// first call after allowScreenSleep cleared it.
		lastTouchTime = System.currentTimeMillis();
		if(!keepScreenOn){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			keepScreenOn = true;
		}
	}
	
	final void allowScreenSleep(){
		if(keepScreenOn){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			keepScreenOn = false;
		}
	}
	
	private void reportError(){
		// The report carries the book id, the chapter currently open in the catalog and the book
		// name.
		int chapter = book.getCatalog().currentChapterId();
		Intent intent = new Intent(this, ActivityReportError.class);
		intent.putExtra(ActivityReportError.EXTRA_BOOK_ID, bookId);
		intent.putExtra(ActivityReportError.EXTRA_CHAPTER_ID, chapter);
		intent.putExtra(ActivityReportError.EXTRA_PATH, book.getName());
		startActivity(intent);
	}

	@Override
	public void onInfoChanged() {
		titleView.setText(book.getRemainingText());
	}

	@Override
	public void onBatteryChanged(int percent) {
		// The field is written directly, so invalidate is needed to redraw the battery icon with
		// the new percent.
		phoneBattery.batteryPercent = percent;
		phoneBattery.invalidate();
	}

	/**
	 * A tap in the middle of the page opens the auto-read panel while auto-reading, otherwise the
	 * main menu.
	 */
	void onContentClick() {
		if (contentMgr.isAutoReading())
			showPageMenu();
		else
			showMenu();
	}

	@Override
	public void applyCustomBgColor(int color) {	
		// Stores the colour, then goes through applyBackground with index 7, which also leaves
		// night mode if it was on.
		readerSettings.setCustomBgColor(color);
	    applyBackground(7);
	}

	@Override
	public void onAlertDismiss(ViewReadAlertDlg dlg, boolean wbEdition) {
		// Only the transcoding alert is handled: wbEdition true requests the chapter source, false
		// opens the book's info screen.
		if(alertDialog == dlg){
			menuHelper.hideMenu();
			if(wbEdition){
				requestPage();
			}else {
				ActivityBookInfo.start(this, book.getId(), book.getName());
			}
		}	
	}
	
	//书籍加载结果回调
	@Override
	public void onLoaded(boolean ok) {
		
		if(ok){
			if(waitingView != null)
				waitingView.dismiss();
			// On success the content is rebuilt from the loaded book and the progress bar
			// resynced. toggleView is hidden on success and shown on failure, and tapping it shows
			// or hides the overlay (see onClick).
			contentMgr.reload();
			onSeek(book.getProgress());
			if(toggleView.getVisibility() == View.VISIBLE)
				toggleView.setVisibility(View.GONE);
		}else {
			waitingView.dismiss();
			if(toggleView.getVisibility() == View.GONE)
				toggleView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void perform() {
		// The window flag and the top padding change together, so the nav bar margin matches the
		// full-screen state.
		applyFullScreen();
		adjustTopPadding();
	}

	@Override
	public void onSeek(int progressPercent) {
		progressSet.setProgress(progressPercent);
	}

	
	@Override
	public void onJumped(boolean next) {
		contentMgr.turnPage(next);	
	}
	
	public ReaderView getSettings(){
		return readerSettings;
	}
	
	@Override
	public void applyCustomTextColor(int color) {
		readerSettings.setCustomTextColor(color);
		applyTextColor(color);
	}

	@Override
	public void onPendingReadDone(boolean ok) {
		contentMgr.onPendingReadDone(ok);
	}
	
	public void showColorPicker(){
		colorPicker.setCustomBgColorListener(this);
		colorPicker.setCustomTcColorListener(this);
		// Restores the picker to the selections saveCustomColors last stored, then shows it under
		// key 20.
		float[] downPt = readerSettings.getCustomBgPoint();
		float[] upPt = readerSettings.getCustomTextPoint();
		float motionX, motionY;
		motionX = readerSettings.getCustomBgBarX();
		motionY = readerSettings.getCustomTextBarX();
		colorPicker.setColors(downPt, upPt, motionX, motionY);
		menuHelper.showMenu(Integer.valueOf(20));
	}
	
	@Override
	public void onProgressChanged(int resId) {
		// The open panel is hidden before acting, so each item ends with either no panel or the
		// one it shows itself.
		menuHelper.hideMenu();
		switch (resId) {
		case R.id.bnBack:
			onBackPressed();
			break;
		case R.id.menu_download:
			book.download(true);
			break;
		case R.id.btnAutoReadStop:
			contentMgr.stopAutoRead();
			break;
		case R.id.readError:
			reportError();
			break;
		case R.id.bnInfoTranscoding:
			menuHelper.showMenu(Integer.valueOf(18));
			break;
		case R.id.menu_book_contents:
			// The catalog screen depends on the book type; any other type opens nothing.
			if (bookTypeValue == ReadMode.kLocalEpubBook){
				ActivityEpubCatalog.start(this, bookId, CatalogMode.kInReading);
			}else if(bookTypeValue == ReadMode.kLocalTxtBook){
				 ActivityTxtCatalog.start(this, bookId, ReadState.kInReading);
			}else if(bookTypeValue == ReadMode.kOnlineBook){
				  ActivityBookCatalog.start(this, bookId, 0);
			}
			break;
		case R.id.menu_progress:
			progressSet.setIBook(book);
			menuHelper.showMenu(Integer.valueOf(16));
			break;
		case R.id.day_night_switch_or_luminance_set:
			luminanceSet.refresh();
			menuHelper.showMenu(Integer.valueOf(15));
			break;
		case R.id.menu_rotate_screen:
			// 在竖屏与横屏之间切换
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else 
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// The stored setting flips along with the field, so the next onCreate starts in the
			// orientation chosen here.
			readerSettings.togglePortrait();
			applyRotation();
			break;
		case R.id.auto_read:
			contentMgr.startAutoRead();
			break;
		case R.id.menu_read_bg:
			menuHelper.showMenu(Integer.valueOf(17));
			break;
		case R.id.menu_font:
			menuHelper.showMenu(Integer.valueOf(14));
			break;
		case R.id.menu_read_setting:
			ActivityReadSetting.start(this);
			break;
		default:
			break;
		}
	}
 
	/**
	 * 
	 * @param isNight 背景日/夜模式
	 */
	public void applyDayMode(boolean isNight) {
		// The stored mode is toggled whatever the argument is; the argument only goes to
		// refreshTheme. Callers pass the value isDayMode() has after the toggle, as toggleDayMode
		// does with !isDayMode().
		readerSettings.toggleDayMode();
		contentMgr.refreshTheme(isNight);
		// Brightness and the slider are read back after the toggle, so they show what
		// getBrightness returns for the new mode.
		setBrightness(readerSettings.getBrightness());
		luminanceSet.setLuminance(readerSettings.getBrightness());
		updateTextColors();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Any touch resets the idle timestamp, even one that only closes a panel.
		keepScreenAwake();
		// A press outside the shown panel, tested by its contains() on raw screen coordinates,
		// only closes the panel and is consumed, so the page underneath does not react to it.
		if(menuHelper.isShowing() && ev.getAction() == MotionEvent.ACTION_DOWN){
			int x = (int)ev.getRawX();
			int y = (int)ev.getRawY();
			if(!menuHelper.getCurrentMenu().contains(x, y)){
				menuHelper.hideMenu();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public void releaseHttpTask() {
		if (httpTask != null) {
			httpTask.cancelRequest();
			httpTask = null;
		}		
	}

	@Override
	public void applyBrightness(int brightness) {
		setBrightness(brightness);
		readerSettings.setBrightness(brightness);	
	}

	@Override
	public void toggleDayMode() {
		applyDayMode(!readerSettings.isDayMode());	
	}

	/**
	 * When isDayMode() is false, the layout, brightness and theme are refreshed. Otherwise
	 * only the index is passed to the content. Text colours update in both cases.
	 */
	@Override
	public void applyBackground(int indexId) {
		readerSettings.setBackgroundIndex(indexId);		
		// Picking a background in night mode switches back to day mode and redraws the whole
		// theme; in day mode only the new index is applied.
		if (!readerSettings.isDayMode()) {
			readerSettings.toggleDayMode();			
			setBrightness(readerSettings.getBrightness());
			luminanceSet.setLuminance(readerSettings.getBrightness());
			contentMgr.refreshTheme(true);
		}else{
			contentMgr.setBackgroundIndex(indexId);
		}
		updateTextColors();
	}
	
	void showMenu() {
		menuHelper.showMenu(Integer.valueOf(13));
	}

	public void applyTextColor(int color){
		contentMgr.setTextColor(color);
		updateTextColors();
	}
	
	void showPageMenu() {
		// Auto-read is paused, not stopped, while its panel is open; the panel's stop button ends
		// it through onProgressChanged.
		contentMgr.pauseAutoRead();
		menuHelper.showMenu(Integer.valueOf(19));
	}

	void applyRotation() {
		// The menu is told whether the screen is now portrait before the orientation request, so
		// its rotate item matches.
		readMenu.setMenuRotateScreenData(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(orientation);
	}
	
	public boolean isMenuShowing(){
		return menuHelper.isShowing();
	}
	
    @Override
    public void onBackPressed() {
    	// Back first closes the colour picker and saves its selection, then any side view, and
    	// only then leaves the page.
    	if(colorPicker != null && colorPicker.getVisibility() == View.VISIBLE){
    		saveCustomColors();
    	}else if (sideView != null && sideView.getVisibility() == View.VISIBLE) {
    		sideView.setVisibility(View.GONE);
    	}else {
    		// 判断书是否在书架中，如果在直接退出，否则提示用户是否加入书架
    		contentMgr.stopAutoRead();
    		if(bookTypeValue == ReadMode.kOnlineBook){
    			if (Reader.getAppApi().getBookStore().containsId(bookId)) {
    				finish();
    			} else {
    				try {
    					showDialog(k_show_add_book_dialog);
    				} catch (Exception e) {}
    			}	    			
    		}else {  //本地电子书
    			finish();
    		}
    	}
    }	
	
	final void saveCustomColors(){
		// Hides the picker and stores both colour points with their states and both bar positions,
		// which showColorPicker reads back next time.
		colorPicker.setVisibility(View.GONE);
		readerSettings.setCustomBgPoint(colorPicker.getBgColorData(), colorPicker.getBgColorState());
		readerSettings.setCustomTextPoint(colorPicker.getTextColorData(), colorPicker.getTextColorState());
		readerSettings.setCustomBgBarX(colorPicker.getBgSelection());
		readerSettings.setCustomTextBarX(colorPicker.getTextSelection());
	}
	
	private void updateTextColors(){
		// Header text, title and battery icon follow the current text colour, so they change with
		// the chosen background.
		infoView.setTextColor(readerSettings.getTextColor());
		titleView.setTextColor(readerSettings.getTextColor());
		phoneBattery.setPaintColor(readerSettings.getTextColor());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id._readbar_menu:
			if(!isMenuShowing())
				showMenu();
			break;
	    case R.id._toggle_flag:
	    	if(overlay.getVisibility() == View.VISIBLE)
	    		overlay.setVisibility(View.GONE);
	    	else
	    		overlay.setVisibility(View.VISIBLE);
	    	break;
	    case R.id._btn_toggle_exit:
	    		finish();
	    	break;  
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		// Settings are fetched first because initBookData's callers, applyFullScreen and
		// setupViews all read them.
		readerSettings = Reader.getAppApi().getReaderSettings();
		super.onCreate(savedInstanceState);
		TextPainter.computeScale(getWindowManager());
		loadingDialog = new LoadingDialog(this);
		initBookData();
		// If the book cannot be prepared, the activity closes before any layout is set, which is
		// why onDestroy null-checks contentMgr.
		if(!book.prepare()){
			finish();
			return;
		}
		// The full-screen flag is applied before setContentView, and adjustTopPadding in
		// setupViews later matches it.
		applyFullScreen();
		setContentView(R.layout.activity_read);
		if(readerSettings.isPortrait())
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else 
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		bindViews();
		// applyRotation needs readMenu from bindViews, and setupViews needs both the views and the
		// book from initBookData.
		applyRotation();
		setupViews();
		bindListeners();
		uiHandler = new ReadHandler(this);
		// ReadHandler receives message 13 ten milliseconds after creation.
		uiHandler.sendEmptyMessageDelayed(13, 10);
		
		// While the book is still loading, a waiting dialog is shown and onLoaded reports when
		// loading ends.
		if(book.loadsAsync()){
			waitingView = new LoadingDialog(this);
			waitingView.show("加载中…");
			book.startLoading(this);
		}
	}
	
	/**
	 * With managed dialogs the platform builds a dialog once per id, so the message chosen from
	 * isFinished is fixed at first show.
	 */
	private static final int k_show_add_book_dialog = 13;
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == k_show_add_book_dialog) {
			Context themeWrapper = new ContextThemeWrapper(this,android.R.style.Theme_Light);
			AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
			builder.setTitle("提示");
			// The message is built once per dialog id, so it reflects isFinished at first show.
			if (book != null && !book.isFinished()) {
				builder.setMessage("加入书架可接收章节更新通知，是否加入？");
			} else {
				builder.setMessage("加入书架可方便下次阅读，是否加入?");
			}
			builder.setPositiveButton("加入书架", new AddToShelfListener(this));
			builder.setNegativeButton("取消", new CancelAddToShelfListener(this));
			return builder.create();    
		}

		return super.onCreateDialog(id);

	}
	@Override
	protected void onDestroy() {
		AppLog.log("enter");
		// Detaches from the shared settings, so later full-screen changes no longer reach perform
		// on this activity.
		readerSettings.setFullScreenListener(null);
		if (contentMgr != null) {
			contentMgr.release();
		}
		uiHandler = null;
		if(book != null){
			// The callback is removed before close, so the book no longer calls onLoaded or
			// onInfoChanged here.
			book.removeCallback(this);
			book.close();
		}		
		releaseHttpTask();
		allowScreenSleep();
		if(loadingDialog != null)
			loadingDialog.release();
		if(waitingView != null) {
			waitingView.dismiss();
			waitingView = null;
		}
		super.onDestroy();
		System.gc();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are handled only on the first press, not on auto-repeat.
		if (event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// With a panel open, back only closes it; otherwise it falls through, and
				// onBackPressed decides whether to leave.
				if (menuHelper.isShowing()) {
					menuHelper.hideMenu();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				// The menu key closes an open panel, opens the auto-read panel while auto-reading,
				// or else opens the main menu.
				if (menuHelper.isShowing()) {
					menuHelper.hideMenu();
				} else if(contentMgr.isAutoReading()){
					showPageMenu();
				}else {
					menuHelper.showMenu(Integer.valueOf(13));
				}
				return true;
			}
		}

		// Volume keys turn pages only while no panel is open, and repeats are handled too, so
		// holding a key keeps paging.
		if (menuHelper.isShowing()) {
			return super.onKeyDown(keyCode, event);
		}else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode){
			contentMgr.pageUp();
			return true;
		}else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode){
			contentMgr.pageDown();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keepScreenAwake();
		if (menuHelper.isShowing()) {
			return super.onKeyUp(keyCode, event);
		}
		// Volume key-ups are consumed whenever key-downs were, so neither half of the key press
		// reaches default handling.
		if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is neither stored nor read; the same book is reloaded into the content
		// view.
		if (contentMgr != null) {
			contentMgr.reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
		// Leaving the screen pauses auto-read, stops battery updates and saves the reading
		// position.
		contentMgr.pauseAutoRead();
		phoneBattery.stopListening();
		book.saveReadingState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
		Reader.getAppApi().reportActiveDaily();
		keepScreenAwake();
		phoneBattery.startListening();
		// Auto-read paused by onPause is not resumed here; it is stopped with a toast instead.
		if(contentMgr.isAutoReading()){
			Toast.makeText(this, "已退出自动阅读", Toast.LENGTH_SHORT).show();
			contentMgr.stopAutoRead();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the colour picker or side view are consumed; all others pass on.
		if (v == colorPicker || v == sideView) {
			return true;
		}
		return false;
	}
	
}
