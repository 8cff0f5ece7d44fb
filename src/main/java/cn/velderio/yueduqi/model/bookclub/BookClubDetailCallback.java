/*
 * Applies a finished detail query: on success it parses the body and marks the detail fresh, and
 * in every case it then notifies the detail's listener if one is set.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class BookClubDetailCallback implements TaskCallback {
    final BookClubDetail detail;

    BookClubDetailCallback(BookClubDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        if (task.result.success) {
            detail.parseDetail(task.result.body);
            // Cleared only after parsing has filled the fields, and never on failure, so a failed
            // load leaves the detail stale.
            detail.stale = false;
        }
        if (detail.listener != null) {
            detail.listener.onResult(task.result.success, task.result.getErrorMessage());
        }
    }
}
