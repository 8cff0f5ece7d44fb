/*
 * A text-input dialog body with a title, an input field showing a hint, and left and right
 * buttons. Each button tap goes to the listener set for that side, which receives this view and
 * can read inputEdit. The constructor stores the texts, inflates the layout and then runs
 * getViews, which finds and fills the views and binds the clicks.
 */
package cn.velderio.yueduqi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EditDialogView extends FrameLayout implements View.OnClickListener {
	
	private TextView titleView;
	/**
	 * Public, so callers can read the typed text from it.
	 */
	public EditText inputEdit;
	private String title;
	private String hint;
	private TextView leftView;
	private TextView rightView;
	private String leftText;
	private String rightText;
	
	EditLeftClickListener leftListener;
	EditRightClickListener rightListener;
	
	public EditDialogView(Context context, String title, String hint, String leftText, 
			String rightText) {
		super(context);
		this.title = title;
		this.hint = hint;
		this.leftText = leftText;
		this.rightText = rightText;
		inflateLayout(context);
		// Must follow inflation, since getViews looks up views in the inflated layout and uses the
		// strings stored above.
		getViews();
	}
	
	private void bindClickListeners() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}
	
	private void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.edit_dialog, this, true);
	}

	public void getViews() {
		// The button ids are the same ones AlertDialogView matches in its onClick.
		leftView = (TextView)findViewById(R.id.alertdialog_left);
		rightView = (TextView)findViewById(R.id.alertdialog_right);
		inputEdit = (EditText)findViewById(R.id.editdialog_context);
		titleView = (TextView)findViewById(R.id.universal_dialog_title);
		
		titleView.setText(title);
		inputEdit.setHint(hint);
        leftView.setText(leftText);
        rightView.setText(rightText);
        
        bindClickListeners();
	}

	@Override
	public void onClick(View v) {
		// Both listeners must be set before a tap, because they are called without a null check.
		switch(v.getId()) {
		case R.id.alertdialog_left:
			leftListener.onEditLeftClick(this);
			break;
		case R.id.alertdialog_right:
			rightListener.onEditRightClick(this);
			break;
	}
		
	}
	public void setOnLeftClickListener(EditLeftClickListener listener) {
		this.leftListener = listener;
	}

	public void setOnRightClickListener(EditRightClickListener listener) {
		this.rightListener = listener;
	}
}
