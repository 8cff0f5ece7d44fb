/*
 * Process-wide cache that keeps one BookClubDetail per book id, so every caller asking for the
 * same book shares its data, stale flag and listener.
 */
package cn.velderio.yueduqi.model.bookclub;

import android.util.SparseArray;

public class BookClubDetailPool {
    static final BookClubDetailPool INSTANCE =
            new BookClubDetailPool();
    
    SparseArray details = new SparseArray();
    
    private BookClubDetailPool() {}
    
    public static BookClubDetailPool getInstance() {
        return INSTANCE;
    }
    
    /**
     * Creates and stores a detail on the first request for an id; later calls for that id return
     * the same object.
     */
    public BookClubDetail getDetail(int bookId) {
        BookClubDetail detail =
                (BookClubDetail) details.get(bookId);
        if (detail == null) {
            detail = new BookClubDetail(bookId);
            details.put(bookId, detail);
        }
        
        return detail;
    }
    
    /**
     * After clearing, the next getDetail call builds a new detail, which starts out stale.
     */
    public void clear() {
        details.clear();
    }
}
