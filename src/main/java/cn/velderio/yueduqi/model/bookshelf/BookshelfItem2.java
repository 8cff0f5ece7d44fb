package cn.velderio.yueduqi.model.bookshelf;

import cn.velderio.yueduqi.model.book.ImageSource;

/**
 * Display data for a single shelf entry.
 */
public interface BookshelfItem2 {
    String getAuthor();

    ImageSource getChapter();

    String getCover();

    int getId();

    int getProgress();

    String getTitle();

    boolean isReady();

    void refresh();
}
