/*
 * Receives notice that the bookshelf changed. It is registered through Bookshelf.addListener.
 */
package cn.velderio.yueduqi.model.bookshelf;

public interface OnChangeListener {
    void onBookshelfChanged();
}
