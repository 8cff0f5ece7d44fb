/*
 * First step of binding a new phone number. submitPhone validates the typed number and calls
 * AccountManager.requestReset. A successful reply opens ActivityRebindByVerification_code with the
 * number and the returned hash, stored under ActivityRegisterVerification_code's keys. When that
 * screen returns RESULT_OK, this one passes RESULT_OK on and finishes, so both screens close
 * together. A tap on the navigation bar frame only hides the keyboard.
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
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.StringPairCallback;

import com.umeng.a.a_2;

/**
 * 绑定新的手机号：填写手机号，获取验证码
 */
public class ActivityReBindByPhoneNumber extends Activity implements View.OnClickListener, StringPairCallback {

	private EditText phoneEdit;

	private String phone;

	/**
	 * Returns true only for a non-empty number that passes DateFormatter.isMobileNumber. On
	 * failure it shows a toast naming the failed check, so callers need not report it again.
	 */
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

	private void submitPhone(){
		// Stored in a field because onResult runs later and must forward this exact number to the
		// next screen.
		phone = phoneEdit.getText().toString();
		if(isPhoneValid(phone)){
			DimenUtil.hideSoftInput(this);
			ProgressHud.show(this);
			AccountManager.getInstance().requestReset(phone, this);
		}
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg, String hashMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, ActivityRebindByVerification_code.class);
			intent.putExtra(ActivityRegisterVerification_code.KEY_PHONE, phone);
			// hashMsg is the value the next screen compares the typed code against. Request code 1
			// is the one onActivityResult checks.
			intent.putExtra(ActivityRegisterVerification_code.KEY_VERIFY_CODE, hashMsg);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the code screen, keeps this screen open so
		// another number can be tried.
		if(requestCode==1&&resultCode==RESULT_OK){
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
		setContentView(R.layout.register_phone_number);
		((TextView) findViewById(R.id.textHeader)).setText("绑定手机号");
		phoneEdit = (EditText) findViewById(R.id.phonenumber);
		findViewById(R.id.settingBack).setOnClickListener(this);
		findViewById(R.id.bnNext).setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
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
