/*
 * Fetches one page of messages for a MessageCenter, using the owner's messageMinTime as the
 * cursor. When the request ends, the response's total and entries go to the owner before the
 * CommentCallback is told the outcome.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiResponse;
import cn.velderio.net.ApiTask;
import cn.velderio.net.SimpleTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.post.task.CommentCallback;

import org.json.JSONException;
import org.json.JSONObject;

class MessagesLoader implements TaskCallback {
  ApiTask request;
  final MessageCenter owner;
  private CommentCallback callback;

  public MessagesLoader(MessageCenter owner, CommentCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  public void requestMessages() {
    JSONObject data = new JSONObject();
    try {
      // The cursor is read when the request is built, so any change the owner makes to
      // messageMinTime only affects later calls.
      data.put("max_t", this.owner.messageMinTime);
      data.put("direction", -1);
    } catch (JSONException e) {}
    ServerUrls.addHeaders(data);
    String url = ServerUrls.getClubUrl("get_messages.php");
    ApiClient client = Reader.getInstance().getNetworkHelper();
    this.request = new SimpleTask(url, client, false, data, this);
    this.request.start();
  }

  @Override
  public void onTaskFinished(ApiTask task) {
    ApiResponse response = task.result;
    // On success, totalMessages is set before parseMessages runs and the callback gets a null
    // error. On failure the owner is left untouched and only the error message is passed on.
    if (response.success) {
      JSONObject data = response.body;
      this.owner.totalMessages = data.optInt("total");
      this.owner.parseMessages(data);
      this.callback.onResult(true, false, null);
    } else {
      this.callback.onResult(false, false, response.getErrorMessage());
    }
  }
}
