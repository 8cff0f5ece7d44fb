/*
 * Shows system messages as a refreshable list backed by the shared MessageCenter. Rows are
 * SystemMessageItemView bound to the ContentText at their position. onRefresh shows a loading
 * dialog and loads messages, and taps do nothing.
 */
package cn.velderio.yueduqi.ui.account;

import android.os.Bundle;
import android.view.View;

import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.MessageCenter;
import cn.velderio.yueduqi.model.post.ContentText;
import cn.velderio.yueduqi.model.post.task.CommentCallback;

public class ActivitySystemMessageCenter extends RefreshListBaseActivity
                   implements CommentCallback {

    @Override
    protected void loadInitialData() {
        navigationBar.setTitle("系统消息");
    }

    /**
     * Rows are display-only, so taps are ignored.
     */
    @Override
    protected void onChildClick(View v) {

    }

    @Override
    protected void bindRow(View v, int position) {
        ((SystemMessageItemView)v).setMessage((ContentText) messageModel.getMessages().get(position));
    }

    /**
     * Returns the number of messages loaded.
     */
    @Override
    protected int getItemCount() {
        return messageModel.getMessages().size();
    }

    @Override
    protected View createRow() {
        return new SystemMessageItemView(this, this);
    }

    @Override
    protected void onRefresh() {
        loadingDialog.show("加载中...");
        messageModel.loadMessages(this);
    }

    @Override
    protected void loadOnResume() {

    }

    @Override
    protected boolean hasMoreData() {
        return messageModel.hasMoreMessages();
    }

    private MessageCenter messageModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, the stored messages are cleared so the list starts empty.
        // Listeners then get a success notice, which makes ActivityPersonalCenter reread its badge
        // texts.
        messageModel = Reader.getInstance().getMessageCenter();
        messageModel.clearMessages();
        Reader.getInstance().getMessageCenter().notifyListeners(true, null);
        super.onCreate(savedInstanceState);
    }
}
