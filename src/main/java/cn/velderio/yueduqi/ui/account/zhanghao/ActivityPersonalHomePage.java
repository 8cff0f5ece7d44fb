/*
 * Shows another user's public profile. start packs the user id into the intent, and onCreate reads
 * it back (0 if absent) and asks AccountManager.loadBookDetail for the profile. onResult fills in
 * the name, gender, sign and the bookshelf and book-list counts. The shelf and list rows open
 * ActivityPersonalBookList and ActivityPesonalRecommend, passing the same id under KEY_USER_ID,
 * which those screens read back.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.JsonReplyCallback;

import org.json.JSONObject;

/**
 * 他人的个人主页：昵称、性别、签名，以及书架和书单的入口
 */
public class ActivityPersonalHomePage extends Activity implements View.OnClickListener, JsonReplyCallback {

	/**
	 * Package-visible, so the two list screens read the user id with the same key this screen
	 * writes.
	 */
	static final String KEY_USER_ID = "uid";

	private long userId;

	public static void start(Context context, long userId) {
		AppLog.log("uid: " + userId);
		Intent intent = new Intent(context, ActivityPersonalHomePage.class);
		intent.putExtra(KEY_USER_ID, userId);
		context.startActivity(intent);
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg, JSONObject data) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject info = data.optJSONObject("user_info");
		// A missing user_info object is replaced by an empty one. Each field below then falls back
		// to optString's empty string or optInt's 0 instead of failing.
		if(info == null) info = new JSONObject();
		((TextView) findViewById(R.id.userName)).setText(info.optString("name"));
		// Gender 1 shows 男 and 2 shows 女. Any other value, including the 0 fallback for a missing
		// field, leaves the label empty.
		int sex = info.optInt("gender");
		((TextView) findViewById(R.id.textSex)).setText(sex == 1 ? "男" : sex == 2 ? "女" : "");
		((TextView) findViewById(R.id.personalSign)).setText(info.optString("sign"));
		((TextView) findViewById(R.id.bookShelfCount)).setText("" + data.optInt("bs_num"));
		((TextView) findViewById(R.id.bookRecommendCount)).setText("" + data.optInt("br_num"));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
			case R.id.settingBack:
				finish();
				break;
			case R.id.bookShelfView:
				intent = new Intent(this, ActivityPersonalBookList.class);
				intent.putExtra(KEY_USER_ID, userId);
				startActivity(intent);
				break;
			case R.id.bookRecommmendView:
				intent = new Intent(this, ActivityPesonalRecommend.class);
				intent.putExtra(KEY_USER_ID, userId);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_home_page);
		// Kept in a field because onClick forwards this same id to both list screens.
		userId = getIntent().getLongExtra(KEY_USER_ID, 0);
		findViewById(R.id.settingBack).setOnClickListener(this);
		findViewById(R.id.bookShelfView).setOnClickListener(this);
		findViewById(R.id.bookRecommmendView).setOnClickListener(this);
		ProgressHud.show(this);
		AccountManager.getInstance().loadBookDetail(userId, this);
	}
}
