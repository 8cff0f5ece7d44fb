/*
 * Lets the user change their nickname in the input form from AccountBaseActivity. setupContent
 * pre-fills the box with the current name and puts the cursor at its end. onSubmit trims and
 * checks the text, then sends it to AccountManager with a progress HUD showing. onResult dismisses
 * the HUD and either finishes with RESULT_OK or toasts the error.
 */
package cn.velderio.yueduqi.ui.account;

import android.text.TextUtils;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.CompletionCallback;

public class ActivityModifyAccountName extends AccountBaseActivity
                                       implements CompletionCallback {

    /**
     * Trims again before checking. For example, "   " fails as empty and a 21-character name fails
     * the limit, each with its own toast.
     */
    private boolean validateName(String name) {
        name = name.trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "昵称为空，请输入昵称", Toast.LENGTH_SHORT).show();
        } else if (name.length() > 20) {
            Toast.makeText(this, "昵称不能超过20个字", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onSubmit(String inputText) {
        inputText = inputText.trim();
        if (!validateName(inputText)) {
            return;
        }
        DimenUtil.hideSoftInput(this);
        // Submitting the unchanged name closes the screen without a request and without setting a
        // result.
        if (inputText.equals(AccountManager.getInstance().getUserName())) {
            finish();
            return;
        }
        ProgressHud.show(this);
        AccountManager.getInstance().updateName(inputText, this);
    }

    @Override
    public void onResult(boolean success, String errorMessage) {
        ProgressHud.dismiss(this);
        if (success) {
            Toast.makeText(ActivityModifyAccountName.this,
                           "恭喜您，修改成功！",
                           Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setupContent() {
        inputEdit.setText(AccountManager.getInstance().getUserName());
        inputEdit.setSelection(AccountManager.getInstance().getUserName().length());
    }

    @Override
    protected void setupData() {
        navigationBar.setTitle("修改昵称");
    }

}
