/*
 * Applies a finished chased-section query: it parses the body on success, then reports success and
 * the error message to the loader's listener if one is set.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;

class ChaseSectionLoaderCallback implements TaskCallback {
    final ChaseSectionLoader loader;
    
    ChaseSectionLoaderCallback(ChaseSectionLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        if (task.result.success) {            
            loader.parseSections(task.result.body);
        }
        
        if (loader.listener != null) {
            loader.listener.onResult(task.result.success, task.result.getErrorMessage());
        }
    }
}
