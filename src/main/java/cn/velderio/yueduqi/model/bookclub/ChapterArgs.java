/*
 * Arguments of a chapter message: the book id and section id it refers to.
 */
package cn.velderio.yueduqi.model.bookclub;

public class ChapterArgs extends MessageArgs {
    public int bookId;
    public int sectionId;
}
