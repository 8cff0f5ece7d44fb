/*
 * Handles the reply to the category update request. It first clears pendingRequest so a later load
 * can ask again. On HTTP 200 with a ver above the current one, it replaces the shared data and
 * writes it to the cache file.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.util.io.JsonFile;

class CategoryUpdateCallback implements TaskCallback {
    CategoryUpdateCallback() {
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        CategoryCatalog.pendingRequest = null;
        if (200 == task.result.statusCode) {
            // If the body has no ver, the current version is used, so the comparison fails and the
            // reply is ignored.
            int ver = task.result.body.optInt("ver", CategoryCatalog.version);
            if (ver > CategoryCatalog.version) {
                AppLog.info("update categorys ver from: " + CategoryCatalog.version + " to: " + ver);
                CategoryCatalog.version = ver;
                CategoryCatalog.data = task.result.body;
                JsonFile.write(CategoryCatalog.data, CategoryCatalog.getCacheFile(), "GBK");
            }
        }
    }
}
