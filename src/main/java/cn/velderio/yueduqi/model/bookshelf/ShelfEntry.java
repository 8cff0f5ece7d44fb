/*
 * OnlineBookItemView builds a row from getTitle, getUnreadText, getUpdateText, hasUpdate and
 * getCover, and keeps the entry as the row's tag.
 */
package cn.velderio.yueduqi.model.bookshelf;

import cn.velderio.yueduqi.model.book.ImageSource;

/**
 * Display data for a single shelf entry.
 */
public interface ShelfEntry {
    String getUnreadText();

    ImageSource getCover();

    String getUpdateText();

    int getId();

    int getImageCount();

    String getTitle();

    boolean hasUpdate();

    void clearUpdateFlagAndSave();
}
