/*
 * Downloads chapter files of one book through DownloadTask, keeping a queue of chapter ids to
 * preload and a map from each running task to its chapter id. preloadChapters fills the queue with
 * missing chapters ahead of the reading position, and downloadNextWaiting starts them one at a
 * time, the next one only after a success with no task running. downloadChapterAt fetches the
 * chapter being read at once, and onTaskFinished routes each result through onChapterResult, which
 * tells the BookCache via notifyPendingReadDone when it is that chapter.
 */
package cn.velderio.yueduqi.model.cache;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.DownloadTask;
import cn.velderio.net.NetworkUtils;
import cn.velderio.net.TaskCallback;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.account.AccountManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDownloader implements TaskCallback {
    private final int bookId;
    LinkedList waitingChapters;
    /**
     * containsValue checks on this map keep one chapter from being downloaded twice at the same
     * time.
     */
    private HashMap pendingTasks;
    /**
     * Chapter id last requested through downloadChapterAt; only its result reaches
     * notifyPendingReadDone. It is 0 after reset.
     */
    private int currentChapter;
    /**
     * Start index of the last preload pass, so repeated calls for the same reading position do
     * nothing.
     */
    private int preloadIndex;
    /**
     * Weak, so results that arrive after the BookCache is gone are dropped in onChapterResult.
     */
    private final WeakReference readerRef;

    public ChapterDownloader(BookCache cache) {
        this.pendingTasks = new HashMap();
        this.waitingChapters = new LinkedList();
        this.readerRef = new WeakReference(cache);
        this.bookId = cache.getId();
    }

    private void onChapterResult(int chapterId, boolean success) {
        AppLog.debug("chapter_id: " + chapterId + ", succ: " + success);
        BookCache cache = (BookCache)this.readerRef.get();
        if(cache != null) {
            if(chapterId == this.currentChapter) {
                cache.notifyPendingReadDone(success);
            }

            // A failure does not advance the queue; queued chapters wait for the next preload pass
            // or a later success.
            if(success && this.pendingTasks.size() == 0) {
                this.downloadNextWaiting(cache);
            }

        }
    }

    private void downloadNextWaiting(BookCache cache) {
        // Drops ids whose file already exists and starts at most one download per call; if all
        // exist, the queue ends empty.
        while(this.waitingChapters.size() != 0) {
            int chapterId = ((Integer)this.waitingChapters.removeFirst()).intValue();
            File file = cache.chapterFileAt(chapterId);
            if(!file.exists()) {
                this.downloadChapter(chapterId, file.getPath());
                break;
            }
        }

    }

    private void downloadChapter(int chapterId, String path) {
        AppLog.debug("chapter_id: " + chapterId);
        BookCache cache = (BookCache)this.readerRef.get();
        JSONObject params = new JSONObject();

        try {
            params.put("id", this.bookId);
            params.put("cid", chapterId);
            if(cache.copyright && AccountManager.getInstance().isLoggedIn()) {
                params.put("token", AccountManager.getInstance().getToken());
            }
        } catch (JSONException e) {
            ;
        }

        ServerUrls.addHeaders(params);
        String url;
        if(cache.copyright) {
            url = ServerUrls.getChapterUrl("download_copyright_chapter.php");
        } else {
            url = ServerUrls.getChapterUrl("download_chapter.php");
        }

        ApiClient client = Reader.getInstance().getNetworkHelper();
        DownloadTask task = new DownloadTask(url, client, path, params, false, false, this);
        // Registered before start so that onTaskFinished can map the task back to its chapter.
        this.pendingTasks.put(task, Integer.valueOf(chapterId));
        task.start();
    }

    public void reset() {
        // Running tasks in pendingTasks are kept and still report back.
        this.waitingChapters.clear();
        this.currentChapter = 0;
        this.preloadIndex = 0;
    }

    @Override
    public void onTaskFinished(ApiTask task) {
        // Only status 200 counts as success.
        boolean success = 200 == task.result.statusCode;
        Integer chapterId = (Integer)this.pendingTasks.remove(task);
        if(chapterId == null) {
            AppLog.warn("unknow task: " + task);
        } else {
            this.onChapterResult(chapterId.intValue(), success);
        }

    }

    public void preloadChapters(BookCache cache, Catalog catalog) {
        int startIndex = catalog.readingIndex() + 1;
        if(startIndex != this.preloadIndex && Reader.getInstance().checkNetworkAndToast(false)) {
            this.waitingChapters.clear();
            // queue more chapters ahead on wifi than on mobile data
            byte batchSize;
            if(NetworkUtils.isWifiConnected(Reader.getInstance())) {
                batchSize = 4;
            } else {
                batchSize = 2;
            }

            int remaining = batchSize;

            // Example: reading index 5 on wifi gives remaining 4; if 6 and 7 have files, 8 is
            // pending, and 9 to 11 are missing, with canDownload false for each, 8 is counted but
            // not queued and the queue becomes 9, 10, 11, ending the scan at 11.
            for(int offset = 0; offset < 20; ++offset) {
                int index = offset + startIndex;
                if(index >= catalog.count()) {
                    break;
                }

                int chapterId = catalog.chapterIdAt(index);
                if(!catalog.canDownload(index) && !cache.chapterFileAt(chapterId).exists()) {
                    if(!this.pendingTasks.containsValue(Integer.valueOf(chapterId))) {
                        this.waitingChapters.add(Integer.valueOf(chapterId));
                    }

                    --remaining;
                    if(remaining <= 0) {
                        break;
                    }
                }
            }

            AppLog.debug("waiting num: " + this.waitingChapters.size());
            // While a download is running, the queue waits for that task's success.
            if(this.pendingTasks.size() == 0) {
                this.downloadNextWaiting(cache);
            }

            this.preloadIndex = startIndex;
        }

    }

    public boolean downloadChapterAt(int index, String path) {
        // Returns false only without network; it is still true when the chapter was already
        // downloading.
        boolean started = true;
        AppLog.debug("index: " + index + ", path: " + path);
        if(!Reader.getInstance().checkNetworkAndToast(true)) {
            started = false;
        } else {
            BookCache cache = (BookCache)this.readerRef.get();
            Catalog catalog = cache.loadCatalog();
            // Set even when the chapter is already pending, so that running task's result still
            // reaches notifyPendingReadDone.
            this.currentChapter = catalog.chapterIdAt(index);
            if(!this.pendingTasks.containsValue(Integer.valueOf(this.currentChapter))) {
                this.downloadChapter(this.currentChapter, path);
                // Taken out of the preload queue so it is not fetched twice.
                this.waitingChapters.remove(Integer.valueOf(this.currentChapter));
            }
        }

        return started;
    }
}
