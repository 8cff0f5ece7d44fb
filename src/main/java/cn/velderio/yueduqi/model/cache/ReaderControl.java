package cn.velderio.yueduqi.model.cache;

import android.graphics.Bitmap;

/**
 * Per-book reader interface. ChapterStore.controlFor returns a BookCache for it.
 */
public interface ReaderControl {
    void startLoading(ToggleListener listener);

    Bitmap getBackground();

    boolean isChanged();

    void setBrightness(int value);

    boolean isLoading();

    boolean isBusy();

    boolean prepare();

    boolean isReady();

    String getFontName();

    String getAuthor();

    String getName();

    void removeCallback(ReaderCallback callback);

    String getFilePath();

    int getProgress();

    boolean tryTurn(boolean forward);

    void addCallback(ReaderCallback callback);

    String getCoverUrl();

    String getBookName();

    int getId();

    int loadPageText(char[] buffer, int offset);

    CatalogSource getCatalog();

    void setName(String name);

    void saveReadingState();

    void setFontSize(int size);

    void setFullScreen(boolean fullScreen);

    void refresh();

    void setSpeed(int speed);

    void close();

    void setVisible(boolean visible);
}
