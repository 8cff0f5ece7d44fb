/*
 * Picks hot or newest posts for PostListTask and PostListModel.
 */
package cn.velderio.yueduqi.model.post.task;

public enum PostListSort {
    kHotPost, kNewPost, 

}
