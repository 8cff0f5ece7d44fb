/*
 * Lists the book collections another user has published. onCreate reads the user id under
 * ActivityPersonalHomePage.KEY_USER_ID (0 if absent), shows the HUD and calls
 * AccountManager.loadChapters. onResult wraps each entry of the reply's "list" array in a
 * BookCollection, adds it to collections and refreshes the RecommendAdapter. The only click
 * handled is the back button, which finishes.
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
import cn.velderio.yueduqi.model.account.JsonDataCallback;
import cn.velderio.yueduqi.model.favorite.BookCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 他人发布的书单
 */
public class ActivityPesonalRecommend extends Activity implements View.OnClickListener, JsonDataCallback {

	List collections = new ArrayList();
	private RecommendAdapter adapter;

	@Override
	public void onResult(boolean isSuccess, String errorMsg, JSONObject data) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// Without a "list" array the loop runs zero times, and the adapter is still notified with
		// no new rows.
		JSONArray list = data.optJSONArray("list");
		for(int i = 0; list != null && i < list.length(); i++){
			collections.add(new BookCollection(list.optJSONObject(i)));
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
		((TextView) findViewById(R.id.textHeader)).setText("TA的书单");
		adapter = new RecommendAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.settingBack).setOnClickListener(this);
		ProgressHud.show(this);
		AccountManager.getInstance().loadChapters(getIntent().getLongExtra(ActivityPersonalHomePage.KEY_USER_ID, 0), this);
	}
}
