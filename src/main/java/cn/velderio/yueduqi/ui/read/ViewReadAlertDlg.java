/*
 * Fills the panel's title, text and two button labels through its setters and reports a press on
 * either button to one AlertButtonListener, passing this dialog and whether the positive button
 * was pressed. The panel does not hide itself; closing it is left to the listener.
 */
package cn.velderio.yueduqi.ui.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velderio.yueduqi.R;

/**
 * A notice with a title, a text and two buttons, shown as a reading panel.
 */
public class ViewReadAlertDlg extends HitTestLinearLayout implements View.OnClickListener {
	private AlertButtonListener listener;
	private TextView titleView;
	private TextView contentView;
	private TextView negativeButton;
	private TextView positiveButton;

	public ViewReadAlertDlg(Context context) {
		super(context);
		initView(context);
	}

	public ViewReadAlertDlg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_read_alert_dlg, this, true);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.textContent);
		negativeButton = (TextView) findViewById(R.id.btnNegative);
		positiveButton = (TextView) findViewById(R.id.btnPositive);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	public void setNegativeBnText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveBnText(String text) {
		positiveButton.setText(text);
	}

	public void setOnButtonClickListener(AlertButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons have this class as their click listener, so false means the
		// negative one; without a listener clicks do nothing.
		if (listener != null)
			listener.onAlertDismiss(this, v == positiveButton);
	}
}
