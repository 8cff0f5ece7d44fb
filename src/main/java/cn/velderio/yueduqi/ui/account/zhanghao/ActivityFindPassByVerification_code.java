/*
 * Second step of password reset. It receives a phone number and an expected code hash through
 * intent extras, shows an SMS hint and starts a 60-second resend countdown. The entered code is
 * hashed together with the phone and compared with the expected hash. A match opens
 * ActivityFindPasswordFinish with the plain code and the phone, and that screen returning
 * RESULT_OK closes this one with RESULT_OK. Tapping resend asks Account for a new code, greys out
 * the button and restarts the countdown, and onResult then replaces the expected hash with the one
 * in the reply.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.HashCodeCallback;
import cn.velderio.ui.widget.ProgressHud;

import com.adsmogo.adsmogobanner.R;
import com.umeng.a.a_2;

public class ActivityFindPassByVerification_code extends Activity implements View.OnClickListener, HashCodeCallback {
	
	public static String KEY_PHONE = "pn";
	public static String KEY_VERIFY_CODE = "vc";
	
	private View backButton;
	private View submitButton;
	private TextView resendView;
	private EditText codeEdit;
	private TextView hintView;

	private String expectedCode, phone;
	private String inputCode;
	/**
	 * Seconds left before resend is allowed; tickCountdown decrements it and requestCode resets it
	 * to 60.
	 */
	private int countdown = 60;
	private int requestCode = 1;
	private long delayMillis = 1000;
	private String hashKey = "he";
	private Handler timerHandler = new CountdownHandler(this);

	/**
	 * 各View控件 findViewById
	 */
	private void initViews(){
		backButton = findViewById(R.id.settingBack);
		submitButton = findViewById(R.id.bn_next);
		codeEdit = (EditText) findViewById(R.id.et_code);
		resendView = (TextView) findViewById(R.id.change);
		hintView = (TextView) findViewById(R.id.sb_text);
	}
	
	private void readIntent(Intent intent) {
		phone = intent.getStringExtra(KEY_PHONE);
		// Either extra may be null if the starter left it out; a null expectedCode makes the
		// equals check in onVerifyClick return false, so no code matches.
		expectedCode = intent.getStringExtra(KEY_VERIFY_CODE);
	}
	
	/**
	 * 返回验证码是否是有效的
	 */
	private boolean isCodeValid(String code){
		boolean isValid = false;
		if(TextUtils.isEmpty(code))
			Toast.makeText(this, "验证码为空，请输入验证码", Toast.LENGTH_SHORT).show();
		else
			isValid = true;
		return isValid;
	}
	
	/**
	 * 显示短信提示并开始倒计时
	 */
	private void showHint(){
		String hint = "我们给你的手机("+phone+")发送了一条短信，请将短信中的数字填上。";
		hintView.setText(hint);
		// The first tick runs during onCreate, so the resend label starts at 重新发送(59).
		tickCountdown();
	}
	
	/**
	 *计数当重新发送为零时就允许它可以再次发送
	 */
	final void tickCountdown(){
		// Starting from 60, the else branch runs 59 times, showing 59 down to 1 and posting one
		// delayed message each time, one second apart; a call made with countdown at 1 re-enables
		// the button and restores its label and colours.
		if(countdown <= 1){
			resendView.setEnabled(true);
			resendView.setText("重新发送");
			resendView.setTextColor(Color.WHITE);
			resendView.setBackgroundResource(R.drawable.storage_list_button_normal_bg);
		} else{
			countdown--;
			resendView.setText("重新发送("+countdown+")");
			Message m = Message.obtain();
			timerHandler.sendMessageDelayed(m, delayMillis);
		}
	}
	/**
	 * 绑定的点击事件
	 */
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
		resendView.setOnClickListener(this);
	}
	
	/**
	 * 请求的验证码
	 */
	private void requestCode(){
		Account.getInstance().requestVerifyCode(phone, this);
		// The button is greyed and disabled, and countdown goes back to 60 before ticking, so each
		// resend waits the full count again.
		resendView.setTextColor(Color.parseColor("#666666"));
		resendView.setBackgroundResource(R.drawable.bg_btn_request_disable);
		resendView.setEnabled(false);
		countdown = 60;
		tickCountdown();
		
		// The HUD shown here is dismissed in onResult.
		ProgressHud.show(this);
	}
	
	/**
	 * 校验输入的验证码，与服务器返回的哈希值比对，一致则进入设置新密码页面
	 */
	private void onVerifyClick() {
		inputCode = codeEdit.getText().toString();
		if(isCodeValid(inputCode)){
			DimenUtil.hideSoftInput(this);
			
			// The hash is taken over the input followed by the phone, e.g. code 1234 and phone P
			// hash the string "1234P", and the result is compared with expectedCode.
			String actualCode = DateFormatter.hash(inputCode+phone);
			if(actualCode.equals(expectedCode)){
				Intent intent = new Intent(this, ActivityFindPasswordFinish.class);
				// The plain code, not its hash, goes on under "vc", which is the key
				// ActivityFindPasswordFinish reads as KEY_CODE.
				intent.putExtra(KEY_VERIFY_CODE, inputCode);
				intent.putExtra(KEY_PHONE, phone);
				startActivityForResult(intent, requestCode);
			}else{
				Toast.makeText(this, "验证码错误,请重新输入验证码!",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onResult(boolean isSuccess, String errorMsg, String hashMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			// A successful resend replaces the expected hash, so afterwards only input matching
			// the latest hash passes.
			expectedCode = hashMsg;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comparison uses the field this.requestCode, which the parameter of the same name
		// shadows.
		if(requestCode == this.requestCode && resultCode == RESULT_OK){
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
				onVerifyClick();
				break;
			case R.id.change:
				requestCode();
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
		setContentView(R.layout.umeng_common_download_notification);
		readIntent(getIntent());
		initViews();
		showHint();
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
