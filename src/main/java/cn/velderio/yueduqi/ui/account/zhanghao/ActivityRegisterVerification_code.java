/*
 * Second registration step. It receives the phone and the expected hash under KEY_PHONE and
 * KEY_VERIFY_CODE, and runs a resend countdown through delayed handler messages. On submit it
 * compares DateFormatter.hash of the typed code plus the phone with the expected hash. A match
 * opens ActivityRegisterFinish with the plain code; a resend calls Account.requestProfile, and
 * that reply replaces the expected hash. RESULT_OK from the finish screen is passed back up, and
 * this screen finishes.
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
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.TwoStringCallback;

import com.umeng.a.a_2;

/**
 * 注册第二步：输入短信验证码，60秒后可重新发送
 */
public class ActivityRegisterVerification_code extends Activity implements View.OnClickListener, TwoStringCallback {

	/**
	 * Also read by the rebind screens and ActivityRegisterFinish, so both flows pass extras under
	 * the same keys.
	 */
	public static String KEY_PHONE = "pn";
	/**
	 * What this key holds depends on the sender. The phone screens put the server's hash here,
	 * while this screen puts the plain typed code when opening ActivityRegisterFinish.
	 */
	public static String KEY_VERIFY_CODE = "vc";

	private TextView resendView;
	private EditText codeEdit;

	private String expectedCode, phone;
	/**
	 * Seconds left before resending is allowed. requestCode resets it to 60, and each countdown
	 * step lowers it by one.
	 */
	private int countdown = 60;
	/**
	 * onHandlerMessage posts its delayed messages here. onDestroy removes them so none stays
	 * pending after the screen closes.
	 */
	private Handler timerHandler = new RegisterVerificationHandler(this);

	/**
	 * 倒计时为零时允许重新发送
	 */
	final void onHandlerMessage(){
		// Above 1, the count is lowered, shown and another message is queued one second later. At
		// 1 or below, the button is enabled and nothing is queued, which ends the chain. From the
		// initial 60 the first call shows 59.
		if(countdown <= 1){
			resendView.setEnabled(true);
			resendView.setText("重新发送");
			resendView.setTextColor(Color.WHITE);
			resendView.setBackgroundResource(R.drawable.storage_list_button_normal_bg);
		} else{
			countdown--;
			resendView.setText("重新发送("+countdown+")");
			timerHandler.sendMessageDelayed(Message.obtain(), 1000);
		}
	}

	private void requestCode(){
		// The request is sent before the countdown restarts, and the HUD is shown last. onResult
		// dismisses it and, on success, replaces expectedCode.
		Account.getInstance().requestProfile(phone, this);
		resendView.setTextColor(Color.parseColor("#666666"));
		resendView.setBackgroundResource(R.drawable.bg_btn_request_disable);
		resendView.setEnabled(false);
		countdown = 60;
		onHandlerMessage();
		ProgressHud.show(this);
	}

	/**
	 * 校验输入的验证码，与服务器返回的哈希值比对，一致则进入填写资料页面
	 */
	private void onVerifyClick() {
		String inputCode = codeEdit.getText().toString();
		if(TextUtils.isEmpty(inputCode)){
			Toast.makeText(this, "验证码为空，请输入验证码", Toast.LENGTH_SHORT).show();
		}else if(DateFormatter.hash(inputCode+phone).equals(expectedCode)){
			DimenUtil.hideSoftInput(this);
			Intent intent = new Intent(this, ActivityRegisterFinish.class);
			// The plain typed code goes under the key that carried the hash into this screen;
			// ActivityRegisterFinish reads it as the code.
			intent.putExtra(KEY_VERIFY_CODE, inputCode);
			intent.putExtra(KEY_PHONE, phone);
			startActivityForResult(intent, 1);
		}else{
			Toast.makeText(this, "验证码错误,请重新输入验证码!",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg, String hashMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			// A newer hash replaces the one from the intent, so after a resend the typed code is
			// checked against the latest reply.
			expectedCode = hashMsg;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing RESULT_OK up lets ActivityRegisterPhoneNumber close too. Any other result keeps
		// this screen open so the code can be entered again.
		if(requestCode == 1 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.settingBack:
				finish();
				break;
			case R.id.bnNext:
				onVerifyClick();
				break;
			case R.id.reSend:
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
		setContentView(R.layout.register_verification_code);
		phone = getIntent().getStringExtra(KEY_PHONE);
		expectedCode = getIntent().getStringExtra(KEY_VERIFY_CODE);
		codeEdit = (EditText) findViewById(R.id.verification_code);
		resendView = (TextView) findViewById(R.id.reSend);
		((TextView) findViewById(R.id.tips)).setText("我们给你的手机("+phone+")发送了一条短信，请将短信中的数字填上。");
		// Starts the countdown on opening, since the previous screen already requested the first
		// code.
		onHandlerMessage();
		findViewById(R.id.settingBack).setOnClickListener(this);
		findViewById(R.id.bnNext).setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
		resendView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing every pending message stops the countdown chain from touching views after the
		// activity is destroyed.
		timerHandler.removeCallbacksAndMessages(null);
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
