/*
 * Applies a finished ranking query: it parses on success, then passes success and the error
 * message to the rank's callback if one is set.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class ChaserRankCallback implements TaskCallback {
    final ChaserRank rank;
    
    ChaserRankCallback(ChaserRank rank) {
        this.rank = rank;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        if (task.result.success) {
            rank.parseRank(task.result.body);
        }
        if (rank.callback != null) {
            rank.callback.onResult(task.result.success, task.result.getErrorMessage());
        }
    }
}
