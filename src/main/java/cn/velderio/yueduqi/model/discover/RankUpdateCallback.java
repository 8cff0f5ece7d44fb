/*
 * Handles the reply to the rank update request. It first clears pendingRequest so a later load can
 * ask again. On HTTP 200 with a ver above the current one, it replaces the shared data and writes
 * it to the cache file.
 */
package cn.velderio.yueduqi.model.discover;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.util.io.JsonFile;

class RankUpdateCallback implements TaskCallback {
    RankUpdateCallback() {
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        RankCatalogImpl.pendingRequest = null;
        if (200 == task.result.statusCode) {
            // If the body has no ver, the current version is used, so the comparison fails and the
            // reply is ignored.
            int ver = task.result.body.optInt("ver", RankCatalogImpl.version);
            if (ver > RankCatalogImpl.version) {
                AppLog.info("update ranks ver from: " + RankCatalogImpl.version + " to: " + ver);
                RankCatalogImpl.version = ver;
                RankCatalogImpl.data = task.result.body;
                JsonFile.write(RankCatalogImpl.data, RankCatalogImpl.getCacheFile(), "GBK");
            }
        }
    }
}
