/*
 * Keeps one ChaseSectionLoader per book id for the life of the process and creates it on first
 * request, so loaded sections and the listener are shared by every caller for that book.
 */
package cn.velderio.yueduqi.model.bookclub;

import android.util.SparseArray;

public class ChaseSectionLoaderPool {
    static final ChaseSectionLoaderPool INSTANCE =
            new ChaseSectionLoaderPool();
    
    SparseArray loaders = new SparseArray();
    
    public static ChaseSectionLoaderPool getInstance() {
        return INSTANCE;
    }
    
    /**
     * A later setListener call on the returned loader replaces the listener that any earlier
     * caller set for the same book.
     */
    public ChaseSectionLoader getLoader(int bookId) {
        ChaseSectionLoader loader =
                (ChaseSectionLoader) loaders.get(bookId);
        if (loader == null) {
            loader = new ChaseSectionLoader(bookId);
            loaders.put(bookId, loader);
        }
        
        return loader;
    }
}
