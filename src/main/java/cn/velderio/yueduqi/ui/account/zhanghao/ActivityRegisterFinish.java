/*
 * Final registration step. It takes the phone and the verified code from the previous screen, lets
 * the user enter a nickname and password and pick a gender, and submits them through
 * Account.registerAccount. The gender is held in a field and mirrored in the selected state of the
 * two gender views. onResult closes the HUD and, on success, sets RESULT_OK and finishes, which
 * each earlier registration screen passes on in turn.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.Account;
import cn.velderio.yueduqi.model.account.ResultListener;

import com.umeng.a.a_2;

/**
 * 注册最后一步：填写昵称、密码和性别，注册成功即登录
 */
public class ActivityRegisterFinish extends Activity implements View.OnClickListener, ResultListener {

	private EditText nameEdit;
	private EditText passwordEdit;
	private View boyView;
	private View girlView;

	private String phone, code;
	/**
	 * Starts as 1, and onCreate passes it to selectGender, so the boy view begins selected.
	 */
	private int gender = 1;//1 man, 2 woman

	private boolean isInputValid(String name, String password){
		boolean isValid = false;
		// The nickname is checked after trimming, so input of only spaces counts as empty. The
		// 20-character limit also ignores outer spaces, so "  abc  " passes with length 3. The
		// password is checked untrimmed, so spaces alone count as a password.
		if(TextUtils.isEmpty(name.trim()))
			Toast.makeText(this, "昵称为空，请输入昵称", Toast.LENGTH_SHORT).show();
		else if(name.trim().length() > 20)
			Toast.makeText(this, "昵称不能超过20个字", Toast.LENGTH_SHORT).show();
		else if(TextUtils.isEmpty(password))
			Toast.makeText(this, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
		else
			isValid = true;
		return isValid;
	}

	/**
	 * Updates the field and both views together, so the highlighted choice always matches the
	 * value submit sends.
	 */
	private void selectGender(int gender){
		this.gender = gender;
		boyView.setSelected(gender == 1);
		girlView.setSelected(gender == 2);
	}

	private void submit(){
		String name = nameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		if(isInputValid(name, password)){
			DimenUtil.hideSoftInput(this);
			ProgressHud.show(this);
			// The trimmed name is sent, which is the same form that was validated.
			Account.getInstance().registerAccount(phone, code, gender, name.trim(), password, this);
		}
	}

	@Override
	public void onResult(boolean isSuccess, String errorMsg) {
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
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
			case R.id.selectBoy:
				selectGender(1);
				break;
			case R.id.selectGril:
				selectGender(2);
				break;
			case R.id.registerbutton:
				submit();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra(ActivityRegisterVerification_code.KEY_PHONE);
		// Here this extra holds the digits the user typed on the previous screen, not the server's
		// hash.
		code = getIntent().getStringExtra(ActivityRegisterVerification_code.KEY_VERIFY_CODE);
		setContentView(R.layout.register_finish);
		nameEdit = (EditText) findViewById(R.id.registerusername);
		passwordEdit = (EditText) findViewById(R.id.registerpassword);
		boyView = findViewById(R.id.selectBoy);
		girlView = findViewById(R.id.selectGril);
		selectGender(gender);
		findViewById(R.id.scrollView).setOnTouchListener(new RegisterFinishTouchListener(this));
		findViewById(R.id.settingBack).setOnClickListener(this);
		findViewById(R.id.registerbutton).setOnClickListener(this);
		boyView.setOnClickListener(this);
		girlView.setOnClickListener(this);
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
