/*
 * Lets the user change their password through the input form from AccountBaseActivity. onSubmit
 * refuses an empty entry with a toast; otherwise it hides the keyboard, shows a progress HUD and
 * passes the text to AccountManager.updatePassword. onResult either finishes with RESULT_OK or
 * toasts the server's error.
 */
package cn.velderio.yueduqi.ui.account;

import android.text.TextUtils;
import android.widget.Toast;

import cn.velderio.ui.DimenUtil;
import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.RefreshCallback;

public class ActivityModifyAccountPassword extends AccountBaseActivity
                                           implements RefreshCallback {

    /**
     * Only emptiness is checked and the text is not trimmed, so a password made of spaces passes.
     */
    private boolean validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码为空，请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        return false;
    }


    @Override
    protected void onSubmit(String inputText) {
        if (!validatePassword(inputText)) {
            return;
        }
        DimenUtil.hideSoftInput(this);
        ProgressHud.show(this);
        // The HUD stays up until onResult, which dismisses it whatever the outcome.
        AccountManager.getInstance().updatePassword(inputText, this);
    }

    @Override
    public void onResult(boolean success, String errorMessage) {
        ProgressHud.dismiss(this);
        if (success) {
            Toast.makeText(ActivityModifyAccountPassword.this,
                           "恭喜您，修改成功！",
                           Toast.LENGTH_SHORT).show();
            // RESULT_OK tells a caller that started this screen for a result that the change
            // succeeded.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setupContent() {

    }

    @Override
    protected void setupData() {
        navigationBar.setTitle("修改密码");
    }
}
