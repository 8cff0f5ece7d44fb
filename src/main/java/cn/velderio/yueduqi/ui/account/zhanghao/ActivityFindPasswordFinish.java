/*
 * Last step of password reset. onCreate reads the plain verification code and the phone from
 * intent extras, and the user types a new password. After a local non-empty check, the phone, code
 * and password go to Account.setPasswordByPhone while a progress HUD shows. onResult toasts the
 * server's message on failure; on success it shows a toast, sets RESULT_OK and finishes, and the
 * earlier reset screens pass that result back in turn.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.StatusCallback;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

public class ActivityFindPasswordFinish extends Activity implements View.OnClickListener, StatusCallback {
	
	/**
	 * "vc" and "pn" match KEY_VERIFY_CODE and KEY_PHONE of the code screen that starts this one.
	 */
	public static String KEY_CODE = "vc";
	public static String KEY_PHONE = "pn";
	
	private View backButton;
	private View submitButton;
	private EditText passwordEdit;
	
	/**
	 * code and phone are set once from the intent, while newPassword is re-read on each submit.
	 */
	private String code, phone, newPassword;

	private boolean isPhoneValid(String phone){
		boolean isValid = false;
		if(TextUtils.isEmpty(phone))
			Toast.makeText(this, "手机号为空，请输入手机号", Toast.LENGTH_SHORT).show();
		else if(!DateFormatter.isMobileNumber(phone))
			Toast.makeText(this, "手机号不合法，请输入正确的手机号", Toast.LENGTH_SHORT).show();
		else
			isValid = true;
		return isValid;
	}
	
	private boolean isPasswordValid(String password){
		boolean isValid = false;
		if(TextUtils.isEmpty(password))
			Toast.makeText(this, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
		else
			isValid = true;
		return isValid;
	}
	
	private void bindClickListeners(){
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
	}
	
	private void submitNewPassword(){
		newPassword = passwordEdit.getText().toString();
		// Only emptiness is checked, so even a one-character password goes to the server.
		if(isPasswordValid(newPassword)){
			DimenUtil.hideSoftInput(this);
			ProgressHud.show(this);
			// phone and code are passed exactly as they came in the intent, with no check here.
			Account.getInstance().setPasswordByPhone(phone, code, newPassword, this);
		}
	}
	
	public void initViews(){
		backButton = findViewById(R.id.settingBack);
		submitButton = findViewById(R.id.bn_submit);
		passwordEdit = (EditText) findViewById(R.id.newPass);
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			// The success toast is shown before finish, and setResult makes the code screen that
			// started this one close as well.
			Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();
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
			case R.id.bn_submit:
				submitNewPassword();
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
		
		// The extras are read before setContentView; that order is harmless because neither read
		// touches a view.
		this.code = getIntent().getStringExtra(KEY_CODE);
		this.phone = getIntent().getStringExtra(KEY_PHONE);

		setContentView(R.layout.umeng_xp_bn);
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
