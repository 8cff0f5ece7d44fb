/*
 * Declares the bookshelf contract: access to entries by position or book id, adding and removing
 * books, change listeners and downloading updates.
 */
package cn.velderio.yueduqi.model.bookshelf;

public interface Bookshelf {
    void downloadUpdates();

    boolean containsId(int bookId);

    ShelfEntry getItem(int position);

    void setShelfVisible(boolean visible);

    void removeFromShelf(int bookId);

    void addToShelf(int bookId);

    void removeListener(OnChangeListener onChangeListener);

    void addListener(OnChangeListener onChangeListener);

    int size();
}
