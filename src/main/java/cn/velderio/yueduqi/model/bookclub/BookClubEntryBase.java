/*
 * Only accessors, with no setters, so code holding this type can read a club row but not change
 * it.
 */
package cn.velderio.yueduqi.model.bookclub;

import cn.velderio.yueduqi.model.book.ImageSource;

/**
 * Read-only view of one row of the club list.
 */
public abstract class BookClubEntryBase {
    public abstract int getBookId();
    public abstract String getBookName();
    public abstract int getAttentionCount();
    public abstract int getPostCount();
    public abstract boolean isAttention();
    public abstract boolean isUpdated();
    public abstract boolean isCompleted();
    public abstract ImageSource getCover();
}
