/*
 * Keeps one BookCache per book id in a SparseArray and hands it out as the ReaderControl; the
 * first request for an id creates and stores it, and later requests return the same object.
 */
package cn.velderio.yueduqi.model.cache;

import android.util.SparseArray;

public class ChapterStore implements ControlProvider {
    SparseArray chapterStates = new SparseArray();

    public ChapterStore() {
    }

    @Override
    public ReaderControl controlFor(int bookId) {
        return this.getOrCreateState(bookId);
    }

    public BookCache getOrCreateState(int bookId) {
        BookCache cache = (BookCache)this.chapterStates.get(bookId);
        if(cache == null) {
            cache = new BookCache(bookId);
            this.chapterStates.put(bookId, cache);
        }

        return cache;
    }
}
