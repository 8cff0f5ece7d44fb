/*
 * Carries a finished network task back to its attention request, and frees the controller's single
 * pending slot first.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class AttentionRequestCallback implements TaskCallback {
    final AttentionRequest request;
    
    AttentionRequestCallback(AttentionRequest request) {
        this.request = request;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        // Cleared before notifying, so the callback can start the next toggle at once.
        AttentionController.pending = null;
        if (task.result.success) {
            // A successful result passes no error message.
            request.notifyResult(task.result.success, null);
        } else {
            String errorMessage = task.result.getErrorMessage();
            request.notifyResult(task.result.success, errorMessage);
        }
    }
}
