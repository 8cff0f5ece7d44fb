/*
 * Enumerates three comment kinds: KPublishComment, KReplyComment and KReplyReply.
 */
package cn.velderio.yueduqi.ui.book_club.discuss_area;

public enum CommentType {
	KPublishComment, KReplyComment, KReplyReply
}
