/*
 * Arguments of a grab-book board item: the book id it refers to.
 */
package cn.velderio.yueduqi.model.bookclub;

public class GrabBookArgs extends BoardArgs {
    public int bookId;
}
