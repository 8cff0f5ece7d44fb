/*
 * Applies a finished club list query: on success it saves, reparses and timestamps the list, and
 * listeners are notified after every task, whether it failed or not.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class BookClubListCallback implements TaskCallback {
    final BookClubList list;
    
    BookClubListCallback(BookClubList list) {
        this.list = list;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        if (task.result.success) {            
            // The body is saved before it is parsed, so the file matches what the list now holds.
            list.saveToFile(task.result.body);
            list.parseItems(task.result.body, false);
            list.dirty = false;
            list.loadTime = System.currentTimeMillis();
        }
        
        for (BookClubListener l : list.listeners) {
            l.onChanged();
        }        
    }
}
