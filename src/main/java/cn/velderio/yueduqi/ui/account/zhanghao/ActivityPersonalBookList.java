/*
 * Shows another user's bookshelf. onCreate reads the user id passed under
 * ActivityPersonalHomePage.KEY_USER_ID, or 0 when absent, shows the HUD and asks
 * AccountManager.loadUserBooks for that user's books. onResult turns each entry of the reply's
 * "books" array into a BookInfo, appends it to books and tells the BookListAdapter to redraw. Row
 * taps go to BookListItemClickListener, and the back button's click simply finishes.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.JsonResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他人的书架，点击书籍打开书籍详情
 */
public class ActivityPersonalBookList extends Activity implements View.OnClickListener, JsonResponseCallback {

	ArrayList itemViews;
	List books = new ArrayList();
	private BookListAdapter adapter;

	@Override
	public void onResult(boolean isSuccess, String errorMsg, JSONObject data) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing "books" array gives null, which the loop condition treats as an empty list;
		// the adapter is still notified.
		JSONArray list = data.optJSONArray("books");
		for(int i = 0; list != null && i < list.length(); i++){
			JSONObject item = list.optJSONObject(i);
			BookInfo book = new BookInfo(this);
			book.bookId = item.optInt("id");
			book.imageCount = item.optInt("cs");
			book.bookName = item.optString("n");
			book.readChapter = item.optInt("rci");
			book.totalChapters = item.optInt("cc");
			// "lcn" has a null fallback, so a book with no latest chapter keeps null instead of an
			// empty string.
			book.latestChapter = item.optString("lcn", null);
			// Rows are appended, not replaced, so each successful reply adds to whatever books
			// already holds.
			books.add(book);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_list);
		((TextView) findViewById(R.id.textHeader)).setText("TA的书架");
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new BookListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BookListItemClickListener(this));
		findViewById(R.id.settingBack).setOnClickListener(this);
		ProgressHud.show(this);
		AccountManager.getInstance().loadUserBooks(getIntent().getLongExtra(ActivityPersonalHomePage.KEY_USER_ID, 0), this);
	}

	@Override
	protected void onDestroy() {
		adapter.clearViews();
		super.onDestroy();
	}
}
