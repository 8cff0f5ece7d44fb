/*
 * Shows one book list with its books, tags and creator line, taking the BookList from the static
 * pendingList that start() sets. onCreate registers the screen as the list's observer, draws what
 * the list already holds and calls fetchDetails under a loading dialog. onLoaded, onUpdated and
 * onSaved then redraw the screen or close it. On their own lists, owners long-press a book for an
 * action dialog and reach the two select screens through pendingList. Tag buttons open a tag's
 * lists or the tag editor. Leaving saves a changed list first and finishes only after onSaved
 * reports success.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.net.SimpleTask;
import cn.velderio.ui.widget.LoadingDialog;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.ActivityEditTag;
import cn.velderio.yueduqi.ActivityTagRecommendList;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.TagButtonClickListener;
import cn.velderio.yueduqi.ViewTagButtonList;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.favorite.BookList;
import cn.velderio.yueduqi.model.favorite.BookListObserver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book list: its books and tags. The own lists can be edited here (add books by search or
 * from the shelf, remove a book, give a reason) and are saved on leaving; other lists can be
 * collected. Any list can be reported.
 */
public class ActivityRecommendInfo extends Activity implements BookListObserver, View.OnClickListener,
		AdapterView.OnItemLongClickListener, TagButtonClickListener {
	/**
	 * Request code that picks out the tag editor's result in onActivityResult.
	 */
	static final int REQUEST_EDIT_TAG = 3;

	/**
	 * Set again from AccountManager.getInstance() on every onCreate and shared by all instances of
	 * this screen.
	 */
	static AccountManager session;
	/**
	 * The list handed over by start() to this screen and by this screen to the select screens; a
	 * BookList cannot travel in an Intent.
	 */
	static BookList pendingList;

	/**
	 * The list shown here; this screen is added as its observer in onCreate and removed in
	 * onDestroy.
	 */
	BookList bookList;
	/**
	 * Row of the last long-pressed book, stored before dialog 13 opens so that the action chosen
	 * there knows which book it is for.
	 */
	int selectedIndex;
	/**
	 * Reason field of dialog 14, set when that dialog is built; hideKeyboard uses its window
	 * token, so it needs dialog 14 to exist.
	 */
	EditText recommendInput;
	/**
	 * Dialog 14, built once in onCreateDialog.
	 */
	Dialog recommendDialog;
	/**
	 * Row of tag buttons whose clicks come back through onTagClick.
	 */
	ViewTagButtonList loader;
	/** The tags shown by the tag buttons. */
	ArrayList recommendId = new ArrayList();
	private RecommendInfoAdapter adapter;
	private LoadingDialog loadingDialog;
	private TextView titleView;
	private TextView introView;
	private TextView creatorView;
	private View emptyView;
	private View collectButton;
	private View editBar;

	/**
	 * The list goes into the static pendingList before the activity starts, and the new screen
	 * reads it in onCreate; isNew only chooses the bar title.
	 */
	public static void start(Activity ctx, BookList list, boolean isNew) {
		pendingList = list;
		Intent intent = new Intent(ctx, ActivityRecommendInfo.class);
		intent.putExtra("is_new", isNew);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_info);
		session = AccountManager.getInstance();
		// Read once at creation; the add buttons later write this same list back into pendingList
		// for the select screens.
		bookList = pendingList;
		((TextView) findViewById(R.id.recommend_bar_title)).setText(
				getIntent().getBooleanExtra("is_new", false) ? "新建书单" : "书单详情");
		// The bar title reads 新建书单 for a new list and 书单详情 otherwise.
		titleView = (TextView) findViewById(R.id.textRecommendTitle);
		introView = (TextView) findViewById(R.id.textRecommendOverview);
		creatorView = (TextView) findViewById(R.id.poster);
		emptyView = findViewById(R.id.info_empty_tip);
		collectButton = findViewById(R.id.bn_collect);
		editBar = findViewById(R.id.info_edit_bar);
		loader = (ViewTagButtonList) findViewById(R.id.tagbuttonlistlabel);
		loader.setButtonClickListener(this);
		ListView listView = (ListView) findViewById(R.id.info_book_list);
		adapter = new RecommendInfoAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		findViewById(R.id.bn_back).setOnClickListener(this);
		findViewById(R.id.recommendinforeport).setOnClickListener(this);
		findViewById(R.id.bn_add_search).setOnClickListener(this);
		findViewById(R.id.bn_add_shelf).setOnClickListener(this);
		collectButton.setOnClickListener(this);
		// Registered before fetchDetails so the onLoaded reply reaches this screen.
		bookList.addListener(this);
		// Draws the header and books the list already holds; false keeps the empty tip hidden
		// until details arrive, so a list that is still loading does not look empty.
		showHeader();
		refreshList(false);
		loadingDialog = new LoadingDialog(this);
		// Shown until onLoaded dismisses it, whether the load succeeded or failed.
		loadingDialog.show("数据加载中", new FinishOnCancelListener(this));
		bookList.fetchDetails();
	}

	private void showHeader() {
		titleView.setText(bookList.getTitle());
		introView.setText(bookList.getIntro());
		String creator = bookList.getCreatorName();
		// With no creator the line is blank; otherwise it is the name, two spaces and the update
		// time, e.g. "Ann  2 days ago".
		creatorView.setText(creator == null ? "" : creator + "  " + bookList.getUpdatedTimeText());
		boolean own = bookList.isOwnList();
		// The edit bar is shown only on the user's own lists. The collect button is hidden on own
		// lists and on lists already collected, so calling showHeader again after collecting hides
		// it.
		editBar.setVisibility(own ? View.VISIBLE : View.GONE);
		collectButton.setVisibility(own || bookList.isCollected() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Redraws the books; with showEmpty an empty list shows its tip.
	 */
	void refreshList(boolean showEmpty) {
		adapter.notifyDataSetChanged();
		// The tip appears only when asked for and the list has no books: showEmpty true with 0
		// books shows it, and 1 book hides it.
		emptyView.setVisibility(showEmpty && bookList.getBookCount() == 0 ? View.VISIBLE : View.GONE);
	}

	void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(recommendInput.getWindowToken(), 0);
	}

	private void reloadTags() {
		// The tag buttons show this list of tags; the rebuild is posted to the tag row, so it runs
		// later on the UI thread rather than inside this call.
		recommendId = bookList.getTags();
		loader.post(new RecommendLoadTask(this));
	}

	private void report() {
		// Puts the list id under "rid", adds the shared server headers and sends the request to
		// user_report_recommend.php; ReportInfoCallback receives the reply while the progress HUD
		// shows.
		ProgressHud.show(this);
		JSONObject json = new JSONObject();
		try {
			json.put("rid", bookList.getId());
		} catch (JSONException e) {
		}
		ServerUrls.addHeaders(json);
		String url = ServerUrls.getApiUrl("user_report_recommend.php");
		new SimpleTask(url, Reader.getInstance().getNetworkHelper(), true, json, new ReportInfoCallback(this)).start();
	}

	@Override
	public void onLoaded(boolean success) {
		// The loading dialog closes on success and on failure alike.
		loadingDialog.dismiss();
		if (success) {
			showHeader();
			refreshList(true);
			// Tags are read only after a successful load, since getTags is used as the list holds
			// it now.
			reloadTags();
		} else {
			Toast.makeText(this, "书单加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUpdated() {
		// Book changes made after loading may empty the list, so the empty tip is allowed here.
		refreshList(true);
	}

	@Override
	public void onSaved(boolean success) {
		// A failed save keeps the screen open, so pressing back again retries the save.
		loadingDialog.dismiss();
		if (success) {
			finish();
		} else {
			Toast.makeText(this, "书单保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTagClick(int position) {
		// Positions below the tag count are tags; any later position is the extra button that
		// opens the editor. With 3 tags, position 2 opens tag 2's lists and position 3 opens the
		// editor.
		if (position < recommendId.size()) {
			Intent intent = new Intent(this, ActivityTagRecommendList.class);
			intent.putExtra("tag", (String) recommendId.get(position));
			startActivity(intent);
		} else {
			// The editor works on a copy, so recommendId changes only when reloadTags reads the
			// list again after RESULT_OK.
			ActivityEditTag.tags = new ArrayList(recommendId);
			ActivityEditTag.bookList = bookList;
			startActivityForResult(new Intent(this, ActivityEditTag.class), REQUEST_EDIT_TAG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or any other request code leaves the tags as they are.
		if (requestCode == REQUEST_EDIT_TAG && resultCode == RESULT_OK) {
			reloadTags();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_back:
			onBackPressed();
			break;
		case R.id.recommendinforeport:
			report();
			break;
		case R.id.bn_collect:
			// showHeader then hides the collect button once the list counts as collected.
			Reader.getAppApi().getShelfManager().getFavoriteManager().add(bookList);
			showHeader();
			break;
		case R.id.bn_add_search:
			// pendingList is set again before each select screen, because a later call to start()
			// can replace it.
			pendingList = bookList;
			startActivity(new Intent(this, ActivitySelectBookFromSearch.class));
			break;
		case R.id.bn_add_shelf:
			pendingList = bookList;
			startActivity(new Intent(this, ActivitySelectBookFromBookList.class));
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Only the user's own lists can be edited.
		if (!bookList.isOwnList()) {
			// Returning false leaves the long press unconsumed on lists that are not the user's
			// own.
			return false;
		}
		selectedIndex = position;
		// The activity builds each managed dialog id once in onCreateDialog and reuses it; id 13
		// falls through to the action list there.
		showDialog(13);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 14 is the reason dialog; its Done and Cancel buttons share one listener built from
		// this activity.
		if (id == 14) {
			recommendDialog = new Dialog(this);
			recommendDialog.setTitle("推荐语");
			recommendDialog.setContentView(R.layout.recommend_reason_dialog);
			recommendInput = (EditText) recommendDialog.findViewById(R.id.editRecommendReason);
			RecommendSearchClickListener listener = new RecommendSearchClickListener(this);
			recommendDialog.findViewById(R.id.recommend_done).setOnClickListener(listener);
			recommendDialog.findViewById(R.id.recommend_cancel).setOnClickListener(listener);
			return recommendDialog;
		}
		// Any id other than 14 gets the two-item action list, delete from list or edit reason, and
		// ActionDialogListener receives the choice.
		return new AlertDialog.Builder(this).setItems(new String[] { "从书单删除", "编辑推荐语" },
				new ActionDialogListener(this)).create();
	}

	@Override
	public void onBackPressed() {
		// Edits are sent on leaving; the screen closes once the server confirmed them.
		if (bookList.isChanged()) {
			// onSaved dismisses this dialog and finishes the screen on success; the listener built
			// from this activity handles a dismiss.
			loadingDialog.show("保存中", new FinishOnDismissListener(this));
			bookList.save();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The observer is removed so the list stops calling back into a destroyed screen; the
		// adapter's items and the loading dialog are then released.
		bookList.removeListener(this);
		adapter.clearItems();
		loadingDialog.release();
		super.onDestroy();
	}
}
