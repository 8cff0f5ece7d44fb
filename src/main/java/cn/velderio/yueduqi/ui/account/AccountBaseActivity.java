/*
 * Base screen for account forms that take a single text input. onCreate inflates a shared layout,
 * looks up the navigation bar, submit button and input field, and routes their clicks to this
 * activity. It then lets the subclass fill the page through setupContent and then setupData. A tap
 * on submit hands the current text to onSubmit, the back arrow finishes, and a tap on the bar
 * frame hides the keyboard.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.ui.widget.NavigationBar;

import com.umeng.a.a_2;

public abstract class AccountBaseActivity extends Activity implements View.OnClickListener{

	protected NavigationBar navigationBar;
	protected EditText inputEdit;
	private View submitButton;
	
	private void bindClickListeners(){
		navigationBar.getLeftBn().setOnClickListener(this);
		submitButton.setOnClickListener(this);
		findViewById(R.id.navigationbar_frame).setOnClickListener(this);
	}
	
	/**
	 * Subclasses see setupContent run before setupData, and both run after the views are found and
	 * the listeners are bound.
	 */
	private void setupPage(){
		setupContent();
		setupData();
	}
	
	public void initViews(){
		navigationBar = ((NavigationBar)findViewById(R.id.nav_bar));
		submitButton = findViewById(R.id.bn_color_normal);
		inputEdit = (EditText) findViewById(R.id.input_edit);
	}

	protected abstract void onSubmit(final String input);
	protected abstract void setupContent();
	protected abstract void setupData();
	
	@Override
	public void onBackPressed() {
		// While the progress HUD is showing, back presses are swallowed, so a pending request
		// can't be left by the back key.
		if(!ProgressHud.isShowing(this)){
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bnNavbarLeft:
			finish();
			break;
			case R.id.bn_color_normal:
				// The text is read at click time, and an empty field reaches onSubmit as an empty
				// string with no check here.
				onSubmit(inputEdit.getText().toString());
				break;
			case R.id.navigationbar_frame:
				DimenUtil.hideSoftInput(this);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_info);
		initViews();
		bindClickListeners();
		setupPage();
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
