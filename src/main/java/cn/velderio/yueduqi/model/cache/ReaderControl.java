/*
 * Operations a reader screen uses on one opened book: loading and preparing it, turning and
 * seeking pages, filling page text into a char buffer, reporting file details and progress,
 * downloading or deleting its files, and registering ReaderCallback objects. ChapterStore hands
 * out BookCache instances through this interface.
 */
package cn.velderio.yueduqi.model.cache;

import android.graphics.Bitmap;

public interface ReaderControl {
    void startLoading(ToggleListener listener);

    Bitmap getCover();

    boolean isFinished();

    void seekTo(int progress);

    boolean loadsAsync();

    boolean loadFileInfo();

    boolean prepare();

    boolean isReady();

    String getRemainingText();

    String getFileType();

    String getName();

    void removeCallback(ReaderCallback callback);

    String getFilePath();

    int getProgress();

    boolean tryTurn(boolean forward);

    void addCallback(ReaderCallback callback);

    String getCatalogPath();

    String getFileSize();

    int getId();

    int loadPageText(char[] buffer, int direction);

    CatalogSource getCatalog();

    void setName(String name);

    void saveReadingState();

    void setId(int id);

    void download(boolean showNotification);

    void deleteFiles();

    void setPageSize(int pageSize);

    void close();

    void turnPage(boolean forward);
}
