/*
 * Asks the server whether an app update exists and hands the answer to the settings activity that
 * created this checker. check builds a parameter object with the standard headers and starts a
 * SimpleTask against the update-check URL. The task later calls onTaskFinished. On success that
 * passes the response body to the owner and shows the result; on failure it toasts the error
 * message.
 */
package cn.velderio.yueduqi.ui.account;

import android.widget.Toast;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;

import org.json.JSONObject;

class AccountUpdateChecker implements TaskCallback {

    private ApiTask apiTask;

    public void check() {
        JSONObject params = new JSONObject();
        ServerUrls.addHeaders(params);
        String url = ServerUrls.getUpdateUrl("update/check_update.php");
        ApiClient helper = Reader.getInstance().getNetworkHelper();
        // The task reports to this object through onTaskFinished.
        apiTask = new SimpleTask(url, helper, true, params, this);
        apiTask.start();
    }


    @Override
    public void onTaskFinished(ApiTask task) {
        ApiResponse response = task.result;
        if(response.success){
            owner.updateCheckResult(response.body);
            owner.showUpdateResult();
        }else{
            Toast.makeText(owner, response.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    final ActivityAccountSetting owner;

    AccountUpdateChecker(ActivityAccountSetting owner) {
        this.owner = owner;
    }

}
