/*
 * Notification entry kinds; CommentInfo maps the JSON type codes 1 to 4 onto them in order.
 */
package cn.velderio.yueduqi.model.post;

public enum InfoType {
    KClubPostInfo,
    KCommentInfo,
    KCommentReplyInfo,
    KCommentReplyReplyInfo
}
