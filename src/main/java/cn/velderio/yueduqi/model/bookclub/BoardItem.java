/*
 * One board entry in a club detail: its kind, title, text and kind-specific arguments.
 */
package cn.velderio.yueduqi.model.bookclub;

public class BoardItem {
    public BoardType type;
    public String title;
    public String text;
    public BoardArgs args;
}
