/*
 * Arguments of a talk-about board item: the book id it refers to.
 */
package cn.velderio.yueduqi.model.bookclub;

public class TalkAboutArgs extends BoardArgs {
    public int bookId;
}
