/*
 * Starts a new AddPostTask for each publish call and keeps the latest in a field.
 */
package cn.velderio.yueduqi.model.post.task;

public class PostPublisher {
    private AddPostTask addPostTask;
    
    public void publish(long forumId, String title, String text,
                        final PublishCallback callback) {

        addPostTask = new AddPostTask(this, forumId, title, text, callback);
        addPostTask.execute();
    }
}
