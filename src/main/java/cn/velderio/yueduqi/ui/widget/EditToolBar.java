/*
 * Inflates a text field and a send button into this layout; the host binds the send click with
 * setListener and reads the text through the getters.
 */
package cn.velderio.yueduqi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velderio.yueduqi.R;

/**
 * Input bar with a text field and a send button (id R.id.send); the host gets the send click.
 */
public class EditToolBar extends LinearLayout {
	private EditText editText;
	private View sendButton;

	public EditToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is attached to this bar, so the ids can be found on it directly.
		LayoutInflater.from(context).inflate(R.layout.view_edit_toolbar, this, true);
		editText = (EditText) findViewById(R.id.edit_toolbar_text);
		sendButton = findViewById(R.id.send);
	}

	/**
	 * Only the send button gets the listener; the field itself has none.
	 */
	public void setListener(View.OnClickListener listener) {
		sendButton.setOnClickListener(listener);
	}

	public void getFocus() {
		editText.requestFocus();
	}

	public EditText getEditText() {
		return editText;
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public String getEditTextStr() {
		return editText.getText().toString();
	}
}
