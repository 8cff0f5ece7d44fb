/*
 * Contract for getting an author's book list, choosing the author and testing whether the list is
 * empty.
 */
package cn.velderio.yueduqi.model.author;

import cn.velderio.yueduqi.model.BookList;

public interface AuthorProvider {
    BookList getRequest();
    
    void setAuthor(String author);
    
    boolean isEmpty();
}
