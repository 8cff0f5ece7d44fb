/*
 * First step of password reset. The user enters a phone number, which is checked locally and then
 * sent to Account.requestVerifyCode, with this activity as the callback and a progress HUD
 * showing. A successful reply starts the code-entry screen with the phone and the returned hash as
 * extras. When that chain finishes with RESULT_OK, this screen also returns RESULT_OK and closes;
 * a failed reply only shows the server's message.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.HashCodeCallback;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

/**
 *重置的密码更改
 */
public class ActivityFindPasswordByPhoneNumber extends Activity implements View.OnClickListener, HashCodeCallback {
	
	private View backButton;
	private View nextButton;
	private EditText phoneEdit;
	
	private String phone;
	
	private final int requestCode = 1;

	/**
	 * 返回该电话号码是否有效
	 */
	private boolean isPhoneValid(String phone){
		// Empty input shows the 手机号为空 toast, and a number rejected by DateFormatter.isMobileNumber
		// shows the 不合法 toast; only a value passing both returns true.
		boolean isValid = false;
		if(TextUtils.isEmpty(phone))
			Toast.makeText(this, "手机号为空，请输入手机号", Toast.LENGTH_SHORT).show();
		else if(!DateFormatter.isMobileNumber(phone))
			Toast.makeText(this, "手机号不合法，请输入正确的手机号", Toast.LENGTH_SHORT).show();
		else
			isValid = true;
		return isValid;
	}
	
	/**
	 * 绑定各控件的点击事件
	 */
	private void bindClickListeners(){
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
	}
	
	/**
	 * 提交后获得验证码，跳转到验证码页面
	 */
	private void submitPhone(){
		// The phone is kept in a field because onResult needs it for the extras after the reply
		// arrives; a second tap before that reply overwrites it.
		phone = phoneEdit.getText().toString();
		if(isPhoneValid(phone)){
			DimenUtil.hideSoftInput(this);
			ProgressHud.show(this);
			Account.getInstance().requestVerifyCode(phone, this);
		}
	}

	/**
	 * 各控件View
	 */
	public void initViews(){
		backButton = findViewById(R.id.settingBack);
		nextButton = findViewById(R.id.bn_next);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg, String hashMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, ActivityFindPassByVerification_code.class);
			// ActivityFindPassByVerification_code reads these back under its own KEY_PHONE ("pn")
			// and KEY_VERIFY_CODE ("vc"), so the keys used here must carry those same strings.
			intent.putExtra(ActivityRegisterVerification_code.KEY_PHONE, phone);
			intent.putExtra(ActivityRegisterVerification_code.KEY_VERIFY_CODE, hashMsg);
			// Request code 1 is the value onActivityResult checks below.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the code screen, which passes on the final screen's success, ends
		// this one; backing out of it leaves the user here to try again.
		if(requestCode==1&&resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.settingBack:
				finish();
				break;
			case R.id.bn_next:
				submitPhone();
				break;
			case R.id.navigationbar_frame:
				DimenUtil.hideSoftInput(this);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		AppLog.log("enter");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}


}
