/*
 * One top message in a club detail: its kind, its text and its kind-specific arguments.
 */
package cn.velderio.yueduqi.model.bookclub;

public class MessageItem {
    public MessageType type;
    public String text;
    public MessageArgs args;
}
