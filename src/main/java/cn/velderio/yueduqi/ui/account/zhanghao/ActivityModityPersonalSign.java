/*
 * Lets the user edit their personal sign. onCreate fills the field with AccountManager's current
 * sign. A tap on save sends the field's text through AccountManager.requestRegister, with this
 * activity as the callback. onResult closes the progress HUD and then either shows the error or
 * finishes with RESULT_OK.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.LoadCallback;

import com.umeng.a.a_2;

/**
 * 修改个性签名，最多30个字，显示剩余字数
 */
public class ActivityModityPersonalSign extends Activity implements View.OnClickListener, LoadCallback {

	EditText signEdit;
	TextView remainCountView;

	@Override
	public void onResult(boolean isSuccess, String errorMsg) {
		// The HUD shown in onClick is dismissed on both outcomes, so a failed save leaves the
		// screen usable for another try.
		ProgressHud.dismiss(this);
		if(!isSuccess){
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "恭喜您，修改成功！", Toast.LENGTH_SHORT).show();
			// RESULT_OK tells a caller that opened this screen with startActivityForResult that
			// the sign was changed.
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
			case R.id.bnSave:
				DimenUtil.hideSoftInput(this);
				ProgressHud.show(this);
				AccountManager.getInstance().requestRegister(signEdit.getText().toString(), this);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("enter");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_personal_sign);
		signEdit = (EditText) findViewById(R.id.input_edit);
		remainCountView = (TextView) findViewById(R.id.remainCount);
		signEdit.addTextChangedListener(new SignTextWatcher(this));
		String sign = AccountManager.getInstance().getSign();
		// A null sign becomes an empty string, so append always gets text. The watcher is added
		// before this line, so it also sees the loaded text.
		signEdit.append(sign == null ? "" : sign);
		// Puts the cursor after the loaded text, so typing continues at the end.
		signEdit.setSelection(signEdit.getText().length());
		findViewById(R.id.settingBack).setOnClickListener(this);
		findViewById(R.id.bnSave).setOnClickListener(this);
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
