/*
 * Caps the personal sign text at 30 characters and keeps the activity's remaining-count label up
 * to date after each edit.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import android.text.Editable;
import android.text.TextWatcher;

class SignTextWatcher implements TextWatcher {

	private CharSequence lastText;
	private int selectionStart;
	private int selectionEnd;
	final ActivityModityPersonalSign sign;

	SignTextWatcher(ActivityModityPersonalSign sign) {
		this.sign = sign;
	}

	@Override
	public void afterTextChanged(Editable edit) {
		selectionStart = sign.signEdit.getSelectionStart();
		selectionEnd = sign.signEdit.getSelectionEnd();
		// The length test reads lastText, the text before this edit. When it is over 30, the
		// character before the cursor is deleted, the text is set back with the cursor restored,
		// and the label shows 0.
		if (lastText.length() > 30) {
			edit.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			sign.signEdit.setText(edit);
			sign.signEdit.setSelection(tempSelection);

			sign.remainCountView.setText("0");
		} else {
			sign.remainCountView.setText("" + (30 - lastText.length()));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence oldText, int start, int count,
			int after) {
		lastText = oldText;// 记录修改前的字符串
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
