/*
 * Shows the signed-in user's profile rows (avatar, name, password, sex, bound phone, signature)
 * and lets each one be changed. Name, password, signature and phone open sub-activities with
 * request codes 1, 2, 6 and 5, and onActivityResult rereads the changed value from AccountManager.
 * Sex uses an overlay picker whose choice goes to AccountManager.setSex, and onResult shows the
 * outcome. The avatar goes through an action sheet to the camera (code 8) or the gallery (code 3);
 * the image is saved as JPEG and handed to Account.uploadAvatar, and onError shows the new bitmap
 * or a failure toast. avatarPath is kept across activity recreation so a camera result can still
 * find its file.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.util.AppLog;
import cn.velderio.util.image.ImageDecoder;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarCallback;
import cn.velderio.yueduqi.model.account.ErrorListener;
import cn.velderio.yueduqi.model.account.SaveCallback;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.ui.ActionSheet;
import cn.velderio.yueduqi.ui.ActionSheetButtonType;
import cn.velderio.yueduqi.ui.ActionSheetListener;
import cn.velderio.yueduqi.ui.image.IntentBitmapLoader;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityModityPersonalSign;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityReBindByPhoneNumber;
import cn.velderio.yueduqi.ui.account.zhanghao.SexSelectListener;
import cn.velderio.yueduqi.ui.account.zhanghao.SexSelectView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ActivityAccountPersonalMessage extends Activity implements
		View.OnClickListener, View.OnTouchListener, AvatarCallback, SaveCallback,
		ErrorListener, SexSelectListener, ActionSheetListener {

	private View backButton;
	private View avatarRow;
	private View nameRow;
	private View passwordRow;
	private View sexRow;
	private View phoneRow;
	private View signRow;
	private TextView nameText;
	private ImageView avatarView;
	private TextView sexText;
	private TextView phoneText;
	private TextView signText;
	private UserAvatar avatarLoader;
	private SexSelectView sexPicker;
	/**
	 * Gender code: 1 is shown as 男 and 2 as 女, and any other value leaves the label empty. Seeded
	 * from AccountManager in refreshInfo and overwritten by the picker.
	 */
	private int sex = 0;
	/**
	 * Path under the account directory where a captured or picked image is written before upload.
	 * Saved in onSaveInstanceState so a camera result still finds it if this activity was
	 * recreated meanwhile.
	 */
	private String avatarPath;
	/**
	 * Bitmap put into avatarView when the avatar result in onError reports success, and the cached
	 * avatar taken in refreshInfo.
	 */
	private Bitmap newAvatar;
	private ActionSheet actionSheet;
	/**
	 * Camera request code. The gallery uses the literal 3, so both must stay distinct from 1, 2, 5
	 * and 6 in onActivityResult.
	 */
	private final int cameraRequestCode = 8;
	/**
	 * File the camera app writes to. onCreate rebuilds it from the restored avatarPath.
	 */
	private File cameraFile;
	private Bitmap defaultAvatar;

	private void bindClicks() {
		backButton.setOnClickListener(this);
		avatarRow.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		passwordRow.setOnClickListener(this);
		sexRow.setOnClickListener(this);
		phoneRow.setOnClickListener(this);
		signRow.setOnClickListener(this);
	}

	/**
	 * Builds a new picker on each call and lays it full-screen over page_position_parent. Touches
	 * on the overlay itself hide it through onTouch, and a choice arrives in onSexSelected.
	 */
	private void showSexPicker() {
		sexPicker = new SexSelectView(this);
		sexPicker.setOnTouchListener(this);
		sexPicker.setListener(this);
		sexPicker.setSex(sex);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout layout = (FrameLayout) findViewById(R.id.page_position_parent);
		layout.addView(sexPicker, params);
		sexPicker.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills every row from AccountManager. For the avatar, a bitmap the loader already holds is
	 * shown at once. Otherwise this activity listens on the loader and starts a download, and
	 * onAvatarResult shows the bitmap. With no loader at all, the bundled default picture is used.
	 */
	private void refreshInfo() {
		AccountManager am = AccountManager.getInstance();
		nameText.setText(am.getUserName());
		phoneText.setText(am.getPhoneNumber());
		String sexStr = null;
		sex = am.getGender();
		if (sex == 1) {
			sexStr = "男";
		} else if (sex == 2) {
			sexStr = "女";
		}
		sexText.setText(sexStr); 
		signText.setText(am.getSign());
		
		// loading avatar
		cancelAvatarLoad();
		UserAvatar loader = am.getAvatar();
		if (loader != null) {
			newAvatar = loader.getBitmap();
			if (newAvatar != null) {
				avatarView.setImageBitmap(newAvatar);
			} else {
				avatarLoader = loader;
				avatarLoader.addListener(this);
				avatarLoader.downloadAvatar();
			}
		} else {
			avatarView.setImageBitmap(getDefaultAvatar());
		}
	}

	/**
	 * Decoded once on first use and kept until recycleDefaultAvatar.
	 */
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

	/**
	 * Must run before avatarLoader is replaced or the activity dies, because onAvatarResult reads
	 * avatarLoader and would otherwise be called for a loader this screen no longer tracks.
	 */
	private void cancelAvatarLoad() {
		if (avatarLoader != null) {
			avatarLoader.removeListener(this);
			avatarLoader = null;
		}
	}

	/**
	 * Asks any app for an openable image of any type; the result arrives in onActivityResult under
	 * code 3. If the intent cannot be started, the exception is swallowed and nothing happens.
	 */
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, 3);
		} catch (Exception e) {
		}
	}

	/**
	 * Names the target file with a random number from 0 to 9999999; for example, Math.random() of
	 * 0.1234567 gives "avatar_1234567" under the account path. The camera writes its full image
	 * there through EXTRA_OUTPUT.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		avatarPath = Reader.getInstance().getAccountPath()
				+ "avatar_"
				+ (int) (Math.random() * 10000000);
		cameraFile = new File(avatarPath);
		cameraFile.deleteOnExit();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, cameraRequestCode);
	}

	/**
	 * Must run before bindClicks and refreshInfo, which use these fields.
	 */
	public void initViews() {
		backButton = findViewById(R.id.account_setting_back);
		avatarRow = findViewById(R.id.person_mssage_mugshot_layout);
		nameRow = findViewById(R.id.person_mssage_name_layout);
		passwordRow = findViewById(R.id.account_modify_password_item_layout);
		nameText = (TextView) findViewById(R.id.person_mssage_name);
		avatarView = (ImageView) findViewById(R.id.person_mssage_mugshot);
		sexRow = findViewById(R.id.person_mssage_sex_layout);
		phoneRow = findViewById(R.id.person_mssage_phonenumber_binding_layout);
		phoneText = (TextView) findViewById(R.id.person_mssage_phonenumber_binding);
		sexText = (TextView) findViewById(R.id.person_mssage_sex);
		signRow = findViewById(R.id.person_mssage_sign_layout);
		signText = (TextView) findViewById(R.id.person_mssage_sign);
	}

	@Override
	public void onButtonClicked(int id) {
		// 41 and 43 are the ids given to the camera and gallery buttons in onCreate; the cancel
		// button (44) matches no case and does nothing.
		switch (id) {
		case 41:
			takePhoto();
			break;
		case 43:
			pickFromGallery();
			break;
		}
	}

	@Override
	public void onResult(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (!success) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		// Same code-to-label mapping as refreshInfo, applied to the value chosen in onSexSelected.
		String sexStr = null;
		if (sex == 1) {
			sexStr = "男";
		} else if (sex == 2) {
			sexStr = "女";
		}
		sexText.setText(sexStr);
		Toast.makeText(this, "恭喜您，修改性别成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSexSelected(int sex) {
		// The progress indicator stays up until onResult hides it.
		this.sex = sex;
		sexPicker.setSex(this.sex);
		AccountManager am = AccountManager.getInstance();
		am.setSex(this.sex, this);
		ProgressHud.show(this);
		sexPicker.setVisibility(View.GONE);
	}

	@Override
	public void onError(boolean success, String message) {
		ProgressHud.dismiss(this);
		if (!success) {
			Toast.makeText(this, "设置头像失败，" + message, Toast.LENGTH_SHORT).show();
			return;
		}

		avatarView.setImageBitmap(newAvatar);
		Toast.makeText(this, "恭喜您，设置头像成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean ret = false;
		if (sexPicker != null && v == sexPicker) {
			sexPicker.setVisibility(View.GONE);
			ret = true;
		}
		return ret;
	}

	@Override
	public void onAvatarResult(boolean success, String message) {
		avatarView.setImageBitmap(avatarLoader.getBitmap());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			// modify name
			if (resultCode == RESULT_OK) {
				AccountManager am = AccountManager.getInstance();
				nameText.setText(am.getUserName());
			}
		} else if (6 == requestCode) {
			// modify sign
			if (resultCode == RESULT_OK) {
				AccountManager am = AccountManager.getInstance();
				signText.setText(am.getSign());
			}
		} else if (2 == requestCode) {
			// modify password
		} else if (5 == requestCode) {
			// modify bound phone number
			if (resultCode == RESULT_OK) {
				AccountManager am = AccountManager.getInstance();
				phoneText.setText(am.getPhoneNumber());
			}
		} else if (requestCode == 3) {
			// pick from gallery
			if (resultCode == RESULT_OK) {
				// Decodes the image from the returned intent. A null result shows a toast and
				// uploads nothing.
				Bitmap bitmap = IntentBitmapLoader.load(data, getContentResolver());
				if (bitmap == null) {
					Toast.makeText(this, "打开文件失败", Toast.LENGTH_SHORT).show();
				} else {
					// Re-encodes the picked image as JPEG at quality 80 under a new random name,
					// shows the HUD and starts the upload. newAvatar is kept so onError can
					// display it on success.
					avatarPath = Reader.getInstance().getAccountPath()
							+ "avatar_"
							+ (int) (Math.random() * 10000000);
					ImageDecoder.save(bitmap, new File(avatarPath),
							Bitmap.CompressFormat.JPEG, 80);
					ProgressHud.show(this);
					Account.getInstance().uploadAvatar(avatarPath, this);
					newAvatar = bitmap;
				}
			}
		} else if (requestCode == cameraRequestCode) {
			// camera
			if (resultCode == RESULT_OK) {
				// Decodes the file the camera wrote. It is then saved back as JPEG at quality 80
				// to avatarPath, the same path cameraFile was built from, so the camera's original
				// is replaced before the upload.
				Bitmap bitmap = ImageDecoder.decodeFile(
						cameraFile.getAbsolutePath(), 200f);
				if (bitmap == null) {
					Toast.makeText(this, "保存文件失败", Toast.LENGTH_SHORT).show();
				} else {
					ImageDecoder.save(bitmap, new File(avatarPath),
							Bitmap.CompressFormat.JPEG, 80);
					ProgressHud.show(this);
					Account.getInstance().uploadAvatar(avatarPath, this);
					newAvatar = bitmap;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A back press is consumed first by hiding the progress HUD if one is showing.
		if (ProgressHud.isShowing(this)) {
			ProgressHud.dismiss(this);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The request codes passed here must match the branches in onActivityResult: name 1,
		// password 2, signature 6, phone 5.
		switch (v.getId()) {
		case R.id.account_setting_back:
			finish();
			break;
		case R.id.person_mssage_mugshot_layout:
			actionSheet.show();
			break;
		case R.id.person_mssage_name_layout:
			Intent intent = new Intent(this, ActivityModifyAccountName.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.account_modify_password_item_layout:
			intent = new Intent(this, ActivityModifyAccountPassword.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.person_mssage_sex_layout:
			showSexPicker();
			break;
		case R.id.person_mssage_sign_layout:
			intent = new Intent(this, ActivityModityPersonalSign.class);
			startActivityForResult(intent, 6);
			break;
		case R.id.person_mssage_phonenumber_binding_layout:
			intent = new Intent(this, ActivityReBindByPhoneNumber.class);
			startActivityForResult(intent, 5);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			avatarPath = savedInstanceState.getString("avatarPath");
			if (avatarPath != null) {
				cameraFile = new File(avatarPath);
			}
		}
		setContentView(R.layout.account_personal_message);

		initViews();
		bindClicks();
		refreshInfo();

		// Button ids 41 and 43 are the ones onButtonClicked dispatches on; 44 is the cancel
		// action.
		actionSheet = new ActionSheet(this, this);
		actionSheet.addButton("拍照", 41,
				ActionSheetButtonType.kNone);
		actionSheet.addButton("从手机相册中选择",
				43, ActionSheetButtonType.kNone);
		actionSheet.addButton("取消", 44,
				ActionSheetButtonType.kCancelAction);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("avatarPath", avatarPath);
	}

	@Override
	protected void onDestroy() {
		AppLog.log("enter");
		super.onDestroy();
		recycleDefaultAvatar();
		cancelAvatarLoad();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the Umeng analytics session is closed while the page is hidden.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
