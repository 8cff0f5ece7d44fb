/*
 * A two-button dialog body with a title and message. It forwards each button tap to the listener
 * set for that side and passes itself, so the handler can act on this dialog view. The constructor
 * stores the four strings before inflating, because inflateLayout runs getViews at once; getViews
 * writes those strings into the views, and then the clicks are bound.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogView extends FrameLayout implements View.OnClickListener {
	
	private LinearLayout container;
	private TextView titleView;
	private TextView messageView;
	private TextView leftView;
	private TextView rightView;
	private String title;
	private String message;
	private String leftText;
	private String rightText;
	
	AlertLeftClickListener leftListener;
	AlertRightClickListener rightListener;
	
	public AlertDialogView(Context context, String title, String message, String leftText, 
			String rightText) {
		super(context);
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		inflateLayout(context);
	}
	
	private void bindClickListeners() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}
	
	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.alert_dialog, this, true);
		getViews();
		bindClickListeners();
	}
	
	/**
	 * Returns the inner content layout, not this outer frame.
	 */
	public View getShowLL() {
		return this.container;
	}

	public void getViews() {
		container = (LinearLayout) findViewById(R.id.ll_alertdialog_show);
		messageView = (TextView) findViewById(R.id.tv_alertdialog_content);
		titleView = (TextView) findViewById(R.id.universal_dialog_title);
		
		titleView.setText(title);
		messageView.setText(message);
		
        leftView = (TextView) findViewById(R.id.alertdialog_left);
        leftView.setText(leftText);
        
        rightView = (TextView) findViewById(R.id.alertdialog_right);
        rightView.setText(rightText);
	}

	@Override
	public void onClick(View v) {
		// Both listeners must be set before a button is tapped, because they are called without a
		// null check.
		switch(v.getId()) {
			case R.id.alertdialog_left:
				leftListener.onAlertLeftClick(this);
				break;
			case R.id.alertdialog_right:
				rightListener.onAlertRightClick(this);
				break;
		}
	}
	
	public void setOnLeftClickListener(AlertLeftClickListener listener) {
		this.leftListener = listener;
	}
	
	public void setOnRightClickListener(AlertRightClickListener listener) {
		this.rightListener = listener;
	}
}
