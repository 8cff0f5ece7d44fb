/*
 * Settings screen whose account row reflects login state: onCreate builds the logout action sheet,
 * binds the views and calls refreshAccountView, which fills in the version label, the name and
 * avatar or the login prompt. Avatar loading follows the same listener pattern as the
 * personal-info page: use the cached bitmap, or listen on the loader and download. Update results
 * enter through updateCheckResult, which stores fields from a JSON object, and showUpdateResult,
 * which turns them into a dialog or a toast. The night-mode toggle writes its state straight to
 * the reader's settings on each click.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.velderio.ui.widget.ActionSheet;
import cn.velderio.ui.widget.ActionSheetButtonType;
import cn.velderio.ui.widget.ActionSheetListener;
import cn.velderio.util.AppLog;
import cn.velderio.util.AppUtil;
import cn.velderio.yueduqi.ActivityBookList;
import cn.velderio.yueduqi.ActivityMain;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityPersonalHomePageSetting;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Settings page showing login state, avatar, version, update check, update-notice toggle, sharing and
 * logout.
 */
public class ActivityAccountSetting extends Activity implements View.OnClickListener,
		View.OnTouchListener, AvatarCallback, ActionSheetListener {

	private View backButton;
	/**
	 * Mirrors the night-mode setting. It is initialised in initViews and its checked state is
	 * written back on each click.
	 */
	private ToggleButton syncToggle;
	private View checkUpdateRow;
	private View homeRow;
	private View shareRow;
	private View loginRow;
	private View logoutRow;
	private View personalRow;
	private ImageView avatarView;
	private UserAvatar avatarLoader;
	private TextView nameText;
	private ActionSheet logoutDialog;
	/**
	 * Visible only while no user is logged in.
	 */
	private View loginPrompt;
	private Bitmap defaultAvatar;
	/**
	 * Bitmap the avatar loader already held when the view was last refreshed.
	 */
	private Bitmap pendingAvatar;
	private TextView versionText;
	/**
	 * Stays -1 until updateCheckResult runs, and then showUpdateResult does nothing. 1 means a
	 * newer version and shows the dialog. Any other value shows the up-to-date toast.
	 */
	private int updateState = -1;
	private String updateVersion;
	private String updateContent;
	String updateId;
	/**
	 * Full-screen overlay added by showUpdateDialog.
	 */
	private AccountSettingItemView updateDialog;

	/**
	 * Adds the dialog as a full-screen child of page_position_parent. Its touch listener is
	 * onTouch, which returns false, so the dialog's own touch handling still runs.
	 */
	private void showUpdateDialog(String version, String updates) {
		updateDialog = new AccountSettingItemView(this, this, version, updates);
		updateDialog.setOnTouchListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout layout = (FrameLayout) findViewById(R.id.page_position_parent);
		layout.addView(updateDialog, params);
		updateDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * optInt yields 0 when "update" is missing, so a reply without the flag reads as no update.
	 * Version, content and id are overwritten only for states other than -1 and 0; for example
	 * {"update":1,"ver":"2.0"} stores "2.0" as updateVersion.
	 */
	final void updateCheckResult(JSONObject obj) {
		updateState = obj.optInt("update");
		if (updateState != -1 && updateState != 0) {
			updateVersion = obj.optString("ver");
			updateContent = obj.optString("update_content");
			updateId = obj.optString("id");
		}
	}

	private void bindClicks() {
		backButton.setOnClickListener(this);
		syncToggle.setOnClickListener(this);
		homeRow.setOnClickListener(this);
		shareRow.setOnClickListener(this);
		loginRow.setOnClickListener(this);
		logoutRow.setOnClickListener(this);
		checkUpdateRow.setOnClickListener(this);
		
		personalRow.setOnClickListener(this);
	}

	private void checkUpdate() {
		new AccountUpdateChecker(this).check();
	}

	/**
	 * Request code 1 is what onActivityResult checks before refreshing the account view.
	 */
	private void openLogin() {
		Intent intent = new Intent(this, ActivityAccountLogin.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Clears the session, then redraws the account area in its logged-out form.
	 */
	private void logout() {
		AccountManager.getInstance().logout();
		refreshAccountView();
	}

	private Bitmap getDefaultAvatar() {
		if (defaultAvatar == null) {
			defaultAvatar = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.user_mugshot);
		}
		return defaultAvatar;
	}

	private void recycleDefaultAvatar() {
		if (defaultAvatar != null) {
			defaultAvatar.recycle();
			defaultAvatar = null;
		}
	}

	private void cancelAvatarLoad() {
		if (avatarLoader != null) {
			avatarLoader.removeListener(this);
			avatarLoader = null;
		}
	}

	/**
	 * The logged-in branch disables loginRow, so the avatar row no longer opens the login screen.
	 * The logged-out branch shows the login prompt, hides logout and shows the default avatar.
	 */
	private void refreshAccountView() {
		// version
		String version = AppUtil.getVersionName(this);
		versionText.setText("当前版本：" + version);

		// account
		AccountManager am = AccountManager.getInstance();
		if (am.isLoggedIn() == true) {
			logoutRow.setVisibility(View.VISIBLE);
			loginPrompt.setVisibility(View.GONE);
			loginRow.setEnabled(false);
			
			// set name
			nameText.setText(am.getUserName());

			// set avatar
			cancelAvatarLoad();
			UserAvatar loader = am.getAvatar();
			if (loader != null) {
				pendingAvatar = loader.getBitmap();
				if (pendingAvatar != null) {
					avatarView.setImageBitmap(pendingAvatar);
				} else {
					avatarLoader = loader;
					avatarLoader.addListener(this);
					avatarLoader.downloadAvatar();
				}
			} else {
				avatarView.setImageBitmap(getDefaultAvatar());
			}
		} else {
			nameText.setText("点击登录");
			logoutRow.setVisibility(View.GONE);
			loginPrompt.setVisibility(View.VISIBLE);
			loginRow.setEnabled(true);
			avatarView.setImageBitmap(getDefaultAvatar());
		}
	}

	/**
	 * Does nothing until a check result has set updateState. The dialog title is the fixed prefix
	 * followed by the stored version.
	 */
	final void showUpdateResult() {
		if (updateState != -1) {
			if (updateState == 1) {
				String title = "最新版本： " + updateVersion;
				showUpdateDialog(title, updateContent);
			} else {
				Toast.makeText(this, "已经是最新版本了！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void initViews() {
		backButton = findViewById(R.id.account_setting_back);
		syncToggle = (ToggleButton) findViewById(R.id.account_setting_sync_toggle);
		syncToggle.setChecked(Reader.getAppApi().getNightModeSettings().isNightMode());
		homeRow = findViewById(R.id.account_setting_home_row);
		shareRow = findViewById(R.id.account_setting_share_row);
		loginRow = findViewById(R.id.account_view_avatar_layout);
		logoutRow = findViewById(R.id.account_view_logout);
		nameText = (TextView) findViewById(R.id.account_view_name);
		loginPrompt = findViewById(R.id.account_view_login_prompt);
		avatarView = (ImageView) findViewById(R.id.account_view_avatar);
		checkUpdateRow = findViewById(R.id.account_setting_check_update);
		versionText = (TextView) findViewById(R.id.account_setting_version);
		personalRow = findViewById(R.id.account_setting_personal_layout);
	}

	@Override
	public void onButtonClicked(int id) {
		// 27 is the logout button's id from onCreate. The cancel button (10) is ignored, and
		// logging out also closes this screen.
		if (id == 27) {
			logout();
			finish();
		}
	}

	@Override
	public void onAvatarResult(boolean success, String message) {
		avatarView.setImageBitmap(avatarLoader.getBitmap());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login result redraws the account area. Every result is still passed to
		// super.
		if (1 == requestCode && resultCode == RESULT_OK) {
			refreshAccountView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_setting_back:
			// Only the on-screen back button sets RESULT_OK; the system back key leaves the
			// default result.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.account_setting_check_update:
			checkUpdate();
			break;
		case R.id.account_view_avatar_layout:
			openLogin();
			break;
		case R.id.account_view_logout:
			logoutDialog.show();
			break;
		case R.id.account_setting_sync_toggle:
			Reader.getAppApi().getNightModeSettings()
					.setNightMode(syncToggle.isChecked());
			break;
		case R.id.account_setting_home_row:
			ActivityMain.showHome();   
			break;
		case R.id.account_setting_share_row:
			ActivityBookList.shareApp(this, "shareapp");
			break;
		case R.id.account_setting_personal_layout:
			ActivityPersonalHomePageSetting.start(this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		logoutDialog = new ActionSheet(this,
				this, "退出后不会删除任何历史数据");
		logoutDialog.addButton("退出登录", 27,
				ActionSheetButtonType.kDestructAction);
		logoutDialog.addButton("取消", 10,
				ActionSheetButtonType.kCancelAction);

		initViews();
		bindClicks();
		refreshAccountView();
	}

	@Override
	protected void onDestroy() {
		AppLog.log("enter");
		recycleDefaultAvatar();
		cancelAvatarLoad();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
