/*
 * Shows the user's reply notifications as a refreshable list built on RefreshListBaseActivity's
 * hooks. createRow makes MessageItemView rows, and bindRow fills the row at position n with the
 * n-th reply from the shared MessageCenter model; getItemCount and hasMoreData read the same
 * model. onRefresh shows a loading dialog and asks the model to load replies, with this activity
 * as callback. Tapping a row opens either the comment thread or the club post at that comment,
 * depending on the reply's type. On destroy, every row created here detaches from its avatar.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.MessageCenter;
import cn.velderio.yueduqi.model.post.Comment;
import cn.velderio.yueduqi.model.post.CommentImpl;
import cn.velderio.yueduqi.model.post.CommentInfo;
import cn.velderio.yueduqi.model.post.PostDetail;
import cn.velderio.yueduqi.model.post.task.CommentCallback;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostInfoShow;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityCommentShow;

import java.util.ArrayList;

public class ActivityMessageCenter extends RefreshListBaseActivity
                   implements CommentCallback {

    /**
     * Only grows: views are added in createRow and never removed, so it holds every row
     * view made during the activity's life.
     */
    ArrayList items = new ArrayList();

    /**
     * Opened with plain startActivity, so no result comes back to the caller.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, ActivityMessageCenter.class);
        activity.startActivity(intent);
    }

    @Override
    protected void loadInitialData() {
        navigationBar.setTitle("消息中心");
    }

    @Override
    protected void onChildClick(View v) {
        // Rows are always MessageItemView here, since createRow builds nothing else.
        MessageItemView itemView = (MessageItemView)v;
        CommentInfo info = itemView.getInfo();
        // A null type opens nothing. The three comment kinds open the comment screen, and the
        // club-post kind opens the post positioned at the comment.
        if (info.getType() != null) switch(info.getType()){
        case KCommentInfo:
        case KCommentReplyInfo:
        case KCommentReplyReplyInfo:{
            // The comment screen gets a PostDetail and a CommentImpl built only from the reply's
            // ids, with the comment linked to its post.
            PostDetail post = new PostDetail(info.getPid(), info.getCid());
            Comment cmt = new CommentImpl(info.getCommentId());
            cmt.setPost(post);
            ActivityCommentShow.startComment(this, cmt, null, post, false, 1);
            break;
        }
        case KClubPostInfo:{
            ActivityClubPostInfoShow.startPostAtComment(this, 1, info.getPid(),
                    info.getCid(), info.getCommentId());
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void bindRow(View v, int position) {
        ((MessageItemView)v).setInfo((CommentInfo) messageModel.getReplies().get(position));
    }

    /**
     * Returns the number of replies loaded so far.
     */
    @Override
    protected int getItemCount() {
        return messageModel.getReplies().size();
    }

    @Override
    protected View createRow() {
        final MessageItemView view =  new MessageItemView(this, this);
        items.add(view);
        return view;
    }

    @Override
    protected void onRefresh() {
        loadingDialog.show("加载中...");
        messageModel.loadReplies(this);
    }

    @Override
    protected void loadOnResume() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the model is ready for any hook the base class runs
        // during creation. Replies are cleared so the list starts empty. Listeners then get a
        // success notice, which in ActivityPersonalCenter rereads both badge texts.
        messageModel = Reader.getInstance().getMessageCenter();
        messageModel.clearReplies();
        Reader.getInstance().getMessageCenter().notifyListeners(true, null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean hasMoreData() {
        return messageModel.hasMoreReplies();
    }

    private MessageCenter messageModel;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and unhooks each row ever created from its avatar, so pending
        // downloads no longer call back into this screen's views.
        initViews();
    }

    public void initViews() {
        for(int i =0; i < items.size(); i ++){
            MessageItemView itemView = (MessageItemView) items.get(i);
            itemView.releaseAvatar();
        }
    }
}
