/*
 * Lists the club posts the user has published, through RefreshListBaseActivity's hooks backed by a
 * MyPostsModel that each activity creates for itself. onRefresh shows a loading dialog and asks
 * the model to load posts. Each row is a MyPublishClubPostView bound to the post at its position,
 * and tapping a row opens that post. When that screen returns RESULT_OK with a post_id extra, the
 * post is removed from the model and the list redraws.
 */
package cn.velderio.yueduqi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.velderio.yueduqi.model.post.PostSummary;
import cn.velderio.yueduqi.model.post.task.CommentCallback;
import cn.velderio.yueduqi.model.post.task.MyPostsModel;
import cn.velderio.yueduqi.ui.book_club.discuss_area.ActivityClubPostInfoShow;

public class ActivityMyPublishClubPost extends RefreshListBaseActivity
                implements CommentCallback{

    public static void start(Activity activity){
        Intent intent = new Intent(activity, ActivityMyPublishClubPost.class);
        activity.startActivity(intent);
    }

    @Override
    protected void loadInitialData() {
        navigationBar.setTitle("我发布的帖子");
    }

    @Override
    protected void onChildClick(View v) {
        MyPublishClubPostView postView = (MyPublishClubPostView)v;
        PostSummary post = postView.getPost();
        ActivityClubPostInfoShow.startPost(this, 1, post.getPid(), post.getCid());
    }

    @Override
    protected void bindRow(View v, int position) {
        MyPublishClubPostView postView = (MyPublishClubPostView)v;
        postView.setPost((PostSummary)postModel.getPosts().get(position));
    }

    /**
     * Returns the number of posts loaded.
     */
    @Override
    protected int getItemCount() {
        return postModel.getPosts().size();
    }

    @Override
    protected View createRow() {
        return new MyPublishClubPostView(this, this);
    }

    @Override
    protected void onRefresh() {
        loadingDialog.show("加载中...");
        postModel.loadPosts(this);
    }

    @Override
    protected void loadOnResume() {

    }

    @Override
    protected boolean hasMoreData() {
        return postModel.hasMorePosts();
    }

    private MyPostsModel postModel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Code 1 is the value onChildClick passes to startPost; any other code goes to the base
        // class.
        if(1 == requestCode){
            if(resultCode == RESULT_OK && data != null){
                // A missing extra gives 0. The adapter is redrawn only when removePost returns
                // true.
                long postId = data.getLongExtra("post_id", 0);
                if(postModel.removePost(postId)){
                    notifyAdapterChanged();
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        postModel = new MyPostsModel();
        super.onCreate(savedInstanceState);
    }
}
