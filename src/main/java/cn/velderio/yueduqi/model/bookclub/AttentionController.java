/*
 * Starts a book club attention toggle unless one is already pending; the shared pending field is
 * cleared by the request's task callback when the task finishes.
 */
package cn.velderio.yueduqi.model.bookclub;

public class AttentionController {
    // only one attention request may run at a time
    static AttentionRequest pending = null;
    
    /**
     * Returns false without sending while a request is pending, and true after starting a new one.
     */
    public static boolean toggleAttention(int bookId, boolean attention,
            AttentionCallback callback) {
        if (pending != null) {
            return false;
        } else {
            pending = new AttentionRequest(bookId, attention, callback);
            pending.send();
            return true;
        }
    }
}
