/*
 * Arguments of a rank message: the book id whose ranking it points at.
 */
package cn.velderio.yueduqi.model.bookclub;

public class RankArgs extends MessageArgs {
    public int bookId;
}
