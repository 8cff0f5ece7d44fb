/*
 * Keeps one author book request and restarts its paging only when a different author is set; the
 * list counts as empty while the request holds no books.
 */
package cn.velderio.yueduqi.model.author;

import cn.velderio.yueduqi.model.BookList;

/**
 * Owns a single AuthorRequest for its whole life; getRequest always hands out that same object.
 */
public class AuthorManager implements AuthorProvider {
    private AuthorRequest request = new AuthorRequest();

    @Override
    public BookList getRequest() {
        return request;
    }

    @Override
    public void setAuthor(String author) {
        if (request.setAuthor(author)) {
            request.reset();
        }
    }

    @Override
    public boolean isEmpty() {
        return 0 == request.getCount();
    }

}
