/*
 * Lets the user choose whether others may see their bookshelf and their book lists. onCreate loads
 * the current settings through loadPageSource, and the JSONObject onResult sets the two switches
 * from them. A tap on a switch sends its new state, as 1 or 0, through loadBookList for the shelf
 * or loadPageList for the lists. Because a tap has already flipped the switch, each failure
 * handler inverts it again to show the unchanged setting.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.ActionListener;
import cn.velderio.yueduqi.model.account.ErrorCallback;
import cn.velderio.yueduqi.model.account.JsonCallback;

import org.json.JSONObject;

/**
 * 个人主页的隐私设置：别人能否看到我的书架(v_bs)和我的书单(v_br)
 */
public class ActivityPersonalHomePageSetting extends Activity implements View.OnClickListener,
		JsonCallback, ActionListener, ErrorCallback {

	private CompoundButton shelfSwitch;
	private CompoundButton recommendSwitch;

	public static void start(Context context) {
		context.startActivity(new Intent(context, ActivityPersonalHomePageSetting.class));
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg, JSONObject data) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject privacy = data.optJSONObject("privacy");
		if(privacy == null) privacy = new JSONObject();
		// optInt with a default of 1 means a missing privacy object or key leaves a switch on.
		// Only a value of exactly 1 checks it.
		shelfSwitch.setChecked(privacy.optInt("v_bs", 1) == 1);
		recommendSwitch.setChecked(privacy.optInt("v_br", 1) == 1);
	}

	/**
	 * 书单(v_br)的设置结果，失败时恢复开关
	 */
	@Override
	public void onResult(boolean isSuccess, String errorMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			// Inverting undoes the tap's own toggle, so the switch again shows the setting the
			// server still holds.
			recommendSwitch.setChecked(!recommendSwitch.isChecked());
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 书架(v_bs)的设置结果，失败时恢复开关
	 */
	@Override
	public void onError(boolean isSuccess, String errorMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			// Same undo as for the book-list switch, applied to the shelf switch.
			shelfSwitch.setChecked(!shelfSwitch.isChecked());
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.settingBack:
				finish();
				break;
			case R.id.bookShelfView:
				ProgressHud.show(this);
				// CompoundButton toggles itself before the click listener runs, so isChecked is
				// the state the user just picked. Checked is sent as 1 and unchecked as 0,
				// matching how onResult reads the values.
				AccountManager.getInstance().loadBookList(shelfSwitch.isChecked() ? 1 : 0, this);
				break;
			case R.id.bookRecommmendView:
				ProgressHud.show(this);
				AccountManager.getInstance().loadPageList(recommendSwitch.isChecked() ? 1 : 0, this);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_home_page_setting);
		shelfSwitch = (CompoundButton) findViewById(R.id.bookShelfView);
		recommendSwitch = (CompoundButton) findViewById(R.id.bookRecommmendView);
		findViewById(R.id.settingBack).setOnClickListener(this);
		shelfSwitch.setOnClickListener(this);
		recommendSwitch.setOnClickListener(this);
		ProgressHud.show(this);
		AccountManager.getInstance().loadPageSource(this);
	}
}
