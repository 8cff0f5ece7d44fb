/*
 * Phone-and-password login screen. A tap on the login button reads both fields and checks them,
 * showing a toast on failure. It then hides the keyboard, shows a progress HUD and asks the
 * Account singleton to log in, with this activity as the callback. onResult dismisses the HUD and
 * either toasts the server's message or returns RESULT_OK and closes. Registration and password
 * reset start for results 1 and 2, and either coming back with RESULT_OK also ends this screen
 * with RESULT_OK, so the caller gets RESULT_OK through any of the three paths.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.ActionCallback;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

/**
 * 账号的登录验证
 */
public class ActivityAccountLogin extends Activity implements View.OnClickListener, ActionCallback {

	private View backButton;
	private View loginButton;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private TextView forgotPasswordView;
	
	private String phone, password;
	
	/**
	 * 判断注册的手机号码是否正确
	 */
	private boolean isPhoneValid(String phone){
		// Empty input shows the 手机号为空 toast, and a non-empty value rejected by
		// DateFormatter.isMobileNumber shows the 不合法 toast; only a value passing both checks
		// returns true.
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
	 * 绑定登录和注册的的点击事件
	 */
	private void bindClickListeners(){
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
		findViewById(R.id.registered_bn).setOnClickListener(this);
		forgotPasswordView.setOnClickListener(this);
	}
	
	/**
	 * Only emptiness is checked, so any non-empty password, even a single character, goes to the
	 * server.
	 */
	private boolean isPasswordValid(String password){
		boolean isValid = false;
		if(TextUtils.isEmpty(password))
			Toast.makeText(this, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
		else
			isValid = true;
		return isValid;
	}
	
	
	/**
	 * 启动注册页面
	 */
	private void startRegister(){
		Intent intent = new Intent(this,ActivityRegisterPhoneNumber.class);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 重置密码
	 */
	private void startForgotPassword(){
		Intent intent = new Intent(this, ActivityFindPasswordByPhoneNumber.class);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 校验所填写的手机号和密码，合法则向服务器发起登录请求
	 */
	private void doLogin(){
		phone = phoneEdit.getText().toString();
		password = passwordEdit.getText().toString();
		// The && short-circuits, so a bad phone stops before the password is checked and the user
		// sees one toast at a time.
		if(isPhoneValid(phone) && isPasswordValid(password)){
			DimenUtil.hideSoftInput(this);
			ProgressHud.show(this);
			// The HUD stays up until onResult dismisses it.
			Account.getInstance().login(phone, password, this);
		}
	}

	/**
	 * 初始化各View控件   findViewById
	 */
	public void initViews(){
		backButton = findViewById(R.id.settingBack);
		loginButton = findViewById(R.id.bn_login);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		passwordEdit = (EditText) findViewById(R.id.et_passwords);
		forgotPasswordView = (TextView) findViewById(R.id.forget_password);
	}

	@Override
	public void onResult(boolean isValid, String errorMsg) {
		ProgressHud.dismiss(this);
		if(!isValid){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			// Success reports RESULT_OK to whoever started this screen before closing it.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from startRegister and code 2 from startForgotPassword; any other code or
		// result leaves this screen open.
		if(requestCode==1&&resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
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
			case R.id.registered_bn:
				startRegister();
				break;
			case R.id.bn_login:
				doLogin();
				break;
		case R.id.navigationbar_frame:
			DimenUtil.hideSoftInput(this);
			break;
		case R.id.forget_password:
			startForgotPassword();
			break;
		}
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_xp_bn_item);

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
