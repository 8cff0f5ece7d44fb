/*
 * Holds the BookCollection items shared by recommendation lists and exposes them by position or by
 * id.
 */
package cn.velderio.yueduqi.model.favorite;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommendListBase implements BookListSource {
    @Override
    public BookList getBook(int position) {
        // Out-of-range positions return null instead of throwing.
        return (position < 0 || position >= this.items.size()) ? null : (BookList)this.items.get(position);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    /**
     * Linear scan that returns the first collection with this id, or null if none matches.
     */
    public BookCollection findById(int id) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            BookCollection book = (BookCollection)it.next();
            if (book.getId() == id) {
                return book;
            }
        }
        
        return null;
    }
    protected final ArrayList items = new ArrayList();
}
