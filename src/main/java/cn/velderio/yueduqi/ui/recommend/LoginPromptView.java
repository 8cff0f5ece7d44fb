/*
 * Inline panel that asks the user to log in before publishing a list. It inflates a two-button
 * dialog layout into itself and sets its title, message and button texts in code. Confirm starts
 * the account login activity for a result, and cancel hides the activity's login panel. Either
 * way, the panel then hides itself and clears the activity's loginPanelShown flag.
 */
package cn.velderio.yueduqi.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityAccountLogin;

public class LoginPromptView extends FrameLayout implements View.OnClickListener {
	final ActivityRecommend activity;

	private Context context;
	private TextView titleView;
	private TextView messageView,cancelButton, confirmButton;

	public LoginPromptView(ActivityRecommend activity, Context context) {
		super(context);
		this.activity = activity;
		inflateView(context);
		// The context is stored only after inflation; inflateView and getViews use their argument,
		// not this field.
		this.context = context;
	}


	private void bindButtons() {
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void inflateView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.dialog_velderio_second, this, true);
		getViews();
	}

	/**
	 * Must run after the layout is inflated, since findViewById searches the inflated children.
	 */
	public void getViews() {
		messageView   = (TextView) findViewById(R.id.main_dialog_content);;
		titleView     = (TextView) findViewById(R.id.dialog_common_title);
		titleView.setText("登陆提示");
		messageView.setText("发布书单需要登录，确定登录？");
		cancelButton  = (TextView) findViewById(R.id.dialog_cancel);
		cancelButton.setText("取消");
		confirmButton = (TextView) findViewById(R.id.dialog_confirm);
		confirmButton.setText("确定");
		bindButtons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_confirm: {
			Intent intent = new Intent(activity, ActivityAccountLogin.class);
			activity.startActivityForResult(intent, 1);
			break;
		}
		case R.id.dialog_cancel:{
			activity.loginPanelShown = false;
			activity.loginPanel.setVisibility(View.GONE);
			break;
		}
		default:;
		}		
		this.setVisibility(View.GONE);
		activity.loginPanelShown = false;
		
	}
}
